/*
 * Handles refresh-button taps on the IntentService worker thread by rebuilding the tapped widget
 * through MensagensAppWidgetProvider.onUpdateWork.
 */
package com.fentavio.app.mensagensparacelular.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class WidgetUpdaterService extends IntentService{

    public WidgetUpdaterService() {
        super("WidgetUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 marks an intent without a widget id; such intents are ignored.
        final int appWidgetId = intent.getIntExtra("WidgetId", -1);
        if(appWidgetId != -1){
            final Context context = getBaseContext();
            MensagensAppWidgetProvider.onUpdateWork(context, AppWidgetManager.getInstance(context), appWidgetId);
        }
    }

}
