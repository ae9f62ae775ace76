/*
 * Draws the 2x4 home screen widget from the seven item indexes that RallenexAppWidget2x4Activity
 * saved per widget id. updateWidget loads those indexes, picks the mex toggle icon from
 * settings.isMex, and wires every slot whose index configStore.hasItem accepts to
 * RallenexAppWidgetService. It then pushes the views to the AppWidgetManager. onUpdate redraws
 * each id this way, and the configuration activity also calls updateWidget directly after saving.
 * onDeleted removes the stored slot entries for deleted widgets.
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

/**
 * Home screen widget with a mex toggle and seven shortcut buttons, each filled from the slot
 * choices stored by RallenexAppWidget2x4Activity.
 */
public class RallenexAppWidget2x4 extends BaseAppWidgetProvider {

    private static final String TAG = RallenexAppWidget2x4.class.getSimpleName();

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
            final int appWidgetId) {
        // Slot letters map to buttons one step apart: item_A feeds R.id.item2, and so on through
        // item_G feeding R.id.item8. Each load returns -1 when no entry is stored.
        final int itemIndex2 = RallenexAppWidget2x4Activity.loadItemA(context, appWidgetId);
        final int itemIndex3 = RallenexAppWidget2x4Activity.loadItemB(context, appWidgetId);
        final int itemIndex4 = RallenexAppWidget2x4Activity.loadItemC(context, appWidgetId);
        final int itemIndex5 = RallenexAppWidget2x4Activity.loadItemD(context, appWidgetId);
        final int itemIndex6 = RallenexAppWidget2x4Activity.loadItemE(context, appWidgetId);
        final int itemIndex7 = RallenexAppWidget2x4Activity.loadItemF(context, appWidgetId);
        final int itemIndex8 = RallenexAppWidget2x4Activity.loadItemG(context, appWidgetId);
        AppLog.instance.log(TAG, "Update AppWidget: " + appWidgetId + " = "
                + itemIndex2 + " " + itemIndex3 + " " + itemIndex4 + " "
                + itemIndex5 + " " + itemIndex6 + " " + itemIndex7 + " "
                + itemIndex8);
        // Construct the RemoteViews object
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.appwidget8);
        // Only the icon differs by mode: green when mex is on, red when off. Both branches send
        // the same toggle intent.
        if (RallenexApplication.settings.isMex()) {
            views.setImageViewResource(R.id.mexitem, R.drawable.greenmex);
            final Intent intent = new Intent(context,
                    RallenexAppWidgetService.class);
            // The intent carries no POSITION extra, so the service reads POSITION as -1 and treats
            // the tap as a mex toggle rather than a shortcut.
            intent.putExtra("ID", appWidgetId);
            // Like the shortcut buttons, the request code is made of the widget id and the view id,
            // so each widget's toggle keeps its own PendingIntent and ID extra.
            final PendingIntent pendingIntent = PendingIntent.getService(
                    context, (appWidgetId << 16) + (R.id.mexitem & 0xffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mexitem, pendingIntent);
        } else {
            views.setImageViewResource(R.id.mexitem, R.drawable.redmex);
            final Intent intent = new Intent(context,
                    RallenexAppWidgetService.class);
            intent.putExtra("ID", appWidgetId);
            final PendingIntent pendingIntent = PendingIntent.getService(
                    context, (appWidgetId << 16) + (R.id.mexitem & 0xffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mexitem, pendingIntent);
        }
        // A slot whose stored index fails hasItem, such as the -1 of a missing entry, gets no icon
        // or click intent from here and keeps what the layout defines. Example of the request code
        // setItemButton builds: widget id 3 and a button id whose low 16 bits are 0x0012 give (3
        // << 16) + 18 = 196626.
        if (RallenexApplication.configStore.hasItem(itemIndex2)) {
            setItemButton(context, views, appWidgetId, R.id.item2, itemIndex2);
        }
        if (RallenexApplication.configStore.hasItem(itemIndex3)) {
            setItemButton(context, views, appWidgetId, R.id.item3, itemIndex3);
        }
        if (RallenexApplication.configStore.hasItem(itemIndex4)) {
            setItemButton(context, views, appWidgetId, R.id.item4, itemIndex4);
        }
        if (RallenexApplication.configStore.hasItem(itemIndex5)) {
            setItemButton(context, views, appWidgetId, R.id.item5, itemIndex5);
        }
        if (RallenexApplication.configStore.hasItem(itemIndex6)) {
            setItemButton(context, views, appWidgetId, R.id.item6, itemIndex6);
        }
        if (RallenexApplication.configStore.hasItem(itemIndex7)) {
            setItemButton(context, views, appWidgetId, R.id.item7, itemIndex7);
        }
        if (RallenexApplication.configStore.hasItem(itemIndex8)) {
            setItemButton(context, views, appWidgetId, R.id.item8, itemIndex8);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /*
     * @see
     * android.appwidget.AppWidgetProvider#onDeleted(android.content.Context,
     * int[])
     */
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        // just clears preferences on widget deleting
        for (final int appWidgetId : appWidgetIds) {
            // RallenexAppWidget1x4Activity removes item_A..C from the shared file; D..G follow.
            RallenexAppWidget1x4Activity.deleteSettings(context, appWidgetId);
            // This is the same preferences file and "item_X_" + id key pattern that saveItems
            // writes. A key left out here stays in the file after the widget is gone.
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE).edit()
                    .remove("item_D_" + appWidgetId).remove("item_E_" + appWidgetId)
                    .remove("item_F_" + appWidgetId).remove("item_G_" + appWidgetId).commit();
        }
        // Stored entries are removed before the base class handles the deletion broadcast.
        super.onDeleted(context, appWidgetIds);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.appwidget.AppWidgetProvider#onUpdate(android.content.Context,
     * android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(final Context context,
            final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        for (final int appWidgetId : appWidgetIds) {
            // Each widget is redrawn from its own stored indexes, so widgets of this provider with
            // different choices stay independent.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
