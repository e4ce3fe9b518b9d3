// Stand-in for the Facebook SDK 3, which is not served here: ties a screen to the active session.
// onCreate makes an active session when there is none, and from then until onDestroy the given
// callback hears the state changes of whichever session is active.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
        if (mCallback != null) {
            Session.addActiveSessionCallback(mCallback);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (mCallback != null) {
            Session.removeActiveSessionCallback(mCallback);
        }
    }

    /** The stand-in login never starts another activity, so there is no result to take in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
