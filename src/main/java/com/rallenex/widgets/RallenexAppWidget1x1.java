/*
 * Draws the 1x1 home-screen widget, a single switch image shown green or red by settings.isMex().
 * Tapping it starts RallenexAppWidgetService with the widget id in the extra "ID". onUpdate
 * redraws every given widget id before calling the base provider.
 */
package com.rallenex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;

public class RallenexAppWidget1x1 extends BaseAppWidgetProvider {

    private static final String TAG = RallenexAppWidget1x1.class.getSimpleName();

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        AppLog.instance.log(TAG, "Update AppWidget: " + appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget1);
        if (RallenexApplication.settings.isMex()) {
            views.setImageViewResource(R.id.mexitemswitcher, R.drawable.greenmex);
            Intent serviceIntent = new Intent(context, RallenexAppWidgetService.class);
            serviceIntent.putExtra("ID", appWidgetId);
            // The request code packs the widget id above the view id's low 16 bits, so each widget
            // keeps its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite another
            // widget's "ID" extra; widget 3 with view id low bits 0x0012 gives 0x30012.
            PendingIntent pendingIntent =
                PendingIntent.getService(context, (appWidgetId << 16) + (R.id.mexitemswitcher & 0xffff), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mexitemswitcher, pendingIntent);
        } else {
            views.setImageViewResource(R.id.mexitemswitcher, R.drawable.redmex);
            Intent serviceIntent = new Intent(context, RallenexAppWidgetService.class);
            serviceIntent.putExtra("ID", appWidgetId);
            PendingIntent pendingIntent =
                PendingIntent.getService(context, (appWidgetId << 16) + (R.id.mexitemswitcher & 0xffff), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mexitemswitcher, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
