/*
 * Builds home-screen widgets by sending the work to AudioProxyService2. For each widget id it gets
 * in an update, it starts the service with the action "build" and the id in the "appWidgetId"
 * extra. When the last widget instance is removed, it stops the service. onReceive sets up
 * LogSender first, then sends any action containing "APPWIDGET_UPDATE" through onUpdate as a
 * single id before handing the intent to the superclass.
 */
package com.belmenix.audio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.belmenix.audio.AudioProxyService2;
import com.lanrario.LogSender;
import com.lanrario.Logger2;

public class BaseWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if( null != appWidgetIds && appWidgetIds.length > 0 ) {
            for ( int i = 0;  i < appWidgetIds.length; i++ ) {
                Logger2.debug("@ WidgetProvider", "onUpdate called for widgetId : " + appWidgetIds[i]);
                // This is a return, not a continue: an invalid id stops the loop, so later ids are
                // not built and super.onUpdate is skipped.
                if ( appWidgetIds[i] == AppWidgetManager.INVALID_APPWIDGET_ID )
                    return;
                {
                    // ask the service to build this widget
                    Intent serviceIntent = new Intent(context, AudioProxyService2.class);
                    serviceIntent.setAction("build");
                    serviceIntent.putExtra("appWidgetId", appWidgetIds[i]);
                    context.startService(serviceIntent);
                }
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if ( null != appWidgetIds) {
            for ( int i = 0;  i < appWidgetIds.length; i++ ) {
                Logger2.debug("@ WidgetProvider", "onDeleted called for widgetId : " + appWidgetIds[i]);
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last instance of this provider is removed, so the service is
        // not left running with no widget to serve.
        context.stopService(new Intent(context,AudioProxyService2.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogSender.getInstance().init(context);
        Logger2.debug("@ WidgetProvider", "onReceive = " + intent.getAction());
        if (null != context) {
            if (intent.getAction().contains("APPWIDGET_UPDATE")) {
                // When the extra is missing, the id defaults to 0, which equals
                // AppWidgetManager.INVALID_APPWIDGET_ID, so onUpdate returns without starting the
                // service.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                onUpdate(context, AppWidgetManager.getInstance(context), new int[] { appWidgetId });
            }
            super.onReceive(context, intent);
        }
    }
}
