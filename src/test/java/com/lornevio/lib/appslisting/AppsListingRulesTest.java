/*
 * Covers three parts of the apps-listing library. App objects are written to JSON and read back
 * through AppFactory, and the host app's own package is dropped from listings.
 * StringBufferedReader finds markers and returns text up to a delimiter across buffer refills.
 * PullerController slides a view by its left margin, applies an animation requested before layout
 * once layout happens, and snaps to open or hidden when a drag ends.
 */
package com.lornevio.lib.appslisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsListingRulesTest {

    @Test
    public void appJsonRoundTripAndHostAppLeftOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppFactory factory = new AppFactory(context);
        App app = new SimpleApp(null, "N", "say \"hi\"\n\\o", null, "com.x", null, 4.5f, 10, true);
        String json = app.toJson().toString();
        // Null fields are left out, and the quote, newline and backslash in the description are
        // escaped. No link is written; it is rebuilt on reading.
        assertEquals("{\"name\":\"N\",\"description\":\"say \\\"hi\\\"\\n\\\\o\",\"package\":\"com.x\","
                + "\"rating\":4.5,\"ratingCount\":10,\"isReady\":true}", json);
        App back = factory.createFromJSON(new JSONObject(json));
        assertEquals("say \"hi\"\n\\o", back.getDescription());
        assertNull(back.getIconURL());
        assertTrue(back.isReady());
        // With a package and no link, the link is built as a market URL from the package.
        assertEquals("market://details?id=com.x", back.getLink());

        App host = new SimpleApp(null, "Me", null, null, context.getPackageName(), null, 0, 0, false);
        // A zero rating, a zero count and a false isReady are omitted as well, leaving only name
        // and package.
        assertEquals("{\"name\":\"Me\",\"package\":\"" + context.getPackageName() + "\"}", host.toJson().toString());
        App noPackage = new SimpleApp(null, "L", null, null, null, "http://l.example/", 0, 0, true);
        List<App> listed = factory.getListApp(factory.toJson(Arrays.asList(host, app, noPackage)).toString());
        // Of the three apps, the one with the host's own package is dropped, leaving com.x and the
        // package-less L in their original order.
        assertEquals(2, listed.size());
        assertEquals("com.x", listed.get(0).getPackage());
        assertEquals("L", listed.get(1).getName());
    }

    @Test
    public void readerFindsMarkersAcrossBufferRefills() throws Exception {
        StringBuilder text = new StringBuilder();
        // 253 and 300 filler characters push "<MARK>" and "END" well into the input, so both
        // searches run past the reader's first buffered chunk.
        for (int i = 0; i < 253; i++) {
            text.append('x');
        }
        text.append("<MARK>value;");
        for (int i = 0; i < 300; i++) {
            text.append('y');
        }
        text.append("END!tail");
        StringBufferedReader reader = new StringBufferedReader(new BufferedReader(new StringReader(text.toString())));
        reader.putBufferAfter("<MARK>");
        assertEquals("value", reader.getSequenceUntil(';').toString());
        // The string delimiter returns exactly the 300 y's before "END" and consumes "END" itself,
        // which is why '!' is found next.
        assertEquals(300, reader.getSequenceUntil("END").length());
        reader.putBufferAfter('!');
        // A delimiter that never appears makes the reader return the rest of the input, "tail".
        assertEquals("tail", reader.getSequenceUntil("never").toString());
        reader.close();

        // A mismatching char that starts the sequence begins a new match.
        reader = new StringBufferedReader(new BufferedReader(new StringReader("xaab<</a>!")));
        reader.putBufferAfter("ab");
        // In "<</a>", the second '<' breaks the partial match of "</a>" but restarts it, so only
        // the first '<' is returned.
        assertEquals("<", reader.getSequenceUntil("</a>").toString());
        reader.close();
    }

    private static void drag(View v, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        // Two moves: the margin follows the finger, not the sum of the distances from the down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, (300 + toX) / 2, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void pullerQueuesAnimationsUntilLaidOutAndSnapsOnLift() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View layout = new View(activity);
        root.addView(layout, new FrameLayout.LayoutParams(400, 100));
        PullerController puller = new PullerController(activity, layout, layout,
                PullerController.Direction.LEFT, false, 0f);
        // Requested before setContentView, while the view has no size, so the hide waits for
        // layout and then moves the margin to minus the 400-pixel width.
        puller.startAnimation(false);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        assertEquals(-400, params.leftMargin);
        assertTrue(puller.isHidden());

        puller.startAnimation(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, params.leftMargin);
        drag(layout, 210);
        // A drag from x 300 to 210 pulls 90 pixels left, giving a margin of -90. After lifting, a
        // pull that short snaps back open to 0.
        assertEquals(-90, params.leftMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, params.leftMargin);
        drag(layout, 150);
        // A pull from 300 to 150 is 150 pixels, enough that lifting snaps the view fully hidden at
        // -400.
        assertEquals(-150, params.leftMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-400, params.leftMargin);
    }
}
