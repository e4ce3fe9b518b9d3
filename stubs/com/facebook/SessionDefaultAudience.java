// Stand-in for the Facebook SDK 3, which is not served here: who sees what the app posts.
package com.facebook;

public enum SessionDefaultAudience {
    EVERYONE,
    FRIENDS,
    ONLY_ME,
    NONE
}
