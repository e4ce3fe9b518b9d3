/*
 * Schedules a repeating reminder and posts its notification once the user has agreed to receive
 * it. The static entry points share one cached controller whose context is replaced on each call,
 * while the user's answer lives in the default shared preferences under PERMISSION_KEY.
 * Notification content and interval come from an iExistDataSource class named in the manifest
 * meta-data. init asks on first use through a dialog, setPermission toggles the alarm, and
 * AlarmManager later starts AlarmService, which calls alarmFired.
 */
package com.lornevio.lib.iexist;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.security.InvalidParameterException;
import java.util.Calendar;

public class ControlleriExist {

    private static ControlleriExist instance;

    private Context mContext;
    private iExistDataSource miExistDataSource;

    private static final String PERMISSION_KEY = "com.lornevio.lib.iexist.PERMISSION_NOTIFICATION";
    private static final String META_DATA_NAME = "com.lornevio.lib.iexist.DATA_SOURCE";

    public static void init(Context context) {
        ControlleriExist iExist = ControlleriExist.getInstance(context);
        // When the dialog is shown, scheduling is left to its positive button; otherwise the alarm
        // is rescheduled on each init if permission was granted.
        if (!iExist.askPermissionIfNeeded() && iExist.hasPermission()) {
            iExist.programAlarm();
        }
    }

    public static void setPermission(Context context, boolean hasPermission) {
        ControlleriExist iExist = ControlleriExist.getInstance(context);
        // Acts only on a change, so repeating the current answer neither rewrites preferences nor
        // reschedules.
        if (hasPermission != iExist.hasPermission()) {
            iExist.savePermision(hasPermission);
            if (hasPermission) {
                iExist.programAlarm();
            } else {
                iExist.cancelAlarm();
            }
        }
    }

    public static boolean hasPermission(Context context) {
        return ControlleriExist.getInstance(context).hasPermission();
    }

    /**
     * The context is swapped in on every call so the cached controller shows dialogs and reads
     * preferences through the latest caller's context.
     */
    private static ControlleriExist getInstance(Context context) {
        if (instance == null) {
            instance = new ControlleriExist(context);
        } else {
            instance.mContext = context;
        }
        return instance;
    }

    ControlleriExist(Context context) {
        this.mContext = context;
    }

    void programAlarm() {

        // Cancelling first means repeated calls leave a single scheduled alarm.
        this.cancelAlarm();

        if (this.hasPermission()) {

            long intervalTime = getIntervalTime();

            Calendar cal = Calendar.getInstance();
            // First trigger is tomorrow at hour 19, keeping the current minute and second, then
            // pushed one more interval ahead.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 19);

            // Calendar.add takes an int, so add the interval in int-sized chunks
            long intervalTemp = intervalTime;
            // Example: an interval of 3,000,000,000 ms adds 2,147,483,647 and then 852,516,353; an
            // interval of 0 adds 0 once.
            do {
                int interval;
                if (intervalTemp > Integer.MAX_VALUE) {
                    interval = Integer.MAX_VALUE;
                } else {
                    interval = (int) intervalTemp;
                }
                cal.add(Calendar.MILLISECOND, interval);
                // remove from counter.
                intervalTemp -= interval;
            } while (intervalTemp > 0);

            PendingIntent pendingIntent = getPendingIntent();

            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Inexact repeating lets the system batch deliveries; RTC_WAKEUP wakes the device at
            // the wall-clock time.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), intervalTime,
                    pendingIntent);
        }

    }

    void alarmFired() {
        // Checked again on firing since the answer may have changed after scheduling; the fixed id
        // 0 makes each reminder replace the previous one.
        if (hasPermission()) {
            ((NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(0, this.getDataSource().getNotification(mContext));
        }
    }

    private iExistDataSource getDataSource() {
        if (miExistDataSource == null) {
            try {
                Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // The manifest entry must hold a fully qualified class name with a public
                // no-argument constructor; the instance is cached for later calls.
                String packageToCreate = metaData == null ? null : metaData.getString(ControlleriExist.META_DATA_NAME);
                if(packageToCreate==null){
                    throw new PackageManager.NameNotFoundException("You must declare a meta-data in AndroidManifest with name \"com.lornevio.lib.iexist.DATA_SOURCE\".");
                }
                miExistDataSource = (iExistDataSource) Class.forName(packageToCreate).newInstance();

            } catch (PackageManager.NameNotFoundException e) {
                encapsulateException(e);
            } catch (InstantiationException e) {
                encapsulateException(e);
            } catch (IllegalAccessException e) {
                encapsulateException(e);
            } catch (ClassNotFoundException e) {
                encapsulateException(e);
            }
        }
        return miExistDataSource;
    }

    /**
     * Turns any lookup or reflection failure into an unchecked InvalidParameterException with the
     * original as cause, so callers need no checked handling.
     */
    private void encapsulateException(Exception e) {
        InvalidParameterException exception = new InvalidParameterException(
                "There is something wrong with your iExistDataSource.");
        exception.initCause(e);
        throw exception;
    }

    private boolean hasPermission() {
        // Defaults to false, so no notification is posted before the user answers.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PERMISSION_KEY,
                false);
    }

    private boolean askPermissionIfNeeded() {
        // Keyed on whether the preference exists at all, so "ask me later" and dismissing the
        // dialog, which save nothing, bring the dialog back on the next init.
        boolean needAsk = !everAnsweredPermission();
        if (needAsk) {
            iExistDataSource ds = this.getDataSource();
            new AlertDialog.Builder(mContext).setMessage(ds.getPermissionMessage(mContext))
                    .setNegativeButton(R.string.dont_allow, onClickListener)
                    .setNeutralButton(R.string.askme_later, onClickListener)
                    .setPositiveButton(R.string.allow, onClickListener).setCancelable(true).create()
                    .show();
        }
        return needAsk;
    }

    private boolean everAnsweredPermission() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).contains(PERMISSION_KEY);
    }

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Negative stores false and cancels; positive stores true and schedules; neutral and
            // any other value store nothing.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    savePermision(false);
                    cancelAlarm();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    savePermision(true);
                    programAlarm();
                    break;
                default:
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void savePermision(boolean permission) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(PERMISSION_KEY, permission);
        // apply writes asynchronously on Gingerbread and later; commit is the synchronous
        // fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(this.getPendingIntent());
    }

    /**
     * Building the same explicit service intent with the same request code yields a matching
     * PendingIntent, which is what lets cancelAlarm remove the alarm programAlarm set.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mContext, AlarmService.class);
        return PendingIntent.getService(mContext, 12345, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long getIntervalTime() {
        return this.getDataSource().getIntervalTime(mContext);
    }
}
