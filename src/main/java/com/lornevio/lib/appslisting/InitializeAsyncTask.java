/*
 * Loads the app listing on a background thread in three phases: it publishes the apps cached on
 * disk as progress, downloads the listing text from a configured URL, then has GooglePlayLoader
 * fill in each unready app before the list is saved to disk and returned. A response starting with
 * "redirect:" names another URL, and the loop repeats with it, publishing the disk apps again. The
 * cached list and the final list both go to the same receiver, so onAppsReceived can run more than
 * once.
 */
package com.lornevio.lib.appslisting;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;

/**
 * This {@link AsyncTask} is the responsible for getting the apps listing.
 * There are 3 steps to get the listing from this class:
 *  1) If available, the list will be read in the DiskLoader and immediately returned via onProgressUpdate. (@DiskLoader)
 *  2) It will download the list from the server. (@InitializeAsyncTask)
 *  3) It will request information from Google Play. (@GooglePlayLoader)
 */
class InitializeAsyncTask extends AsyncTask<Void, List<App>, List<App>> {

	private Context mContext;
	private String mLocale;
	private AppFactory mAppFactory;
	private DiskLoader mDiskLoader;
	private GooglePlayLoader mGooglePlayLoader;
	private AppListingReceiver mAppListingReceiver;
	private AnalyticsHelper mAnalyticsHelper;

	InitializeAsyncTask(Context context, AppListingReceiver appListingReceiver, AnalyticsHelper analyticsHelper) {
		mContext = context;
		mAppListingReceiver = appListingReceiver; 
		mAnalyticsHelper = analyticsHelper;
		mLocale = context.getResources().getConfiguration().locale.getLanguage();
		mGooglePlayLoader = new GooglePlayLoader(mContext);
		mAppFactory = new AppFactory(mContext);
		mDiskLoader = new DiskLoader(mContext, mAppFactory);
	}

	@Override
	protected List<App> doInBackground(Void... params) {
		mAnalyticsHelper.onInitializeApps();

		try {
			String redirectURL = null;
			do {
				try {
					publishProgress(getAppsFromDisk());
				} catch(Exception e) {
					e.printStackTrace();
					mAnalyticsHelper.onAppsFromDiskLoaded(false);
				}
				// Cancellation is checked after each blocking step, so a cancelled task stops
				// before any further network, Google Play or disk work.
				if(isCancelled()) return null;

				// The first pass uses the configured listing URL, and later passes use the
				// redirect target; either way the language code is appended.
				URL url = new URL(addLocale(redirectURL == null?mContext.getString(R.string.url_apps_listing):redirectURL));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				if(isCancelled()) return null;
				String appsJsonString;
				try {
					InputStream inputStream = urlConnection.getInputStream();
					appsJsonString = convertInputStreamToString(inputStream);
				} finally {
					urlConnection.disconnect();
				}
				if(isCancelled()) return null;

				// A non-null result sends the loop round again instead of parsing the body as a
				// listing.
				redirectURL = getRedirectLink(appsJsonString);

				if(redirectURL == null) {
					List<App> appsFromServer = mAppFactory.getListApp(appsJsonString);
					mAnalyticsHelper.onAppsListLoaded(appsFromServer != null && !appsFromServer.isEmpty());
					if(isCancelled()) return null;

					// Apps that are still not ready after the Google Play lookup are removed, so
					// only complete entries are saved and returned.
					loadInformationFromGooglePlay(appsFromServer);
					if(isCancelled()) return null;
					try {
						saveAppsInDisk(appsFromServer);
					} catch(Exception e) {
						e.printStackTrace();
					}
					return appsFromServer;
				}
			} while(redirectURL != null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String addLocale(String url) {
		int indexInterrogation = url.indexOf('?');
		int indexEquals = url.indexOf('=', indexInterrogation);
		return (indexEquals > 0 && indexInterrogation > 0)?url + "&hl=" + mLocale:url + "?hl=" + mLocale;
	}

	@Override
	protected void onProgressUpdate(List<App>... apps) {
		super.onProgressUpdate(apps);
		mAnalyticsHelper.onAppsFromDiskLoaded(apps[0] != null && !apps[0].isEmpty());
		if(mAppListingReceiver != null) mAppListingReceiver.onAppsReceived(apps[0]);
	}

	@Override
	protected void onPostExecute(List<App> apps) {
		super.onPostExecute(apps);
		if(mAppListingReceiver != null) mAppListingReceiver.onAppsReceived(apps);
	}

	private String getRedirectLink(String appsJsonString) {
		return (appsJsonString != null && appsJsonString.startsWith("redirect:"))?appsJsonString.replace("redirect:", "").trim():null;
	}

	private void loadInformationFromGooglePlay(List<App> listApp) throws InvalidClassException {
		int n = listApp.size();
		for(int i = 0; i < n; i++) {
			App app = listApp.get(i);
			if(!app.isReady()) {
				mGooglePlayLoader.loadInformation(app);
				if(!app.isReady()) {
					// Lowering i and n after the removal makes the element that shifted into slot
					// i the next one checked, so it is not skipped.
					listApp.remove(i); // App needs to remain only if has complete data
					i--;
					n--;
					mAnalyticsHelper.onGooglePlayLoadInformation(app, false);
				} else {
					mAnalyticsHelper.onGooglePlayLoadInformation(app, true);
				}
			}
		}
	}

	/**
	 * Converts a {@link InputStream} to a {@link String}.
	 * @param is the {@link InputStream} that will be converted.
	 * @return the stream as a String.
	 */
	public static String convertInputStreamToString(InputStream is) {
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// stream; an empty stream returns "".
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private List<App> getAppsFromDisk() throws JSONException {
		return mDiskLoader.getApps();
	}

	private void saveAppsInDisk(List<App> listApp) {
		mDiskLoader.saveApps(listApp);
	}

}
