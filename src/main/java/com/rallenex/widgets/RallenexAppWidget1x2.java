/*
 * Draws the 1x2 home-screen widget: a green or red switch image whose tap starts
 * RallenexAppWidgetService, plus one shortcut button in item2 whose menu item id comes from the
 * selection saved by RallenexAppWidget1x2Activity. onUpdate redraws each given id, and onDeleted
 * removes the saved selection of each deleted widget, both before handing on to the base provider.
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

public class RallenexAppWidget1x2 extends BaseAppWidgetProvider {

    private static final String TAG = RallenexAppWidget1x2.class.getSimpleName();

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // If nothing has been saved yet the selection is -1, and the shortcut is then drawn only
        // if hasItem accepts -1.
        int shortcut = RallenexAppWidget1x2Activity.loadSelection(context, appWidgetId);

        AppLog.instance.log(TAG, "Update AppWidget: " + appWidgetId + " = " + shortcut);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget2);
        if (RallenexApplication.settings.isMex()) {
            views.setImageViewResource(R.id.mexitem, R.drawable.greenmex);
            Intent serviceIntent = new Intent(context, RallenexAppWidgetService.class);
            serviceIntent.putExtra("ID", appWidgetId);
            // Same request-code scheme as the 1x1 widget, widget id shifted left 16 bits plus the
            // view id's low 16 bits, keeping each widget's tap intent apart.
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

        // The saved value is a menu item id, not a spinner position, and the base class's
        // setItemButton runs only when hasItem accepts it; otherwise item2 keeps its layout
        // default.
        if (RallenexApplication.configStore.hasItem(shortcut)) {
            setItemButton(context, views, appWidgetId, R.id.item2, shortcut);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId: appWidgetIds) {
            // Without this the selection of a removed widget id would stay in the preferences
            // file.
            RallenexAppWidget1x2Activity.deleteSettings(context, appWidgetId);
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
