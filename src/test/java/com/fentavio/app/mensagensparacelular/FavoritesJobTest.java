/*
 * Checks the favorites page, page 1. It shows its empty view, with its text, until a message is
 * favorited through a row's popup, and it drops a message once it is unfavorited on a category
 * page. Each test taps a row to open the QuickAction popup, takes the latest popup window's
 * content view and clicks its first entry, which toggles the favorite.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the favorites page shows its empty view until a message is marked favorite. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest extends MainScreenCase {

    @Test
    public void favoritesPageIsEmptyUntilAMessageIsMarkedFromItsPopup() throws Exception {
        MainActivity activity = launchAgain();
        View favorites = page(activity, 1);
        // The empty view is looked up once and checked again after the favoriting.
        ViewGroup empty = favorites.findViewById(R.id.layout_mensagens_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("You have no favorite messages yet.",
                ((TextView) empty.getChildAt(0)).getText().toString());

        ListView random = list(activity, 2);
        Object message = random.getItemAtPosition(0);
        // A row click opens the popup. Its content view holds one entry per action in the order
        // added, and entry 0 is the favorite toggle.
        random.performItemClick(random.getChildAt(0), 0, random.getItemIdAtPosition(0));
        ViewGroup popup = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView();
        assertEquals("Add to favorites", ((TextView) popup.getChildAt(0)).getText().toString());
        // The click closes the popup and reports position 0 to the listener.
        popup.getChildAt(0).performClick();

        select(activity, 1);
        ListView list = list(activity, 1);
        // The empty view becomes INVISIBLE, not GONE, and the list VISIBLE.
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // texts ends every item with a newline, so one favorite reads as its text plus "\n".
        assertEquals(message + "\n", texts(list));
    }

    @Test
    public void unmarkingOnACategoryPageTakesTheMessageOffTheFavoritesPage() throws Exception {
        // Message 10 is favorited before launch. It is row 0 of the love page, whose entry 0 then
        // removes it.
        mark(10, true, false);
        MainActivity activity = launchAgain();
        assertEquals("With you, even grey days are full of color.\n", texts(list(activity, 1)));

        select(activity, 4);
        ListView love = list(activity, 4);
        love.performItemClick(love.getChildAt(0), 0, love.getItemIdAtPosition(0));
        ViewGroup popup = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView();
        popup.getChildAt(0).performClick();

        select(activity, 1);
        // An empty string means the favorites list has no items.
        assertEquals("", texts(list(activity, 1)));
    }
}
