/*
 * Checks how MainActivity handles a search intent. Before any search, page 0 shows only a hint. A
 * delivered search stores the query, switches the dropdown and the pager to position 0 labelled
 * with the query, lists the matching messages, and saves the query as a recent suggestion.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a search opens the search page on its results and is kept as a recent query. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends MainScreenCase {

    @Test
    public void searchIntentListsMatchesOnTheSearchPageAndKeepsTheQuery() throws Exception {
        MainActivity activity = launchAgain();
        select(activity, 1);
        assertEquals("Tap the magnifier to search messages.",
                ((TextView) page(activity, 0)).getText().toString());

        // newIntent delivers the search to the activity that is already running, as the search UI
        // does.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "friend"));
        settle(activity);

        assertEquals("friend", prefs().getString("LAST_SEARCH_KEY", null));
        assertEquals(0, dropdown(activity).getSelectedItemPosition());
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals("friend", dropdown(activity).getItemAtPosition(0).toString());
        // texts ends every item with a newline, so the expected string lists exactly two matches.
        assertEquals("Our friendship is one of the best gifts life has given me.\n"
                + "A true friend stays when everyone else leaves. Thank you for being that friend!\n",
                texts(list(activity, 0)));
        // Waits because the suggestion save runs on another thread.
        assertEquals("friend", recentQueries(true));
    }
}
