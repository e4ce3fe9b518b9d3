/*
 * Holds one shared, reference-counted app list behind requestInstance and cancelRequest. Each
 * request raises a static counter and either creates the instance or rebinds it to the new
 * context; initialize then calls the listener at once if apps are loaded, or queues it and starts
 * an InitializeAsyncTask unless one is running. When the task delivers apps, the receiver counts
 * the ones not seen before, saves that count in shared preferences, marks the instance ready and
 * notifies the queued listeners once. The view and adapter getters throw until ready, and the last
 * close drops all state.
 */
package com.lornevio.lib.appslisting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AppsListing {

	private static final String KEY_NEW_APPS_COUNT = "com.lornevio.lib.appslisting.KEY_NEW_APPS_COUNT";
	protected List<App> mApps;
	private static AppsListing mInstance;
	// Number of open requests sharing the single instance
	private static int count = 0;
	private boolean isReady = false;
	protected List<OnAppsReadyListener> mListeners = new ArrayList<OnAppsReadyListener>(2);
	private Context mContext;
	private InitializeAsyncTask mInitializer;
	private AppListAdapter mListAdapter;
	/**
	 * Apps in the latest list whose package was absent from the previous one, also saved under
	 * KEY_NEW_APPS_COUNT.
	 */
	private int mNewCount;
	protected List<OnNewAppsListener> mOnNewAppsListener = new ArrayList<AppsListing.OnNewAppsListener>(2);
	private AnalyticsHelper mAnalyticsHelper;

	public static synchronized void requestInstance(Context context, OnAppsReadyListener listener){
		count++;
		if(mInstance == null){
			mInstance = new AppsListing(context, listener);
		} else {
			mInstance.setContext(context, listener);
		}
	}

	public static synchronized void cancelRequest(OnAppsReadyListener listener){
		if(mInstance!=null)
			mInstance.close(listener);
	}

	private AppsListing(Context context, OnAppsReadyListener listener) {
		mContext = context;
		initialize(listener);
	}

	private void setContext(Context context, OnAppsReadyListener listener){
		mContext = context;
		initialize(listener);
	}

	private synchronized void initialize(OnAppsReadyListener listener) {
		// A new helper is built on every request, bound to the latest context.
		mAnalyticsHelper = new AnalyticsHelper(mContext);

		if(isReady){
			listener.onAppsReady(this);
		} else {
			mListeners.add(listener);

			// A task still running is reused, so queued listeners wait for its result instead of a
			// second load.
			if(mInitializer == null || mInitializer.getStatus() != AsyncTask.Status.RUNNING){
				mInitializer = new InitializeAsyncTask(mContext, appListingReceiver, mAnalyticsHelper);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					mInitializer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					mInitializer.execute();
				}
				
				mNewCount = getSavedNewAppsCount();
			}
		}
	}

	public synchronized void close() {
		count--;

		// On the last release all state is dropped, any running load is cancelled and the next
		// request makes a new instance. mListeners becomes null, which the receiver checks for.
		if(count == 0){
			mInstance = null;
			isReady = false;

			if(mApps != null)
				mApps.clear();
			mApps = null;

			mListeners.clear();
			mListeners = null;

			mContext = null;

			mListAdapter = null;

			if(mInitializer != null){
				mInitializer.cancel(true);
				mInitializer = null;
			}
		}
	}
	
	/**
	 * remove ignores a listener that was not queued, but close still lowers the counter, so each
	 * request must be paired with one cancel.
	 */
	public synchronized void close(OnAppsReadyListener listener){
		mListeners.remove(listener);
		
		close();
	}


	public ListView getAppsListView(){
		checkReady();
		ListView lv = new ListView(mContext);
		lv.setDivider(null);
		lv.setVerticalScrollBarEnabled(false);
		lv.setOnItemClickListener(onAppItemClickListener);
		lv.setAdapter(getListAdapter());
		
		mAnalyticsHelper.onListViewRequested();
		
		return lv;
	}

	private void checkReady() {
		if(!isReady)
			throw new IllegalStateException("AppsListing is not ready.");
	}

	public ListAdapter getListAdapter() {
		checkReady();

		if(mListAdapter == null )
			mListAdapter = new AppListAdapter(mContext, mApps);

		return mListAdapter;
	}
	private AdapterView.OnItemClickListener onAppItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long id) {
			// Opens the app's link with ACTION_VIEW, then reports the click.
			App app = (App) av.getItemAtPosition(index);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(app.getLink()));
			mContext.startActivity(i);
			
			mAnalyticsHelper.onAppClicked(app);
		}
	}; 
	
	private AppListingReceiver appListingReceiver = new AppListingReceiver() {
		
		@Override
		public void onAppsReceived(List<App> appsList) 
		{
			// A null or empty result leaves the instance not ready and the listeners queued, and
			// is only reported to analytics.
			if(appsList != null && !appsList.isEmpty())
			{
				// New apps are counted only when a previous list exists; on the first load the
				// count is left as read from preferences. For an old list with packages a and b
				// and a new one with b, c and d, the count is 2.
				if(mApps != null && !mApps.isEmpty())
				{
					mNewCount = 0;
					for (App app : appsList) {
						if(!containsApp(mApps, app))
						{
							mNewCount++;
						}
					}
					
					setSavedNewAppsCount(mNewCount);
				}
				
				mApps = appsList;
				isReady = true;

				if(mListAdapter != null)
					mListAdapter.setApps(mApps);

				if(mListeners != null){
					for (OnAppsReadyListener l : mListeners) {
						if(l != null)
							l.onAppsReady(AppsListing.this);
					}
					// Each queued listener is called once and then dropped; later requests are
					// answered directly by initialize.
					mListeners.clear();
				}
				
				mAnalyticsHelper.onAppsLoaded(true);
			} else {
				mAnalyticsHelper.onAppsLoaded(false);
			}
		}
	};

	protected boolean containsApp(List<App> apps, App app) {
		for (App listed : apps) {
			// Apps match by package, and TextUtils.equals treats two null packages as equal.
			if(TextUtils.equals(listed.getPackage(), app.getPackage()))
				return true;
		}
		return false;
	}

	public void addOnNewAppsListener(OnNewAppsListener listener)
	{
		mOnNewAppsListener.add(listener);

		// A listener added after new apps were counted is told the current count right away.
		if(mNewCount > 0)
			listener.onNewApps(this, mNewCount);
	}

	public void removeOnNewAppsListener(OnNewAppsListener listener)
	{
		mOnNewAppsListener.remove(listener);
	}
	
	public void removeSavedNewAppsCount()
	{
		setSavedNewAppsCount(0);
	}

	private void setSavedNewAppsCount(int count) {
		mNewCount = count;
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		
		edit.putInt(KEY_NEW_APPS_COUNT, count);
		
		// apply writes in the background from Gingerbread on; older versions block on commit.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD)
		edit.apply();
		else
			edit.commit();
		
		for (OnNewAppsListener listener : mOnNewAppsListener) {
			listener.onNewApps(this, mNewCount);
		}
	}
	
	private int getSavedNewAppsCount() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KEY_NEW_APPS_COUNT, 0);
	}
	
	public interface OnAppsReadyListener{
		void onAppsReady(AppsListing appsListing);
	}

	public interface OnNewAppsListener{
		void onNewApps(AppsListing appsListing, int newApps);
	}

}
