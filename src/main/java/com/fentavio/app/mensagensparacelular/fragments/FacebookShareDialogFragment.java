/*
 * A dialog that lets the user log in to Facebook and post a message, with an optional share link.
 * In onCreate it finds the MensagensFragment by tag, uses it as the StatusCallbackReceiver, and
 * builds a FacebookManager that registers with it. The dialog registers itself in onCreateView and
 * unregisters in onDestroyView. Forwarded session changes switch the logged-in and logged-out
 * layouts, retry a failed login once without SSO, and fetch the user's name. Send hands the text
 * to publishFeed and dismisses at once, so the outcome appears only as toasts.
 */
package com.fentavio.app.mensagensparacelular.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.facebook.FacebookManager;
import com.fentavio.app.mensagensparacelular.facebook.StatusCallbackReceiver;

import java.util.Arrays;

public class FacebookShareDialogFragment extends DialogFragment implements Session.StatusCallback {

	private EditText mTextMessage;
	private TextView mTextName;
	private View mRoot;
	private LoginButton mAuthButton;
	/**
	 * Limits the no-SSO retry to one per dialog instance; a second CLOSED_LOGIN_FAILED shows the
	 * error toast instead.
	 */
	private boolean retriedWithoutSso;
	private View mLayoutLoggedOut;
	private View mLayoutLoggedIn;
	/**
	 * Also set as the login button's fragment, so login results reach that fragment's
	 * onActivityResult and its UiLifecycleHelper.
	 */
	private Fragment mParentFragment;
	private StatusCallbackReceiver mStatusCallbackReceiver;
	private FacebookManager mFacebookManager;

	private View.OnClickListener mSendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String message = mTextMessage.getText().toString();
			FragmentActivity activity = getActivity();

			// Empty text only shows a toast and leaves the dialog open.
			if (message.length() == 0) {
				Toast.makeText(activity, R.string.digite_alguma_mensagem_,
						Toast.LENGTH_SHORT).show();
			} else {
				// Checked sends the name, caption, description, link and picture with the message;
				// unchecked sends nulls, which publishFeed leaves out.
				boolean sendLink = ((CompoundButton) mRoot
						.findViewById(R.id.chk_link)).isChecked();
				if (sendLink) {
					mFacebookManager.publishFeed(
							message, 
							getString(R.string.via_) + getString(VersionManager.getAppName()),
							"play.google.com", 
							getString(R.string.message_description_link),
							getString(R.string.message_share_link), 
							"https://lh6.ggpht.com/R_ZSePoXkAiFaxdUJd6ZQU1mZMHWRbcV0UTw9TyPqqqVbetn3OTZxsAQ-xLFtUz7GQnN=w124");
					Log.d("FacebookShareDialogFragment", "Sharing url: " + getString(R.string.message_share_link));
				} else {
					mFacebookManager.publishFeed(
							message,
							null,
							null,
							null,
							null,
							null);
				}
				

				// Dismisses without waiting, since publishFeed may first ask for permission and
				// posts asynchronously.
				dismiss();
				
				if (activity instanceof MainActivity)
					((MainActivity) activity).showInterstitial();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment tagged MensagensFragment.TAG must be in this fragment manager and implement
		// StatusCallbackReceiver, because FacebookManager registers with it right away.
		mParentFragment = getFragmentManager().findFragmentByTag(MensagensFragment.TAG);
		mStatusCallbackReceiver = (StatusCallbackReceiver) mParentFragment;

		setStyle(STYLE_NO_TITLE, getTheme());
		mFacebookManager = new FacebookManager(getActivity(), mStatusCallbackReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.dialog_facebookshare, container,
				false);

		mAuthButton = (LoginButton) mRoot.findViewById(R.id.authButton);
		// Login asks for publish_actions directly, the same permission FacebookManager.PERMISSIONS
		// checks before posting.
		mAuthButton.setPublishPermissions(Arrays.asList("publish_actions"));
		mAuthButton.setDefaultAudience(SessionDefaultAudience.EVERYONE);
		mAuthButton.setFragment(mParentFragment);

		mRoot.findViewById(R.id.btn_send).setOnClickListener(mSendOnClickListener);

		mTextMessage = (EditText) mRoot.findViewById(R.id.txt_facebook_msg);
		// The "message" argument must be present; the cursor is placed after the prefilled text.
		String message = getArguments().getString("message");
		mTextMessage.setText(message);
		mTextMessage.setSelection(message.length());

		mTextName = (TextView) mRoot.findViewById(R.id.txt_facebook_name);
		mLayoutLoggedIn = mRoot.findViewById(R.id.layout_logged_in);
		mLayoutLoggedOut = mRoot.findViewById(R.id.layout_logged_out);

		// Register, then run call once with the current state so the layouts match the session
		// before any change arrives.
		mStatusCallbackReceiver.addStatusCallback(this);
		Session currentSession = Session.getActiveSession();
		call(currentSession, currentSession.getState(), null);

		return mRoot;
	}

	@Override
	public void onDestroyView() {
		// Registered in onCreateView; a dismissed dialog no longer follows the session.
		mStatusCallbackReceiver.removeStatusCallback(this);
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Session session = Session.getActiveSession();
		// The keyboard is forced open only if the user is already logged in when the dialog is
		// created.
		if (session != null && session.isOpened()) {
			Window window = dialog.getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Events that arrive while the dialog is detached or being removed change nothing.
		if (!isDetached() && !isRemoving()) {
			if (state == SessionState.CLOSED_LOGIN_FAILED && !retriedWithoutSso) {
				retriedWithoutSso = true;
				// Retries the login with single sign-on suppressed by clicking the button again
				// programmatically.
				mAuthButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				mAuthButton.performClick();
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					Toast.makeText(activity,
							R.string.message_fb_login_error,
							Toast.LENGTH_LONG).show();
				}
			}
			mLayoutLoggedIn.setVisibility(
					session != null && session.isOpened() ? View.VISIBLE: View.GONE);
			mLayoutLoggedOut
					.setVisibility(session == null || !session.isOpened() ? View.VISIBLE
							: View.GONE);

			// Asked on every forwarded state, logged out included; FacebookManager answers only
			// when a user comes back.
			mFacebookManager.requestName(new FacebookManager.OnNameReceived() {
				@Override
				public void onNameReceive(String name) {
					// The reply can arrive after the dialog has gone, and getString needs an
					// attached fragment.
					if(!isAdded() || isDetached())
						return;
					
					mTextName.setText(String.format(getString(R.string.conectado_como_), name));
					mTextName.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
}
