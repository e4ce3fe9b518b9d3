/*
 * Supplies the reminder notification, the permission dialog text and the repeat interval in
 * milliseconds.
 */
package com.lornevio.lib.iexist;

import android.app.Notification;
import android.content.Context;

public interface iExistDataSource {

    Notification getNotification(Context context);

    CharSequence getPermissionMessage(Context context);

    long getIntervalTime(Context context);

}
