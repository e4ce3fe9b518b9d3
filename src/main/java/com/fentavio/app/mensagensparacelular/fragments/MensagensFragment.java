/*
 * Shows message categories in a ViewPager and keeps the Facebook session lifecycle for this
 * screen. UiLifecycleHelper takes this fragment as its callback and needs each lifecycle call and
 * activity result forwarded. Every session change it reports reaches call, which passes it to each
 * callback added through StatusCallbackReceiver, such as the share dialog and its FacebookManager.
 * setDbAdapter must run before onCreateView, because the pager adapter is built from those fields.
 */
package com.fentavio.app.mensagensparacelular.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.adapters.MensagensPagerAdapter;
import com.fentavio.app.mensagensparacelular.facebook.StatusCallbackReceiver;
import com.fentavio.app.mensagensparacelular.persistence.Category;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.SearchCategory;

import java.util.ArrayList;
import java.util.List;

public class MensagensFragment extends SherlockFragment implements Session.StatusCallback, StatusCallbackReceiver {

	public static final String TAG = "MensagensFragment";
	private ViewPager mPager;
	private MensagensPagerAdapter mPagerAdapter;
	private DbAdapter mDbAdapter;
	/**
	 * Index 0 must be a SearchCategory, because setSearchQuery casts it.
	 */
	private Category[] mCategories;
	private ViewPager.OnPageChangeListener mPageListener;
	private UiLifecycleHelper mUiLifecycleHelper;
	/**
	 * A callback added twice is called twice; remove takes out one occurrence.
	 */
	private List<Session.StatusCallback> mStatusCallbacks = new ArrayList<Session.StatusCallback>(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment is the helper's status callback, so the helper's session changes arrive in
		// call.
		mUiLifecycleHelper = new UiLifecycleHelper(getActivity(), this);
		mUiLifecycleHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_mensagens, null);

		mPager = (ViewPager) v.findViewById(R.id.pager);

		FragmentActivity activity = getActivity();
		mPagerAdapter = new MensagensPagerAdapter(activity, mDbAdapter, mCategories);
		
		mPager.setAdapter(mPagerAdapter);
		
		Bundle args = getArguments();
		// Opens the page from the "CATEGORY" argument, or page 0 when there are no arguments or
		// the key is absent.
		mPager.setCurrentItem(args != null ? args.getInt("CATEGORY", 0) : 0);

		setRetainInstance(false);
		return v;
	}
	
	/**
	 * Needs the view built, since mPager and mPagerAdapter are set in onCreateView.
	 */
	public void setPosition(int position) {
		mPager.setCurrentItem(position);
		mPagerAdapter.setCurrentItem(position);
	}
	
	public int getPosition() {
		// Returns 0 before the view exists.
		return mPager == null ? 0 : mPager.getCurrentItem();
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The wrapper reads mPageListener on each event, so a listener set or replaced later still
		// gets events, and a null listener is skipped.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(mPageListener != null)
					mPageListener.onPageSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if(mPageListener != null)
					mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if(mPageListener != null)
					mPageListener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Login and permission results started by the login button come back here and must reach
	    // the helper to update the session.
	    mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		mUiLifecycleHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
	    Session session = Session.getActiveSession();
	    // Replays an opened or closed state to the callbacks on resume, so changes made while
	    // paused are seen; a session in any other state is not replayed.
	    if (session != null && (session.isOpened() || session.isClosed()) ) {
	        call(session, session.getState(), null);
	    }
		
		mUiLifecycleHelper.onResume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mUiLifecycleHelper.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    mUiLifecycleHelper.onDestroy();
	    super.onDestroy();
	}
	
	@Override
	public void addStatusCallback(Session.StatusCallback callback) {
		mStatusCallbacks.add(callback);
	}
	
	@Override
	public void removeStatusCallback(Session.StatusCallback callback) {
		mStatusCallbacks.remove(callback);
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
	    // Callbacks run in the order they were added; the list must not change during this loop,
	    // or the ArrayList iterator throws ConcurrentModificationException.
	    for (Session.StatusCallback callback: mStatusCallbacks) {
	    	callback.call(session, state, exception);
	    }
	}

	/**
	 * Must be called before onCreateView, because the pager adapter is built from these values.
	 */
	public void setDbAdapter(DbAdapter dbAdapter, Category[] categories) {
		mDbAdapter = dbAdapter;
		mCategories = categories;
	}

	public void setSearchQuery(String query) {
		((SearchCategory)mCategories[0]).setQuery(query);
		
		// The adapter is updated only once the view is built; the category keeps the query either
		// way.
		if(mPagerAdapter != null)
			mPagerAdapter.setSearchQuery(query);
	}

}
