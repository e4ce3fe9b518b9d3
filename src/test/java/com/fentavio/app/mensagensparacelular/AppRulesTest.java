/*
 * Checks two launch-time rules through the preferences exposed by MainScreenCase. The
 * application's onCreate starts UpdateDataService only when "key_app_last_update" is at least a
 * day old, and it then rewrites that timestamp. MainActivity shows the news dialog only when the
 * stored LAST_VERSION_KEY is lower than the running version, and it never lowers that stored
 * value.
 */
package com.fentavio.app.mensagensparacelular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.net.UpdateDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Date;

/** Rules: the daily update start, and the new-version check behind the launch dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest extends MainScreenCase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void applicationStartsTheUpdateServiceAtMostOnceADay() {
        MPCApplication application = (MPCApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(application);
        // the application was created for this test: first start ever
        assertEquals(UpdateDataService.class.getName(),
                shadow.getNextStartedService().getComponent().getClassName());
        long last = prefs().getLong("key_app_last_update", 0);
        // The stored timestamp must lie within one minute of now.
        assertTrue(Math.abs(new Date().getTime() - last) < 60_000);

        // A second onCreate on the same day starts no service and leaves the timestamp as it was.
        application.onCreate();
        assertNull(shadow.getNextStartedService());
        assertEquals(last, prefs().getLong("key_app_last_update", 0));

        // Backdating by exactly one day makes the next onCreate start the service again, so a
        // timestamp one day old already counts as due.
        prefs().edit().putLong("key_app_last_update", new Date().getTime() - DAY).commit();
        application.onCreate();
        assertNotNull(shadow.getNextStartedService());
    }

    @Test
    public void launchDialogsShowOnlyWhenTheStoredVersionIsOlder() throws Exception {
        // A stored 0 is older than the running version. The dialog shows and the key is raised to
        // 1.
        prefs().edit().putInt(MainActivity.LAST_VERSION_KEY, 0).commit();
        MainActivity older = launch();
        assertNotNull(older.getSupportFragmentManager().findFragmentByTag("NewsDialogFragment"));
        assertEquals(1, prefs().getInt(MainActivity.LAST_VERSION_KEY, -1));
        // The first activity is torn down before the relaunch.
        controller.pause().stop().destroy();

        // A stored 2 is newer, so no dialog shows and 2 stays stored instead of dropping to 1. The
        // dropdown still lists 5 entries.
        prefs().edit().putInt(MainActivity.LAST_VERSION_KEY, 2).commit();
        MainActivity newer = launch();
        assertNull(newer.getSupportFragmentManager().findFragmentByTag("NewsDialogFragment"));
        assertEquals(2, prefs().getInt(MainActivity.LAST_VERSION_KEY, -1));
        assertEquals(5, dropdown(newer).getCount());
    }
}
