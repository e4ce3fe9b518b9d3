/*
 * Robolectric tests for ControlleriExist, AlarmService and MPCiExistDataSource. init shows a
 * permission dialog; answering it positively schedules an alarm aimed at AlarmService, and running
 * that service posts a notification that opens MainActivity. Declining is remembered. Revoking
 * permission removes the alarm, and after that, running the service posts nothing. A separate test
 * builds notifications under different ringtone and vibrate preferences and checks the defaults
 * flags and the sound.
 */
package com.lornevio.lib.iexist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.iexist.MPCiExistDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 11 (iExist notifications) and the notification's sound and vibration rules. */
@RunWith(RobolectricTestRunner.class)
public class IExistTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs init; answers the dialog with the given button, or returns false when none showed. */
    private boolean initAndAnswer(int button) {
        // After the reset, getLatestAlertDialog returns only a dialog shown by this init, or null
        // when none was shown.
        ShadowAlertDialog.reset();
        ControlleriExist.init(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return false;
        }
        dialog.getButton(button).performClick();
        // Lets the work posted by the button's click handler run before the caller checks alarms.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private void fireAlarm() {
        // The service is created and its handler called directly on the test thread with an empty
        // intent.
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
    }

    @Test
    public void askedOnceAlarmScheduledAndNotificationOpensTheApp() {
        // Neutral answers the dialog but schedules nothing; the next init still shows the dialog.
        assertTrue(initAndAnswer(DialogInterface.BUTTON_NEUTRAL));
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(initAndAnswer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(false, initAndAnswer(DialogInterface.BUTTON_POSITIVE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        fireAlarm();
        Notification notification = notifications().getNotification(0);
        assertEquals(context.getString(R.string.iexist_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.iexist_text),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Revoking removes the alarm. cancelAll clears the earlier notification, so a size of 0
        // shows that firing again posted nothing.
        ControlleriExist.setPermission(context, false);
        assertNull(alarms().peekNextScheduledAlarm());
        manager().cancelAll();
        fireAlarm();
        assertEquals(0, notifications().size());
    }

    @Test
    public void dontAllowIsRememberedWithoutAlarm() {
        assertTrue(initAndAnswer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(false, initAndAnswer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(false, ControlleriExist.hasPermission(context));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    private Notification notificationWith(String ringtone, Boolean vibrate) {
        // The preferences are cleared first; a null argument leaves its key absent instead of
        // writing a value.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit().clear();
        if (ringtone != null) {
            prefs.putString(context.getString(R.string.pref_key_ringtone), ringtone);
        }
        if (vibrate != null) {
            prefs.putBoolean(context.getString(R.string.pref_key_vibrate), vibrate);
        }
        prefs.commit();
        return new MPCiExistDataSource().getNotification(context);
    }

    @Test
    public void soundAndVibrationFollowThePreferences() {
        Notification n = notificationWith(null, null);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);

        // An empty ringtone with vibrate off keeps only the default lights, and sets no sound.
        n = notificationWith("", false);
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
        assertNull(n.sound);

        // With a ringtone URI, DEFAULT_SOUND is dropped and the URI becomes the sound, while
        // vibration stays on.
        n = notificationWith("content://media/internal/audio/media/7", true);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        assertEquals("content://media/internal/audio/media/7", n.sound.toString());
    }
}
