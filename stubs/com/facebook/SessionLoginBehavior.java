// Stand-in for the Facebook SDK 3, which is not served here: how a login is attempted. The
// stand-in login never leaves the app, so the value is only kept.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SSO_ONLY,
    SUPPRESS_SSO
}
