/*
 * Reports listing events to Google Analytics through one tracker created from a fixed tracking id.
 * Each report method builds a hit with MapBuilder and sends it, and catches and prints any
 * exception, so a failed send never reaches the caller. Load results are sent as events in the
 * SystemAction category, with the value 1 for success and 0 otherwise.
 */
package com.lornevio.lib.appslisting;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

class AnalyticsHelper {
	private static final String TRACK_ID = "UA-00000000-0";
	private Tracker mGaTracker;
	/**
	 * If getInstance or getTracker throws, mGaTracker stays null, and every later send throws a
	 * NullPointerException that its own catch prints.
	 */
	public AnalyticsHelper(Context context){
		try {
			GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
			mGaTracker = ga.getTracker(TRACK_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onListViewRequested(){
		try {
			mGaTracker.send(MapBuilder.createAppView().set("&cd", "AppsListingListView").build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onAppClicked(App app){
		try {
			String label = app.getPackage();
			if(label == null)
				label = "(no package)";
			mGaTracker.send(MapBuilder.createEvent("AppClicked", label, app.getLink(), 1l).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onAppsLoaded(boolean hasApps){
		try {
			mGaTracker.send(MapBuilder.createEvent("SystemAction", "AppsLoaded", "Any Load", hasApps?1l:0l).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The label falls back from package to name to link, and becomes "(no info)" when all three
	 * are null.
	 */
	public void onGooglePlayLoadInformation(App app, boolean exist){
		try {
			String label = app.getPackage();
			if(label == null){
				label = app.getName();
				if(label == null)
					label = app.getLink();
			}
			mGaTracker.send(MapBuilder.createEvent("SystemAction", "GooglePlayLoad", label==null?"(no info)":label, exist?1l:0l).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onAppsFromDiskLoaded(boolean hasApps){
		try {
			mGaTracker.send(MapBuilder.createEvent("SystemAction", "AppsLoaded", "From Disk", hasApps?1l:0l).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onInitializeApps(){
		try {
			mGaTracker.send(MapBuilder.createEvent("SystemAction", "InitializeApps", "Initialize", 1l).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAppsListLoaded(boolean ready) {
		try {
			mGaTracker.send(MapBuilder.createEvent("SystemAction", "AppsLoaded", "Web JSON List", ready?1l:0l).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
