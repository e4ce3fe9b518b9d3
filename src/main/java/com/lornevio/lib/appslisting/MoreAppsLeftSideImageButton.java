package com.lornevio.lib.appslisting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * The class {@link MoreAppsLeftSideImageButton} is an {@link ImageButton} that slides in from the left side and opens the apps listing.
 */
public class MoreAppsLeftSideImageButton extends ImageButton {
	
	private static final String KEY_IS_SHOWING = "com.lornevio.lib.appslisting.KEY_IS_SHOWING";
	
	private int mNewIconResource;
	/** The old icon to display when the {@link MoreAppsLeftSideImageButton} button is clicked */ 
	private Drawable mOldImage;
	private PullerController mMoreAppPullerController;
	/** The {@link AppsListing} that will be updated. */
	private AppsListing mAppsListing;

	/** Override listener to store the listener defined by the programmer */
	private OnClickListener mOnClickListener;

	/** Listens for new apps in the {@link AppsListing}. */
	private AppsListing.OnNewAppsListener onNewAppsListener = new AppsListing.OnNewAppsListener() {
		@Override
		public void onNewApps(AppsListing appsListing, int newApps) {
			// The icon is swapped only when a new-icon resource was set. The first drawable is
			// kept so a click can restore it.
			if(newApps > 0 && mNewIconResource != 0) {
				if(mOldImage == null) mOldImage = getDrawable();
				setImageResource(mNewIconResource);
				mMoreAppPullerController.startAnimation(true);
			}
		}
	};

	/** Listens for the {@link AppsListing} instance becoming ready. */
	private AppsListing.OnAppsReadyListener onAppsReadyListener = new AppsListing.OnAppsReadyListener() {
		@Override
		public void onAppsReady(AppsListing appsListing) {
			// The ready instance is kept so a click can clear its new-apps count.
			mAppsListing = appsListing;
			mAppsListing.addOnNewAppsListener(onNewAppsListener);
		}
	};

	public MoreAppsLeftSideImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public MoreAppsLeftSideImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public MoreAppsLeftSideImageButton(Context context) {
		super(context);
		setup(context);
	}

	private void setup(Context context) {
		// Create a puller that will appear or disappear each time we press the ImageButton.
		mMoreAppPullerController= new PullerController(context, this, this, PullerController.Direction.LEFT, false, 0.3F);

		// Uses the parent method because this class's setOnClickListener only stores the caller's
		// listener. The built-in handling always runs first.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// If it's hidden, show it.
					if(mMoreAppPullerController.isHidden()) {
						mMoreAppPullerController.startAnimation(true);
						return;
					}
				} catch(PullerController.NotReadyException e) {
					// Not ready yet: fall through to the normal click handling.
				}
				// The new-apps count is cleared and the old icon restored before the caller's
				// listener runs.
				if(mAppsListing != null) mAppsListing.removeSavedNewAppsCount();
				if(mOldImage != null) setImageDrawable(mOldImage);
				if(mOnClickListener != null) mOnClickListener.onClick(view);
			}
		});
		retriveState();
		// The callback may come later; it is cancelled in onDetachedFromWindow so a detached view
		// stops listening.
		AppsListing.requestInstance(context, onAppsReadyListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detach listeners when the view leaves the window.
		AppsListing.cancelRequest(onAppsReadyListener);
		if(mAppsListing != null) mAppsListing.removeOnNewAppsListener(onNewAppsListener);
		super.onDetachedFromWindow();
	}

	/**
	 * You can set an {@link OnClickListener} for this {@link MoreAppsLeftSideImageButton} button to be executed additionally to its normal behavior.
	 * @param listener
	 */
	@Override 
	public void setOnClickListener(OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	/**
	 * This method set the icon that will be displayed when there are new apps available.
	 */
	public void setNewIconResource(int newIconResource) {
		mNewIconResource = newIconResource;
	}

	/**
	 * Saves the current visibility state of this {@link View}, so it can be restored the next time the view is created.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void saveState() {
		try {
			// If the puller is not ready, this throws and nothing is written, so the last saved
			// value stays.
			boolean showing = !mMoreAppPullerController.isHidden();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			editor.putBoolean(KEY_IS_SHOWING, showing);
			// apply() exists only from Gingerbread on and writes asynchronously; older versions
			// fall back to the blocking commit().
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				editor.apply();
			} else{
				editor.commit();
			}
		} catch(PullerController.NotReadyException e) {
			// If is not ready, we don't need to save the state.
		}
	}
	
	/**
	 * Gets the saved state of the view.
	 */
	private void retriveState() {
		// With nothing saved yet, the default is to show the button.
		boolean show = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getBoolean(KEY_IS_SHOWING, true);
		if(show) {
			mMoreAppPullerController.startAnimation(false);
			// The Handler is bound to the current thread's looper, so this must run on a looper
			// thread. The second animation starts 2000 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mMoreAppPullerController.startAnimation(true);
				}
			}, 2000);
		} else {
			mMoreAppPullerController.startAnimation(false, 2000);
		}
	}

}
