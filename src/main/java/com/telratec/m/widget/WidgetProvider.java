package com.telratec.m.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.telratec.m.service.UpdateTimeService;

/**
 * Home-screen widget (R.layout.widget_main). UpdateTimeService draws it and keeps it fresh
 * (one-time password, account, activity banner) while at least one widget is placed.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // This runs when the first widget is placed.
        startService(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every periodic update starts the service again, so it is brought back if it was stopped.
        startService(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last widget is removed.
        context.stopService(new Intent(context, UpdateTimeService.class));
    }

    /**
     * A refused start is dropped and only the next callback tries again.
     */
    private void startService(Context context) {
        try {
            context.startService(new Intent(context, UpdateTimeService.class));
        } catch (IllegalStateException e) {
            // a background start is refused on newer systems; the next update tries again
        }
    }
}
