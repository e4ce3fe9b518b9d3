// Stand-in for Google Analytics v3, which is not served here: a tracker that keeps every hit it
// is given in memory instead of sending it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        mSentHits.add(new HashMap<String, String>(hit));
    }

    /** For tests: the live list of hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return mSentHits;
    }
}
