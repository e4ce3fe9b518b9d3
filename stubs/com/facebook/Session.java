// Stand-in for the Facebook SDK 3, which is not served here: a sign-in session that never leaves
// the app. It is opened and closed by the stand-in LoginButton, and publish permissions are
// granted at once. Every state change is reported to the session's status callbacks.
package com.facebook;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {

        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions == null
                    ? Collections.<String>emptyList() : new ArrayList<String>(permissions);
        }

        List<String> getPermissions() {
            return mPermissions;
        }
    }

    private static Session sActiveSession;
    /** Callbacks that follow whichever session is active (UiLifecycleHelper, LoginButton). */
    private static final List<StatusCallback> sActiveSessionCallbacks =
            new ArrayList<StatusCallback>();

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private volatile SessionState mState = SessionState.CREATED;
    /** Replaced, never changed in place, so a request running in the background can read it. */
    private volatile List<String> mPermissions = Collections.emptyList();

    Session() {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Moves the callbacks that follow the active session from the old session to this one. */
    public static void setActiveSession(Session session) {
        Session old = sActiveSession;
        if (old == session) {
            return;
        }
        sActiveSession = session;
        for (StatusCallback callback : sActiveSessionCallbacks) {
            if (old != null) {
                old.removeCallback(callback);
            }
            if (session != null) {
                session.addCallback(callback);
            }
        }
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        if (!sActiveSessionCallbacks.contains(callback)) {
            sActiveSessionCallbacks.add(callback);
        }
        if (sActiveSession != null) {
            sActiveSession.addCallback(callback);
        }
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.remove(callback);
        if (sActiveSession != null) {
            sActiveSession.removeCallback(callback);
        }
    }

    void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    /** Grants the permissions at once when the session is open; otherwise it is ignored. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            Log.w("Session", "Permissions requested for a session that is not open");
            return;
        }
        List<String> permissions = new ArrayList<String>(mPermissions);
        for (String permission : request.getPermissions()) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        mPermissions = Collections.unmodifiableList(permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    void open(List<String> permissions) {
        mPermissions = permissions == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(permissions));
        setState(SessionState.OPENED);
    }

    void close() {
        mPermissions = Collections.emptyList();
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState state) {
        mState = state;
        // A copy, so a callback may add or remove callbacks.
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
