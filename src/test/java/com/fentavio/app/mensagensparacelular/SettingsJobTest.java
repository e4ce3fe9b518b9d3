/*
 * Checks the Configuracoes settings screen by tapping its rows by index: 0 language, 1 clear
 * history, 2 notifications, 3 vibrate and 4 sound. The language test also delivers the restart
 * intent to a running MainActivity and rebuilds the activity from the intent it starts.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.SearchRecentSuggestions;
import android.widget.ListView;

import com.fentavio.app.mensagensparacelular.activity.Configuracoes;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.search.MPCSuggestionProvider;
import com.lornevio.lib.iexist.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the settings screen (rows: language, clear history, notifications, vibrate, sound). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends MainScreenCase {

    /**
     * setup runs the lifecycle up to resume, so the preference list is filled before tap uses it.
     */
    private static Configuracoes open() {
        return Robolectric.buildActivity(Configuracoes.class).setup().get();
    }

    /** Taps a row of the settings list, as the user does. */
    private static void tap(Configuracoes settings, int row) throws InterruptedException {
        ListView list = settings.getListView();
        // A null view is passed because the list's click handling only needs the position and id
        // here.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Idle.settle();
    }

    @Test
    public void choosingTheOtherLanguageRestartsTheMainScreen() throws Exception {
        // Only sets controller to a running MainActivity, which later receives the restart intent.
        launchAgain();
        Configuracoes settings = open();
        tap(settings, 0);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1); // English, the language in use: nothing happens
        Idle.settle();
        assertNull(shadowOf(settings).getNextStartedActivity());

        tap(settings, 0);
        choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0); // Português
        Idle.settle();
        // Choosing Português stores the language and restarts MainActivity with CLEAR_TOP.
        assertEquals("pt", prefs().getString(LanguageApplication.LANG_KEY, null));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        MainActivity main = controller.get();
        // On the restart intent the running activity finishes itself and starts a new MainActivity
        // without CLEAR_TOP, so the new one is created under the stored language.
        controller.newIntent(restart);
        assertTrue(main.isFinishing());
        Intent fresh = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(0, fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The old activity is taken through its lifecycle to destroy before controller is replaced
        // by one built from the new intent.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, fresh).setup();
        settle(controller.get());
        // Item 1 reads in Portuguese, which shows the stored language took effect.
        assertEquals("Favoritas", dropdown(controller.get()).getItemAtPosition(1).toString());
    }

    @Test
    public void clearHistoryNotificationsAndRingtoneSummary() throws Exception {
        // Seeds a query through the provider's own authority and mode; recentQueries(true) then
        // polls until it can be read.
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), MPCSuggestionProvider.AUTHORITY,
                MPCSuggestionProvider.MODE).saveRecentQuery("love", null);
        assertEquals("love", recentQueries(true));
        Configuracoes settings = open();
        tap(settings, 1);
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        // One read, without polling, is enough to confirm that clear history emptied the
        // suggestions.
        assertEquals("", recentQueries(false));

        Preference vibrate = settings.findPreference("pref_key_vibrate");
        Preference ringtone = settings.findPreference("pref_key_ringtone");
        // Vibrate and sound stay disabled until notifications are turned on.
        assertFalse(vibrate.isEnabled() || ringtone.isEnabled());
        // The shadow is taken before the tap, so that the alarm scheduled by the tap can be read
        // from it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        tap(settings, 2);
        assertTrue(prefs().getBoolean("com.lornevio.lib.iexist.PERMISSION_NOTIFICATION", false));
        assertTrue(vibrate.isEnabled() && ringtone.isEnabled());
        // The scheduled PendingIntent must target AlarmService.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());

        assertEquals("Default sound", ringtone.getSummary());
        tap(settings, 4);
        Intent picker = shadowOf(settings).getNextStartedActivity();
        // A picker result of RESULT_OK with a null URI means silence, so the summary changes from
        // the default sound to Silent.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertEquals("Silent", ringtone.getSummary());

        // A second tap on row 2 turns notifications off, disables vibrate again and cancels the
        // alarm.
        tap(settings, 2);
        assertFalse(prefs().getBoolean("com.lornevio.lib.iexist.PERMISSION_NOTIFICATION", true));
        assertFalse(vibrate.isEnabled());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
