/*
 * Fills each home-screen widget with a random message from the database, shown with its category
 * name, or with an error string if none could be read. The same static routine serves the system's
 * periodic update and the widget's refresh button. The refresh button starts WidgetUpdaterService
 * with the widget id, and the service calls back into onUpdateWork. Tapping the text hands the
 * plain message to SMS or a share chooser.
 */
package com.fentavio.app.mensagensparacelular.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.activity.MainActivity;
import com.fentavio.app.mensagensparacelular.persistence.DbAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;

public class MensagensAppWidgetProvider extends AppWidgetProvider{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            onUpdateWork(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    /**
     * Static so WidgetUpdaterService can rebuild one widget without a provider instance. Each call
     * builds a full RemoteViews and replaces the widget's layout.
     */
    public static void onUpdateWork(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId){

        final DbAdapter db = DbAdapter.getInstance(context).open();

        Message msg = null;
        // Any exception leaves msg null, so every later text falls back to the error string. The
        // finally block closes the adapter on both paths.
        try{
            msg = db.getRandomMessage();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            db.close();
        }

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.icon_widget, pendingIntent);

        String err = context.getString(R.string.erro);

        // Devices without telephony share the text through a chooser instead of SMS
        Intent msgIntent;
        final boolean hasPhone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if(!hasPhone){
            Intent generalIntent = new Intent(Intent.ACTION_SEND);
            generalIntent.setType("text/plain");
            generalIntent.putExtra(Intent.EXTRA_TEXT, (msg != null) ? msg.toString() : err);

            msgIntent = Intent.createChooser(generalIntent, context.getString(R.string.selecionar_midia));
        }
        else{
            msgIntent = new Intent(Intent.ACTION_VIEW);
            msgIntent.setType("vnd.android-dir/mms-sms");
            msgIntent.putExtra("sms_body", (msg != null) ? msg.toString() : err);
        }

        // With category "Amor" and text "Oi", the widget shows "Amor - Oi". The shared SMS or
        // chooser text stays just "Oi".
        String mensagem = (msg != null) ? msg.getCategoryName()+" - "+msg.toString() : err;

        // Long texts go to the smaller text view
        if(mensagem.length() > 135){
            // Using appWidgetId as request code keeps each widget's PendingIntent separate.
            // FLAG_UPDATE_CURRENT replaces the stored extras so a tap sends the text now shown
            // rather than an earlier one.
            updateViews.setOnClickPendingIntent(R.id.text_appwidget_small,
                    PendingIntent.getActivity(context, appWidgetId, msgIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews.setTextViewText(R.id.text_appwidget_small, "      "+mensagem);
            updateViews.setViewVisibility(R.id.text_appwidget_small, View.VISIBLE);
            updateViews.setViewVisibility(R.id.text_appwidget, View.GONE);
        }
        else{
            updateViews.setOnClickPendingIntent(R.id.text_appwidget,
                    PendingIntent.getActivity(context, appWidgetId, msgIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews.setTextViewText(R.id.text_appwidget, "      "+mensagem);
            updateViews.setViewVisibility(R.id.text_appwidget, View.VISIBLE);
            updateViews.setViewVisibility(R.id.text_appwidget_small, View.GONE);
        }

        final Intent refreshIntent = new Intent(context, WidgetUpdaterService.class);
        // "WidgetId" must match the key WidgetUpdaterService reads. The request code keeps each
        // widget's refresh intent distinct, since extras alone do not distinguish PendingIntents.
        refreshIntent.putExtra("WidgetId", appWidgetId);
        updateViews.setOnClickPendingIntent(R.id.bt_refresh,
                PendingIntent.getService(context, appWidgetId, refreshIntent, 0));

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

}
