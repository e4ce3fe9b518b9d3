/*
 * Checks that the action-bar dropdown and the page pager follow each other in both directions.
 * Each switch logs exactly one category-view event to both analytics libraries. A category page
 * lists its messages with a status colour per row. Positions in getCategories(true) match dropdown
 * positions and pager pages, so index 3 is the friendship category and index 4 the love category.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MPMetrics;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Job 2: the dropdown and the pager stay on the same category; rows show status colours. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest extends MainScreenCase {

    /** The categories of the viewCategory events each analytics stand-in has recorded. */
    private static String viewed(MainActivity activity) throws Exception {
        // Builds one comparable string, for example "GA Category 7, Mixpanel 7" after one view of
        // category 7. Google Analytics labels come first, then Mixpanel category ids, each in the
        // order recorded.
        StringBuilder b = new StringBuilder("GA");
        for (Map<String, String> hit : EasyTracker.getInstance(activity).getSentHits()) {
            if ("viewCategory".equals(hit.get("&ea"))) {
                b.append(' ').append(hit.get("&el"));
            }
        }
        b.append(", Mixpanel");
        for (JSONObject properties : AnalyticsEventsTest.mixpanel("ViewCategory")) {
            b.append(' ').append(properties.getLong("Category"));
        }
        return b.toString();
    }

    @Test
    public void dropdownAndPagerFollowEachOtherAndRowsShowTheirStatus() throws Exception {
        MainActivity activity = launchAgain();
        // Love (4): message 5 favorite and used, 6 used, 7 neither, 10 still new
        mark(5, true, true);
        mark(6, false, true);
        // Clears the Google Analytics hits and flushes Mixpanel, so viewed reports only the views
        // caused by the switches below.
        EasyTracker.getInstance(activity).getSentHits().clear();
        MPMetrics.getInstance(activity, activity.getString(R.string.analytics_token)).flushAll();
        long friendshipId = DbAdapter.getInstance(activity).getCategories(true)[3].id;
        long loveId = DbAdapter.getInstance(activity).getCategories(true)[4].id;

        // Choosing in the dropdown moves the pager to the same page.
        select(activity, 3);
        assertEquals("GA Category " + friendshipId + ", Mixpanel " + friendshipId, viewed(activity));
        assertEquals(3, pager(activity).getCurrentItem());
        assertEquals("Thank you for every talk, every piece of advice and every laugh.\n"
                + "Our friendship is one of the best gifts life has given me.\n"
                + "Happy birthday! May your new year be full of joy, health and good laughs.\n"
                + "A true friend stays when everyone else leaves. Thank you for being that friend!\n",
                texts(list(activity, 3)));

        // Moving the pager moves the dropdown. Events accumulate: the friendship view first, then
        // the love view.
        pager(activity).setCurrentItem(4);
        settle(activity);
        assertEquals(4, dropdown(activity).getSelectedItemPosition());
        assertEquals("GA Category " + friendshipId + " Category " + loveId + ", Mixpanel " + friendshipId
                + " " + loveId,
                viewed(activity));
        ListView love = list(activity, 4);
        assertEquals("With you, even grey days are full of color.\n"
                + "Every minute by your side is worth more than any treasure.\n"
                + "Just stopping by to say I miss you.\n"
                + "You are the best part of my day. I love you!\n", texts(love));
        // Expected colour per row, top to bottom. Only message 5 is favorite, and it is also used.
        // The favorite colour therefore shows that favorite outranks used, as
        // statusColourIsFavoriteThenUsedThenNewThenNone asserts.
        int[] colours = {R.color.status_new, R.color.status_none, R.color.status_used,
                R.color.status_favorite};
        for (int row = 0; row < colours.length; row++) {
            ColorDrawable status = (ColorDrawable) love.getChildAt(row).findViewById(R.id.status)
                    .getBackground();
            // Compares resolved colour values, not resource ids.
            assertEquals("row " + row, activity.getColor(colours[row]), status.getColor());
        }
    }
}
