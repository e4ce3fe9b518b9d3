// Stand-in for the Mixpanel Android library, which is not served here: events are queued in
// memory with the super properties attached, and flushAll hands them to android.util.Log.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MPMetrics {

    private static final String TAG = "MPMetrics";
    private static final Map<String, MPMetrics> sInstances = new HashMap<String, MPMetrics>();

    private final JSONObject mSuperProperties = new JSONObject();
    private final List<JSONObject> mQueue = new ArrayList<JSONObject>();

    private MPMetrics() {
    }

    public static synchronized MPMetrics getInstance(Context context, String token) {
        MPMetrics instance = sInstances.get(token);
        if (instance == null) {
            instance = new MPMetrics();
            sInstances.put(token, instance);
        }
        return instance;
    }

    /** Adds the given properties to the super properties, replacing ones of the same name. */
    public synchronized void registerSuperProperties(JSONObject properties) {
        copyInto(properties, mSuperProperties, true);
    }

    /** Queues the event; a property given here wins over a super property of the same name. */
    public synchronized void track(String event, JSONObject properties) {
        JSONObject props = new JSONObject();
        copyInto(properties, props, true);
        copyInto(mSuperProperties, props, false);
        JSONObject entry = new JSONObject();
        try {
            entry.put("event", event);
            entry.put("properties", props);
        } catch (JSONException e) {
            Log.w(TAG, "Could not queue event " + event, e);
            return;
        }
        mQueue.add(entry);
    }

    public synchronized void flushAll() {
        for (JSONObject entry : mQueue) {
            Log.i(TAG, entry.toString());
        }
        mQueue.clear();
    }

    /** For tests: a copy of the queue; each entry holds "event" and "properties". */
    public synchronized List<JSONObject> getQueuedEvents() {
        return new ArrayList<JSONObject>(mQueue);
    }

    private static void copyInto(JSONObject from, JSONObject to, boolean replace) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (replace || !to.has(key)) {
                try {
                    to.put(key, from.opt(key));
                } catch (JSONException e) {
                    Log.w(TAG, "Skipped property " + key, e);
                }
            }
        }
    }
}
