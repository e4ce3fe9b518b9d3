package com.fentavio.app.mensagensparacelular;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mixpanel.android.mpmetrics.MPMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to Mixpanel and Google Analytics. On a JSON error the Mixpanel event is skipped,
 * but the Google Analytics event is still sent.
 */
public class AnalyticsHelper {

    private Context mContext;
    /**
     * timeCounter holds the usage from earlier periods. initDate marks the start of the current
     * period.
     */
    private long timeCounter = 0;
    private long initDate;

    private MPMetrics mMPMetrics;

    public AnalyticsHelper(Context context) {
        mContext = context;
        mMPMetrics = MPMetrics.getInstance(mContext, mContext.getString(R.string.analytics_token));
        initDate = System.currentTimeMillis();

    }

    /**
     * Super properties are attached to every later Mixpanel event. "Version Free" is correct only
     * after VersionManager.configureVersionManager has run. If the package lookup fails, an empty
     * set is registered.
     */
    public void configureAnalytics() {
        JSONObject props = new JSONObject();
        try {
            props.put("App Version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
            props.put("Version Free", !VersionManager.isPlus());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mMPMetrics.registerSuperProperties(props);

    }

    public void flushAll() {
        mMPMetrics.flushAll();
    }

    /**
     * Reports usage in seconds as accumulated plus current period. Example: timeCounter 90,000 ms
     * plus 30,000 ms since initDate gives Time 120. Call restartTimer after pauseTimer, or the
     * paused period is counted twice.
     */
    public void saveTime() {
        JSONObject props = new JSONObject();
        try {
            props.put("Time", (System.currentTimeMillis() - initDate + timeCounter) / 1000);
            mMPMetrics.track("Application Usage", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void attemptToSendMessage(String mensagem, int category, String method) {
        JSONObject props = new JSONObject();
        try {
            props.put("Message", mensagem);
            props.put("Category", category);
            props.put("Method", method);
            mMPMetrics.track("Attempt To Send Message", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("AttemptToSendMessage", // Event category (required)
                        method, // Event action (required)
                        "Category " + category, // Event label
                        1L) // Event value
                        .build()
        );
    }

    /**
     * The value goes both to Mixpanel "Value" and to the Google Analytics event value.
     */
    public void sendAvaliation(String string, int value) {
        JSONObject props = new JSONObject();
        try {
            props.put("Avaliation", string);
            props.put("Value", value);
            mMPMetrics.track("Avaliation", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("UserAction", // Event category (required)
                        "Avalitation", // Event action (required)
                        string, // Event label
                        (long) value) // Event value
                        .build()
        );
    }

    public void viewCategory(int category) {

        JSONObject props = new JSONObject();
        try {
            props.put("Category", category);
            mMPMetrics.track("ViewCategory", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("UserAction", // Event category (required)
                        "viewCategory", // Event action (required)
                        "Category " + category, // Event label
                        1L) // Event value
                        .build()
        );
    }

    /**
     * Adds the running period to the total. restartTimer must begin the next period.
     */
    public void pauseTimer() {
        timeCounter += System.currentTimeMillis() - initDate;
    }

    public void restartTimer() {
        initDate = System.currentTimeMillis();
    }

    /**
     * Mixpanel records only favorites being saved. Google Analytics records both cases, with value
     * 1 for saved and 0 otherwise.
     */
    public void saveFavorite(String mensagem, int category, boolean isFavorite) {
        if (isFavorite) {
            JSONObject props = new JSONObject();
            try {
                props.put("Message", mensagem);
                props.put("Category", category);
                mMPMetrics.track("Save Favorite", props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("UserAction", // Event category (required)
                        "SaveFavorite", // Event action (required)
                        "In Category " + category, // Event label
                        isFavorite ? 1L : 0) // Event value
                        .build()
        );
    }

    /**
     * Call onStart and onStop in pairs from the activity's lifecycle so EasyTracker can track the
     * session.
     */
    public void onStart(Activity activity) {
        EasyTracker.getInstance(activity).activityStart(activity);
    }

    public void onStop(Activity activity) {
        EasyTracker.getInstance(activity).activityStop(activity);
    }

    /**
     * The number of messages loaded becomes the event value.
     */
    public void updateMessagesFromServer(boolean success, int count) {

        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("AppAction", // Event category (required)
                        "loadMessagesFromServer", // Event action (required)
                        success ? "Load successful" : "Load unsuccessful", // Event label
                        (long) count) // Event value
                        .build()
        );
    }

    public void performedSearch(String query) {
        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("UserAction", // Event category (required)
                        "performedSearch", // Event action (required)
                        "performedSearch", // Event label
                        1L) // Event value
                        .build()
        );

    }

    public void registerView(String viewName) {
        EasyTracker easyTracker = EasyTracker.getInstance(mContext);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent("UserAction", // Event category (required)
                        "registerView", // Event action (required)
                        viewName, // Event label
                        1L) // Event value
                        .build()
        );
    }
}
