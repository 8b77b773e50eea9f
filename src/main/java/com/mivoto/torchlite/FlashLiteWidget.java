/*
 * A home-screen widget whose image starts BackgroundFlashLight through a PendingIntent with no
 * extras, so the service keeps its current isSosOn value. Each update flips the static lightFlag
 * and swaps the image between light_off and light_on. onEnabled and onDisabled reset the flag to
 * false.
 */
package com.mivoto.torchlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class FlashLiteWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        lightFlag = false;

    }

    @Override
    public void onDisabled(Context context) {
        lightFlag = false;

    }

    /**
     * Static, so one flag is shared by every widget id in the process and is false again whenever
     * the process starts fresh.
     */
    static boolean lightFlag;
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        Intent serviceIntent = new Intent(context, BackgroundFlashLight.class);
        // Request code 0 and flags 0 give every widget the same PendingIntent; each tap sends a
        // start to the service.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.flash_lite_widget);
        SharedPreferences sp = context.getSharedPreferences("TORCH_LITE" , Context.MODE_PRIVATE);
        // When false, light_off is shown and the flag becomes true; the next update shows light_on
        // and sets it back. With two ids in one onUpdate, the first gets light_off and the second
        // light_on.
        if(!lightFlag){
            if(sp != null){
                sp.edit().putBoolean("LIGHT",true);

            }
            views.setImageViewResource(R.id.widgetImage,R.mipmap.light_off);
            lightFlag = true;
        }else {

            if(sp != null){
                sp.edit().putBoolean("LIGHT",false);

            }
            views.setImageViewResource(R.id.widgetImage,R.mipmap.light_on);
            lightFlag = false;
        }

        views.setOnClickPendingIntent(R.id.widgetImage,pendingIntent);

        // Pushes the whole RemoteViews, replacing this widget's previous image and click target.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
