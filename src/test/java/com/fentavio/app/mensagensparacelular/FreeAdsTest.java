/*
 * Checks ads in the free build. The banner is visible on launch. Returning RESULT_OK from a share
 * shows an interstitial closed by its "Fechar" button. After that, RemoveAdsDialogFragment is
 * shown, and its positive button opens the Plus store page.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.dialogs.RemoveAdsDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: ads in the free build. */
@RunWith(RobolectricTestRunner.class)
public class FreeAdsTest {

    @Before
    public void setUp() {
        // Unlike AnalyticsEventsTest, telephony(true) is set inside the test, after reset.
        ShareScreen.reset();
    }

    @Test
    public void bannerShowsAndAnInterstitialAfterAShareOffersThePlusStorePage() throws Exception {
        ShareScreen.telephony(true);
        MainActivity activity = ShareScreen.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_admob).getVisibility());

        // Popup entry 4 of row 0 on page 2 starts the share activity.
        ShareScreen.tap(ShareScreen.list(activity, 2), 0).getChildAt(4).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent share = shadow.getNextStartedActivity();
        // Feeding RESULT_OK back for the share intent is what brings up the interstitial.
        shadow.receiveResult(share, Activity.RESULT_OK, null);

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The close button is the first Button found depth-first in the ad's decor view.
        Button close = Idle.find(ad.getWindow().getDecorView(), Button.class);
        assertEquals("Fechar", close.getText().toString());
        close.performClick();
        Idle.settle();
        assertFalse(ad.isShowing());

        DialogFragment removeAds = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RemoveAdsDialogFragment.TAG);
        assertNotNull(removeAds);
        ((AlertDialog) removeAds.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.settle();
        // Only the prefix is checked. The URI must carry a referrer parameter, but any referrer
        // value passes.
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith(
                "market://details?id=com.fentavio.app.mensagensparacelularplus&referrer="));
    }
}
