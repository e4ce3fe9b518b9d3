/*
 * Checks the options menu of MainActivity under Robolectric. The test fills a MenuBuilder through
 * onCreateOptionsMenu, then passes each item to onMenuItemSelected as the options panel would.
 * News and About open dialog fragments, which are looked up by tag after settle has run the main
 * looper. More apps and Settings start activities, whose intents are read from the shadow's queue.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.fentavio.app.mensagensparacelular.activity.AppsListingActivity;
import com.fentavio.app.mensagensparacelular.activity.Configuracoes;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: the options menu's News, About, More apps and Settings items. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest extends MainScreenCase {

    @Test
    public void menuItemsOpenNewsAboutMoreAppsAndSettings() throws Exception {
        // launchAgain stores the installed version first, so no first-launch dialog opens; the
        // null check below then shows that the News item, not the launch, adds the news fragment.
        MainActivity activity = launchAgain();
        MenuBuilder menu = new MenuBuilder(activity);
        // The call must return true and must fill the menu, so that findItem can resolve the R.id
        // items below.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NewsDialogFragment"));

        // Both items are selected before a single settle, because the dialog fragments are only
        // added when their transactions run on the main looper.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.news));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.sobre));
        settle(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NewsDialogFragment"));
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SobreDialogFragment");
        // The About dialog is an AlertDialog, so its shadow exposes the title and the custom view,
        // which here is a TextView.
        ShadowAlertDialog dialog = shadowOf((AlertDialog) about.getDialog());
        assertEquals("About Mensagens para Celular", dialog.getTitle().toString());
        assertTrue(((TextView) dialog.getView()).getText().toString()
                .startsWith("Version: 1.0\n\nReady messages to send"));

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.outros_apps));
        // getNextStartedActivity removes the oldest unread intent, so each assertion reads the
        // intent from the item selected just before it.
        assertEquals(AppsListingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.config));
        assertEquals(Configuracoes.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
