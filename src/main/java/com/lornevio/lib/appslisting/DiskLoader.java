/*
 * Caches the app list as JSON in the default shared preferences, under a key that includes the
 * device language, so each language keeps its own copy. getApps falls back to the
 * apps_default_json string resource when nothing is stored, and both directions go through
 * AppFactory, which also drops the host app on reading.
 */
package com.lornevio.lib.appslisting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.json.JSONException;

public class DiskLoader {

	private static final String KEY_PATTERN = "com.lornevio.lib.appslisting.disk_apps_%s";
	private SharedPreferences mPreferences;
	private Context mContext;
	private AppFactory mAppFactory;
	private String mKey;

	public DiskLoader(Context context, AppFactory appFactory) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mAppFactory = appFactory;
		String language = mContext.getResources().getConfiguration().locale.getLanguage();
		mKey = String.format(KEY_PATTERN, language);
	}

	public List<App> getApps() throws JSONException{
		String appsJSON = mPreferences.getString(getKey(), null);
		if(appsJSON == null)
			appsJSON = mContext.getString(R.string.apps_default_json);

		return mAppFactory.getListApp(appsJSON);
	}

	public void saveApps(List<App> apps){
		String json = mAppFactory.toJson(apps).toString();

		// commit writes synchronously on the calling thread.
		mPreferences.edit().putString(getKey(), json).commit();
	}

	private String getKey() {
		return mKey;
	}

}
