/*
 * Background service started by the repeating alarm: it holds a partial wake lock so the CPU stays
 * on while a fresh controller posts the reminder notification, and releases the lock even when
 * that throws.
 */
package com.lornevio.lib.iexist;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmWakeLock");
        wl.acquire();

        try {
            new ControlleriExist(this).alarmFired();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wl.release();
        }
    }

}
