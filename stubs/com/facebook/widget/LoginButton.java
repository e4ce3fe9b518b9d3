// Stand-in for the Facebook SDK 3, which is not served here: a sign-in button. A click opens the
// active session (making a new one when there is none or it is closed) with the publish
// permissions it was given, or closes an open one. Nothing leaves the app.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.StandInLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private static final String TEXT_LOGGED_OUT = "Facebook: entrar";
    private static final String TEXT_LOGGED_IN = "Facebook: sair";

    private List<String> mPublishPermissions = new ArrayList<String>();

    private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            updateText();
        }
    };

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        updateText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
    }

    public void setPublishPermissions(List<String> permissions) {
        mPublishPermissions = permissions == null
                ? new ArrayList<String>() : new ArrayList<String>(permissions);
    }

    /** Ignored; the stand-in graph has no audiences. */
    public void setDefaultAudience(SessionDefaultAudience defaultAudience) {
    }

    /** Ignored; the stand-in login starts no activity whose result a fragment would get. */
    public void setFragment(Fragment fragment) {
    }

    /** Ignored; the stand-in login always succeeds. */
    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandInLogin.follow(mStatusCallback);
        updateText();
    }

    @Override
    protected void onDetachedFromWindow() {
        StandInLogin.unfollow(mStatusCallback);
        super.onDetachedFromWindow();
    }

    private void onLoginClick() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            StandInLogin.close(session);
        } else {
            StandInLogin.open(mPublishPermissions);
        }
        updateText();
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? TEXT_LOGGED_IN : TEXT_LOGGED_OUT);
    }
}
