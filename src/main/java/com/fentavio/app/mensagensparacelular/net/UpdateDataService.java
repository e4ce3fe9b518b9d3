/*
 * Each start runs one background task. The task first runs checkNewMessagesAreOld on the database.
 * In the Plus version, when online, it then fetches messages changed since the stored last-update
 * time. The handler saves them and stores the server's new time, so the next run asks only for
 * later changes. The task shows a count toast when messages were saved, then stops the service.
 */
package com.fentavio.app.mensagensparacelular.net;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fentavio.app.mensagensparacelular.AnalyticsHelper;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataService extends Service {
	
	/**
	 * %s takes the stored last-update time, with spaces escaped.
	 */
	private final static String UPDATE_URL = "https://messages.example/api/messages?lastUpdate=%s";
	private final static String LAST_UPDATE_KEY = "last_message_update_key";
	/**
	 * Sent until the first successful sync saves the server's time.
	 */
	private final static String DEFAULT_LAST_UPDATE = "2014/11/03 12:57:51";
	/**
	 * Returned by the handler when a response fails. The task itself returns null when it skipped
	 * the request or hit an IOException.
	 */
	private final static Integer ERROR = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
			    // The finally block closes the adapter even if the check throws.
			    DbAdapter dbAdapter = DbAdapter.getInstance(UpdateDataService.this).open();
			    try { 
				    dbAdapter.checkNewMessagesAreOld();
				}
				finally {
				    dbAdapter.close();
				}


				// If this check fails, the task returns null and only the database check has run.
				if (VersionManager.isPlus() && WebUtils.isOnline(UpdateDataService.this)){
					String lastUpdate = getLastUpdate(UpdateDataService.this);
					// Only spaces are escaped: "a b" becomes "a%20b".
					lastUpdate = lastUpdate.replace(" ", "%20");
					try {
						Object result = WebUtils.loadURL(String.format(UPDATE_URL, lastUpdate), inputStreamHandler);
						return (Integer)result;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				// Zero and ERROR both skip the toast. A result of 3 shows the plural string filled
				// with 3.
				if (result != null && result != ERROR && result > 0){
					Toast.makeText(
						UpdateDataService.this, 
						getResources().getQuantityString(R.plurals.msgs_updated, result, result),
						Toast.LENGTH_SHORT
					).show();
				}
				// Runs on every outcome, so the service stops after each task finishes.
				stopSelf();
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time. The thread pool lets this task
		// run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
		
		return START_STICKY;
	}
	
	private InputStreamHandler inputStreamHandler = new JSONInputStreamHandler(){

		@Override
		protected Integer handleJSONObject(JSONObject json) {
			AnalyticsHelper analyticsHelper = new AnalyticsHelper(getApplicationContext());
			// If "success" is missing or false, the database is never touched and failure is
			// reported.
			if (json != null && json.optBoolean("success")) {
			    DbAdapter dbAdapter = DbAdapter.getInstance(UpdateDataService.this).open();
				int amount = 0;
				try {
					String time = json.getString("time");
					JSONArray jsonMessages = json.getJSONArray("data");
					int count = jsonMessages.length();
					for (int i = 0; i < count; i++){
						 // Each "data" element is a category with its messages, and the saved
						 // counts are summed: 2 + 0 + 5 = 7.
						 amount += dbAdapter.saveCategoryWithMessagesFromJSONObject(
								 jsonMessages.getJSONObject(i));
					}
					// The time is saved only after every category, so a JSONException partway
					// through keeps the old time for the next run.
					saveLastUpdate(UpdateDataService.this, time);
					analyticsHelper.updateMessagesFromServer(true, amount);
					return amount;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally {
				    dbAdapter.close();
				}
			}

			// Reached after a failed response or a JSONException.
			analyticsHelper.updateMessagesFromServer(false, 0);
			return ERROR;
		}
	};
	
	private String getLastUpdate(Context c){
		return PreferenceManager.getDefaultSharedPreferences(c)
				.getString(LAST_UPDATE_KEY, DEFAULT_LAST_UPDATE);
	}
	
	private void saveLastUpdate(Context c, String time){
		PreferenceManager.getDefaultSharedPreferences(c)
			.edit().putString(LAST_UPDATE_KEY, time).commit();
	}
	

}
