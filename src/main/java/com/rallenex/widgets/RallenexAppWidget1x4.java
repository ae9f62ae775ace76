/*
 * Draws the 1x4 home-screen widget: a green or red switch image whose tap starts
 * RallenexAppWidgetService, plus up to three shortcut buttons in item2, item3 and item4 filled
 * from the three selections saved by RallenexAppWidget1x4Activity. onUpdate redraws each given id
 * and onDeleted removes the saved selections of each deleted widget, both before handing on to the
 * base provider.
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

public class RallenexAppWidget1x4 extends BaseAppWidgetProvider {

    private static final String TAG = RallenexAppWidget1x4.class.getSimpleName();

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // A slot with no saved selection reads -1, and each slot is drawn only if hasItem
        // accepts its value.
        int shortcut1 = RallenexAppWidget1x4Activity.loadFirstSelection(context, appWidgetId);
        int shortcut2 = RallenexAppWidget1x4Activity.loadSecondSelection(context, appWidgetId);
        int shortcut3 = RallenexAppWidget1x4Activity.loadThirdSelection(context, appWidgetId);

        AppLog.instance.log(TAG, "Update AppWidget: " + appWidgetId +
            " = " + shortcut1 + " " + shortcut2 + " " + shortcut3);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget4);
        if (RallenexApplication.settings.isMex()) {
            views.setImageViewResource(R.id.mexitem, R.drawable.greenmex);
            Intent serviceIntent = new Intent(context, RallenexAppWidgetService.class);
            serviceIntent.putExtra("ID", appWidgetId);
            // The request code is the widget id shifted left 16 bits plus the view id's low 16
            // bits, so taps on different widgets keep separate PendingIntents with their own "ID"
            // extras.
            PendingIntent pendingIntent =
                PendingIntent.getService(context, (appWidgetId << 16) + (R.id.mexitem & 0xffff), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mexitem, pendingIntent);
        } else {
            views.setImageViewResource(R.id.mexitem, R.drawable.redmex);
            Intent serviceIntent = new Intent(context, RallenexAppWidgetService.class);
            serviceIntent.putExtra("ID", appWidgetId);
            PendingIntent pendingIntent =
                PendingIntent.getService(context, (appWidgetId << 16) + (R.id.mexitem & 0xffff), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mexitem, pendingIntent);
        }

        // Each slot is checked on its own, so one unknown item leaves only that button at its
        // layout default while the others are still set.
        if (RallenexApplication.configStore.hasItem(shortcut1)) {
            setItemButton(context, views, appWidgetId, R.id.item2, shortcut1);
        }

        if (RallenexApplication.configStore.hasItem(shortcut2)) {
            setItemButton(context, views, appWidgetId, R.id.item3, shortcut2);
        }

        if (RallenexApplication.configStore.hasItem(shortcut3)) {
            setItemButton(context, views, appWidgetId, R.id.item4, shortcut3);
        }

        // One RemoteViews carrying the switch and every button that was set replaces the widget's
        // whole view.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId: appWidgetIds) {
            // Removes the item_A, item_B and item_C keys of each id in one commit per widget.
            RallenexAppWidget1x4Activity.deleteSettings(context, appWidgetId);
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
