package com.rallenex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallenex.RallenexApplication;

public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    /**
     * Sets a slot's icon and makes a tap send this widget id and item position to
     * RallenexAppWidgetService.
     */
    protected static void setItemButton(final Context context,
            final RemoteViews views, final int appWidgetId, final int buttonId,
            final int position) {
        views
                .setImageViewResource(buttonId, RallenexApplication.configStore
                        .getWidgetDrawable(position));
        final Intent intent = new Intent(context, RallenexAppWidgetService.class);
        intent.putExtra("ID", appWidgetId);
        intent.putExtra("POSITION", position);
        // The widget id and the view's entry number make the request code, so each button of each
        // widget keeps its own PendingIntent; equal codes would let FLAG_UPDATE_CURRENT overwrite
        // the extras.
        final PendingIntent pendingIntent = PendingIntent.getService(context,
                (appWidgetId << 16) + (buttonId & 0xffff),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(buttonId, pendingIntent);
    }
}
