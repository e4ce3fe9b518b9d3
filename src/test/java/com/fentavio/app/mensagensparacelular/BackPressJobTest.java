/*
 * Drives repeated back presses, each from a freshly relaunched MainActivity. backPressed records
 * how many dialogs had been shown, so a later check can tell whether a new one appeared. While
 * online, the three prompts come in a fixed order. Answering one with its negative button stores
 * its preference key and finishes the activity, so the next back press moves on to the next
 * prompt. After the prompts comes the rating dialog. Once all are answered, or with no active
 * network, back press finishes the activity without any dialog.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.dialogs.AvaliationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: leaving online prompts rate, Plus, form and the rating dialog, each until "never". */
@RunWith(RobolectricTestRunner.class)
public class BackPressJobTest extends MainScreenCase {

    @Test
    public void backPressPromptsInOrderUntilEachIsAnswered() throws Exception {
        // Each prompt's expected title and the preference key its negative answer must set, in the
        // order they appear.
        String[][] prompts = {
                {"Rate this app", "rated_key"},
                {"Check out the Plus version", "plus_key"},
                {"Survey", "form_key"}};
        for (String[] prompt : prompts) {
            MainActivity activity = backPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(prompt[0], shadowOf(dialog).getTitle().toString());
            assertFalse(activity.isFinishing());
            // The negative button is the "never" answer. Its key must then be true and the
            // activity finishing.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Idle.settle();
            assertTrue(prompt[1], prefs().getBoolean(prompt[1], false));
            assertTrue(activity.isFinishing());
        }

        MainActivity activity = backPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof AvaliationDialog);
        // Choosing radio3 answers the rating dialog and stores "Avaliation:NewDesign1".
        rating.findViewById(R.id.radio3).performClick();
        Idle.settle();
        assertTrue(prefs().getBoolean("Avaliation:NewDesign1", false));
        assertTrue(activity.isFinishing());

        // all answered: straight out
        activity = backPressed();
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());

        // offline: straight out, even with nothing answered
        prefs().edit().clear().commit();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Null active network info reads as offline, as in WebUtils.isOnline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = backPressed();
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());
    }

    /**
     * Set by backPressed to the number of dialogs shown before onBackPressed. An unchanged count
     * means no dialog appeared.
     */
    private int dialogsBefore;

    private MainActivity backPressed() throws InterruptedException {
        MainActivity activity = launchAgain();
        dialogsBefore = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        return activity;
    }
}
