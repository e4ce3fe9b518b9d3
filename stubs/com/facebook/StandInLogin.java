// Part of the stand-in for the Facebook SDK 3, which is not served here: the sign-in that the
// stand-in LoginButton (another package) uses. Opening always succeeds, without leaving the app.
package com.facebook;

import java.util.List;

public final class StandInLogin {

    private StandInLogin() {
    }

    /**
     * Opens the active session with the given permissions, first making a new active session
     * when there is none or it is closed. Returns the opened session.
     */
    public static Session open(List<String> permissions) {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            session = new Session();
            Session.setActiveSession(session);
        }
        session.open(permissions);
        return session;
    }

    /** Closes the session and clears its permissions. */
    public static void close(Session session) {
        session.close();
    }

    /** The callback hears the state changes of whichever session is active, until unfollow. */
    public static void follow(Session.StatusCallback callback) {
        Session.addActiveSessionCallback(callback);
    }

    public static void unfollow(Session.StatusCallback callback) {
        Session.removeActiveSessionCallback(callback);
    }
}
