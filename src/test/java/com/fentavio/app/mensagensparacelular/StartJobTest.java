/*
 * Checks a first launch and a relaunch of MainActivity, using the launch, dropdown and list
 * helpers of MainScreenCase. The first launch must leave the news dialog fragment in place and
 * have removed the updating dialog fragment. It must also have shown a ProgressDialog with the
 * updating text at some point. After the first activity is destroyed through the shared
 * controller, the second launch must show neither dialog but the same five dropdown entries and
 * eight random messages.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentManager;
import android.widget.Spinner;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the first launch builds the database behind its dialogs; the next one goes straight in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends MainScreenCase {

    @Test
    public void firstLaunchBuildsTheDatabaseBehindItsDialogsAndTheNextSkipsThem() throws Exception {
        MainActivity first = launch();

        FragmentManager fm = first.getSupportFragmentManager();
        assertNotNull(fm.findFragmentByTag("NewsDialogFragment"));
        // the updating dialog showed while the database was built, and went once it was loaded
        assertNull(fm.findFragmentByTag("AppUpdatingDialogFragment"));
        // The updating dialog is already gone, so its appearance is proved from Robolectric's
        // record of every dialog shown during the test. Dialogs are matched by type and message,
        // and |= keeps the flag true once any one matches.
        boolean updatingShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            updatingShown |= dialog instanceof ProgressDialog && "Updating the messages…"
                    .equals(((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
        }
        assertTrue(updatingShown);

        Spinner dropdown = dropdown(first);
        String items = "";
        for (int i = 0; i < dropdown.getCount(); i++) {
            items += dropdown.getItemAtPosition(i) + ";";
        }
        // Three pseudo entries come before the two loaded categories, and index 2, Random, is the
        // one selected on start.
        assertEquals("Search;Favorites;Random;Friendship;Love;", items);
        assertEquals(2, dropdown.getSelectedItemPosition());
        // the random page lists the eight English messages of the shipped assets
        String random = texts(list(first, 2));
        assertEquals(8, random.split("\n").length);
        assertTrue(random.contains("With you, even grey days are full of color."));

        // The first activity goes through the full lifecycle before the relaunch. The second
        // launch therefore sees only what the first one stored.
        controller.pause().stop().destroy();
        MainActivity second = launch();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("NewsDialogFragment"));
        assertNull(second.getSupportFragmentManager().findFragmentByTag("AppUpdatingDialogFragment"));
        assertEquals(5, dropdown(second).getCount());
        assertEquals(8, list(second, 2).getCount());
    }
}
