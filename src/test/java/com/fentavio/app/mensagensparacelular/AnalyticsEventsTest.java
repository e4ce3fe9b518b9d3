/*
 * Checks that the main screen's user actions reach both analytics libraries: the hits the Google
 * Analytics tracker has sent, and Mixpanel's queued events or the JSON it logs under the
 * "MPMetrics" tag. The first test launches the screen, favorites, unfavorites and tries to send
 * one random message. It then compares the recorded hits against maps built by event and the
 * Mixpanel properties gathered by mixpanel. The second test drives the activity lifecycle with
 * real sleeps and checks that the reported usage time leaves out paused spans.
 */
package com.fentavio.app.mensagensparacelular;

import static com.fentavio.app.mensagensparacelular.ShareScreen.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.Message;
import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MPMetrics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 15: the app's analytics events reach the Google Analytics and Mixpanel stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    /**
     * Each test starts from ShareScreen.reset() followed by telephony(true), in that order.
     */
    @Before
    public void setUp() {
        ShareScreen.reset();
        ShareScreen.telephony(true);
    }

    /**
     * Builds the whole hit map an event must equal. hits.contains compares maps by equals, so a
     * recorded hit matches only if it holds exactly these five keys and values. The value is
     * stored as its decimal string, so 1 becomes "1".
     */
    private static Map<String, String> event(String category, String action, String label, long value) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        hit.put("&ev", String.valueOf(value));
        return hit;
    }

    /** The properties of the queued Mixpanel events of that name. */
    static List<JSONObject> mixpanel(String name) throws Exception {
        // Keeps the "properties" object of each queued event whose "event" name matches, in queue
        // order. An empty list means no such event was queued. BrowseJobTest reuses this method.
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject e : MPMetrics.getInstance(app(), app().getString(R.string.analytics_token))
                .getQueuedEvents()) {
            if (name.equals(e.getString("event"))) {
                found.add(e.getJSONObject("properties"));
            }
        }
        return found;
    }

    @Test
    public void favoritingAndSendingReachBothStandIns() throws Exception {
        MainActivity activity = ShareScreen.start().get();
        List<Map<String, String>> hits = EasyTracker.getInstance(app()).getSentHits();
        Map<String, String> appView = new HashMap<String, String>();
        appView.put("&t", "appview");
        appView.put("&cd", MainActivity.class.getName());
        // The screen-view hit carries the activity's full class name.
        assertTrue(hits.contains(appView));

        ListView random = ShareScreen.list(activity, 2);
        Message message = (Message) random.getItemAtPosition(0);
        long category = message.getCategoryId();
        // Tapping row 0 of page 2 opens its popup. Entry 0 is tapped twice, which favorites and
        // then unfavorites the message. Entry 1 is the WhatsApp send, per the asserted hits.
        ShareScreen.tap(random, 0).getChildAt(0).performClick();
        ShareScreen.tap(random, 0).getChildAt(0).performClick();
        ShareScreen.tap(random, 0).getChildAt(1).performClick();

        // Value 1 records the favoriting and value 0 the removal. The favorite label says "In
        // Category " while the send label says "Category ".
        assertTrue(hits.contains(event("UserAction", "SaveFavorite", "In Category " + category, 1)));
        assertTrue(hits.contains(event("UserAction", "SaveFavorite", "In Category " + category, 0)));
        assertTrue(hits.contains(event("AttemptToSendMessage", "WhatsApp", "Category " + category, 1)));
        assertTrue(hits.contains(event("UserAction", "registerView", "WhatsAppDownloadPage", 1)));

        List<JSONObject> favorites = mixpanel("Save Favorite");
        // Only the favoriting reaches Mixpanel: two taps on the favorite entry give exactly one
        // "Save Favorite" event.
        assertEquals(1, favorites.size());
        assertEquals(message.message, favorites.get(0).getString("Message"));
        assertEquals(category, favorites.get(0).getLong("Category"));
        assertEquals(1, favorites.get(0).getInt("App Version"));
        assertTrue(favorites.get(0).getBoolean("Version Free"));
        JSONObject attempt = mixpanel("Attempt To Send Message").get(0);
        assertEquals("WhatsApp", attempt.getString("Method"));
        assertEquals(message.message, attempt.getString("Message"));
    }

    @Test
    public void usageTimeLeavesOutThePausedPeriods() throws Exception {
        // Built up to postCreate without resuming, so running time starts only with the first
        // resume below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                ShareScreen.launch()).create().start().postCreate(null);
        long begin = System.currentTimeMillis();
        // Pauses right after the first resume. The first 2 s sleep then falls in a paused span
        // that must not be counted.
        ShareScreen.settle(controller.resume().visible()).pause();
        Thread.sleep(2000);
        controller.resume().pause();
        // Upper bound on the running time in ms: the whole elapsed span less the first pause. The
        // second sleep comes after this is taken, while the activity is paused again.
        long running = System.currentTimeMillis() - begin - 2000;
        Thread.sleep(2000);
        controller.stop().destroy();

        JSONObject usage = null;
        // The usage event is read from log output after destroy. When several entries match, the
        // last one wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MPMetrics")) {
            JSONObject entry = new JSONObject(item.msg);
            if ("Application Usage".equals(entry.getString("event"))) {
                usage = entry.getJSONObject("properties");
            }
        }
        assertNotNull(usage);
        // Every running period lies in the measured span less the first sleep, so a right Time
        // never exceeds it; counting a 2 s pause (or the last period twice) does.
        long time = usage.getLong("Time");
        // Time is in seconds and running in ms. For example, with running = 150 only Time 0
        // passes.
        assertTrue("Time " + time + " s, ran at most " + running + " ms", time * 1000 <= running);
    }
}
