/*
 * Supplies the app's settings to SimpleiExistDataSource. The interval is three days, the texts and
 * icon come from resources, and there are no extras. Vibration and ringtone are read from the
 * default shared preferences, and MainActivity is the class to send to.
 */
package com.fentavio.app.mensagensparacelular.iexist;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lornevio.lib.iexist.SimpleiExistDataSource;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;

public class MPCiExistDataSource extends SimpleiExistDataSource{

	@Override
	public long getIntervalTime(Context context) {
		// AlarmManager.INTERVAL_DAY is in milliseconds, so this is 3 × 86,400,000 = 259,200,000
		// ms.
		return AlarmManager.INTERVAL_DAY * 3;
	}

	@Override
	public CharSequence getPermissionMessage(Context context) {
		return context.getText(R.string.iexist_message);
	}

	@Override
	protected int getIconResource() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.iexist_title);
	}

	@Override
	protected String getText(Context context) {
		return context.getString(R.string.iexist_text);
	}

	@Override
	protected Bundle getExtras(Context context) {
		return null;
	}

	@Override
	protected boolean getVibrate(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Vibration is on when no value has ever been stored under this key.
		return sp.getBoolean(context.getString(R.string.pref_key_vibrate), true);
	}

	@Override
	protected String getRingtonePreference(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when no ringtone has been saved, and that null is returned as is.
		return sp.getString(context.getString(R.string.pref_key_ringtone), null);
	}

	@Override
	protected Class<?> getSendToClass() {
		return MainActivity.class;
	}
}
