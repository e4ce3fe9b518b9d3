/*
 * Turns a JSON document with an "apps" array into App objects, and writes a list back in the same
 * shape. getListApp parses each element through parseApp and createFromJSON, and drops any entry
 * that isCurrentApp matches against the host package name captured in the constructor.
 */
package com.lornevio.lib.appslisting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppFactory{
	private String mPackageName;

	public AppFactory(Context context){
		mPackageName = context.getPackageName();
	}

	/**
	 * Missing keys give null strings, a rating of 0, a count of 0 and not ready, so callers must
	 * handle null fields.
	 */
	public App createFromJSON(JSONObject app){
		return new SimpleApp(
				app.optString("iconUrl", null),
				app.optString("name", null),
				app.optString("description", null),
				app.optString("category", null),
				app.optString("package", null),
				app.optString("link", null),
				(float) app.optDouble("rating", 0), 
				app.optInt("ratingCount", 0),
				app.optBoolean("isReady", false));
	}

	public List<App> getListApp(String json) throws JSONException {
		JSONObject root = new JSONObject(json);

		JSONArray arrayApps = root.getJSONArray("apps");

		List<App> apps = new ArrayList<App>(arrayApps.length());
		App app;
		for (int i = 0, size = arrayApps.length(); i < size; i++) {
			app = parseApp(arrayApps.getJSONObject(i));
			if(!isCurrentApp(app))
				apps.add(app);
		}

		return apps;
	}

	// The host application is left out of the listing
	public boolean isCurrentApp(App app){
		// This is a prefix match, so a listed package "a.b" also counts for host "a.b.c". An app
		// without a package is never the host.
		return app.getPackage() != null && mPackageName.startsWith(app.getPackage());
	}


	public App parseApp(JSONObject json){
		return createFromJSON(json);
	}

	/**
	 * The put flag skips the comma before the first element, so two apps give { "apps": [A,B]} and
	 * an empty list gives { "apps": []}.
	 */
	public CharSequence toJson(List<App> apps) {
		StringBuilder stb = new StringBuilder(100 * apps.size());
		stb.append("{ \"apps\": [");
		boolean put = true;
		for (App app : apps) {
			if(put)
				put = false;
			else
				stb.append(',');

			stb.append(app.toJson());
		}
		stb.append("]}");
		return stb;
	}

}
