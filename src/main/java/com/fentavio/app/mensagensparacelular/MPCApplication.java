/*
 * Application entry point that first applies the saved language through its parent class, then
 * records whether the package is a plus build, and starts UpdateDataService when at least a day
 * has passed since the last recorded start.
 */
package com.fentavio.app.mensagensparacelular;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fentavio.app.mensagensparacelular.net.UpdateDataService;

import java.util.Date;

public class MPCApplication extends LanguageApplication {

    private final static String KEY_LAST_UPDATE = "key_app_last_update";
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private final static long RATE_UPDATE = 1000 * 60 * 60 * 24;

    @Override
    public void onCreate() {
        super.onCreate();
        VersionManager.configureVersionManager(this);

        // Start the update service at most once every RATE_UPDATE
        if (shouldRequestUpdate()) {
            // We can perform the update
            startService(new Intent(this, UpdateDataService.class));
        }

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private boolean shouldRequestUpdate() {
        // 24 hour
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        long now = new Date().getTime();
        long lastUpdate = pref.getLong(KEY_LAST_UPDATE, 0);
        // On first launch the stored value defaults to 0, so the gap is always large enough; a
        // clock set earlier than the stored time gives a negative gap and no update until it
        // passes that time again.
        if (now - lastUpdate >= RATE_UPDATE) {
            // We can update;
            SharedPreferences.Editor prefEditor = pref.edit().putLong(KEY_LAST_UPDATE, now);
            // The new timestamp is saved before the service starts, so the next start waits a full
            // day whatever the update's outcome; apply writes asynchronously where available,
            // commit otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                prefEditor.apply();
            } else {
                prefEditor.commit();
            }
            return true;
        } else {
            return false;
        }
    }

}
