/*
 * Base data source that builds the reminder notification from values supplied by subclasses;
 * getNotification is final, so subclasses control only the icon, title, text, extras, vibration,
 * ringtone and target activity. Tapping the notification opens that activity and dismisses the
 * notification.
 */
package com.lornevio.lib.iexist;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public abstract class SimpleiExistDataSource implements iExistDataSource {

    @Override
    public final Notification getNotification(Context context) {
        NotificationCompat.Builder builder = this.createBuilder(context, this.getIconResource(),
                this.getTitle(context), this.getText(context), this.getExtras(context),
                this.getVibrate(context), this.getRingtonePreference(context),
                this.getSendToClass());

        return builder.build();
    }

    protected abstract int getIconResource();

    protected abstract String getTitle(Context context);

    protected abstract String getText(Context context);

    protected abstract Bundle getExtras(Context context);

    protected abstract boolean getVibrate(Context context);

    protected abstract String getRingtonePreference(Context context);

    protected abstract Class<?> getSendToClass();

    private NotificationCompat.Builder createBuilder(Context context, int iconResource,
            String title, String text, Bundle extras, boolean vibrate, String strRingtonePreference,
            Class<?> sendTo) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconResource)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, sendTo);
        // Clear-top with single-top brings an existing instance of the target activity forward
        // instead of stacking a new copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (extras != null) {
            resultIntent.putExtras(extras);
        }

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras each time, so an older notification opens with the newest extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1,  resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        // Lights are always on; vibration is added only on request.
        int defaults = Notification.DEFAULT_LIGHTS;

        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // A null preference adds the default sound, a non-empty one is parsed as a sound URI, and
        // a zero-length one sets neither, leaving the notification without sound.
        if (strRingtonePreference == null) {
            defaults |= Notification.DEFAULT_SOUND;
        } else if (strRingtonePreference.length() > 0) {
            builder.setSound(Uri.parse(strRingtonePreference));
        }

        builder.setDefaults(defaults);

        builder.setAutoCancel(true);

        return builder;
    }

}
