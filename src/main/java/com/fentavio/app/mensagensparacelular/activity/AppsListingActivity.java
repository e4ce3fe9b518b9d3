/*
 * Shows a screen that waits for an apps list from an external library and inserts it once it is
 * ready. onCreate inflates the layout, sets up the action bar and registers the listener with
 * AppsListing.requestInstance. The listener later hides the progress bar and adds the list view to
 * the root. onDestroy cancels the request using the same listener instance, which is why that
 * listener is held in a field.
 */
package com.fentavio.app.mensagensparacelular.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lornevio.lib.appslisting.AppsListing;
import com.lornevio.lib.appslisting.AppsListing.OnAppsReadyListener;
import com.fentavio.app.mensagensparacelular.R;

public class AppsListingActivity extends SherlockActivity {

	/**
	 * Kept as a field so the identical object given to requestInstance can be handed to
	 * cancelRequest in onDestroy.
	 */
	private OnAppsReadyListener onAppsReadyListener = new OnAppsReadyListener() {

		@Override
		public void onAppsReady(AppsListing appsListing) {
			findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
			((ViewGroup)findViewById(R.id.apps_listing_root)).addView(appsListing.getAppsListView(), 0);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_listing);

		setupActionBar();
		AppsListing.requestInstance(this, onAppsReadyListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppsListing.cancelRequest(onAppsReadyListener);
	}

	/**
	 * Set up the action bar with the title and the Up button.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {	
		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// Home navigates to the parent activity declared for this one. Any other item falls
		// through to the superclass, whose result is returned unchanged.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			ret = true;	        	
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
}
