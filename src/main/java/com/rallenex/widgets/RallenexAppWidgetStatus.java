/*
 * Draws the status widget. onUpdate hands the widget ids to a StatusWidgetUpdater, which asks
 * StatusManager for status and later calls updateStatusWidget once per widget for each response.
 * updateStatusWidget fills up to two forwarding lines, a group line and a presence line from
 * helpers of RallenexStatusFragment. It makes the status area open RallenexStatusActivity.
 */
package com.rallenex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexStatusActivity;
import com.rallenex.R;
import com.rallenex.featurenames.BaseResponse;
import com.rallenex.fragment.RallenexStatusFragment;
import com.rallenex.fragment.StatusOption;

public class RallenexAppWidgetStatus extends BaseAppWidgetProvider {

    private static final String TAG = RallenexAppWidgetStatus.class.getSimpleName();
    
    public static void updateStatusWidget(final Context context, final AppWidgetManager appWidgetManager,
            final int appWidgetId, final BaseResponse response) {
        AppLog.instance.log(TAG, "Update Status AppWidget: " + appWidgetId);
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.appwidgetstatus);
        final Intent statusIntent = new Intent(context, RallenexStatusActivity.class);
        // Both forwarding lines are cleared first so text from an earlier response does not stay
        // when fewer options are present.
        views.setTextViewText(R.id.forward1, "");
        views.setTextViewText(R.id.forward2, "");
        StatusOption[] options = RallenexStatusFragment.getForwardings(response);
        // Option 0 fills forward1 and any later non-null option writes forward2, so the last one
        // wins. Example: options [a, null, c] give forward1 = a and forward2 = c.
        for (int i = 0; i < options.length; ++i) {
            if (null != options[i]) {
                switch(i) {
                case 0:
                    views.setTextViewText(R.id.forward1, RallenexApplication.configStore.getItemTitle(options[i].index) + " " + options[i].label);
                    break;
                default:
                    views.setTextViewText(R.id.forward2, RallenexApplication.configStore.getItemTitle(options[i].index) + " " + options[i].label);
                    break;
                }
            }
        }
        views.setTextViewText(R.id.groups, RallenexStatusFragment.getGroupText(context, response));
        views.setTextViewText(R.id.presence, RallenexStatusFragment.getPresenceText(response));
        // Tapping the status area opens RallenexStatusActivity.
        views.setOnClickPendingIntent(R.id.status, PendingIntent.getActivity(context, 0, statusIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    @Override
    public void onUpdate(final Context context,
            final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // Drawing is asynchronous: update only registers a listener, so super.onUpdate returns
        // before any widget shows new status.
        final StatusWidgetUpdater widgetUpdater = new StatusWidgetUpdater(context,
                appWidgetManager, appWidgetIds);
        widgetUpdater.update();
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
