/*
 * Checks that the Random page, position 2, shows flags read fresh from the database. mark writes a
 * flag straight to the database, so the page's loaded list keeps the old value until it reloads.
 * Showing the page again, by leaving it through the dropdown and coming back, reloads it, and so
 * does a pull-down gesture.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the random page loads again when it is shown and when it is pulled down. */
@RunWith(RobolectricTestRunner.class)
public class RandomJobTest extends MainScreenCase {

    @Test
    public void randomPageReloadsWhenShownAndWhenPulled() throws Exception {
        MainActivity activity = launchAgain();
        // Writes only to the database; the list already shown still holds the old copy, which is
        // why the next line expects false.
        mark(5, true, false);
        assertFalse(favorite(list(activity, 2), 5));
        // Selecting item 1 and then item 2 leaves the Random page and shows it again, which
        // triggers the reload.
        select(activity, 1);
        select(activity, 2);
        ListView random = list(activity, 2);
        assertTrue(favorite(random, 5));
        assertEquals(8, random.getCount());

        mark(6, true, false);
        // All three events share down time t, and together they drag from y=10 to y=300 over 200
        // ms: a 290-pixel pull that starts the reload.
        long t = SystemClock.uptimeMillis();
        random.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        random.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
        random.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
        settle(activity);
        assertTrue(favorite(random, 6));
        assertEquals(8, random.getCount());
    }

    /** Whether the list's row of that message holds it as favorite. */
    private static boolean favorite(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            Message message = (Message) list.getItemAtPosition(i);
            if (message.id == id) {
                return message.favorite;
            }
        }
        // Fails loudly when the id is not listed, so a missing row cannot pass as not being a
        // favorite.
        throw new AssertionError("message " + id + " not listed");
    }
}
