/*
 * Fetches status for the status widgets and redraws them. update registers this object with
 * StatusManager, filtered by the settings' CT username. When StatusManager calls back with a list
 * of responses, refreshWidgets first unregisters and then redraws every stored widget id for each
 * response. With several responses, the widgets end up showing the last one. The context, manager
 * and id array passed at construction are kept for that later callback.
 */
package com.rallenex.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.rallenex.RallenexApplication;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusManager;

import java.util.List;

public class StatusWidgetUpdater implements Observer {

    private Context context;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public StatusWidgetUpdater(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
    }

    /**
     * Starts async update of widgets.
     */
    public void update() {
        StatusManager.instance.registerFilteredListener(context, this,
                RallenexApplication.settings.getCtUsername());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rallenex.observer.Observer#update(com.rallenex.observer.Observable,
     * java.lang.Object)
     */
    @Override
    public void update(final Observable observable, final Object attached) {
        // The attached object is taken to be a list of RallenexStatusResponse; refreshWidgets
        // casts its elements to that type.
        refreshWidgets(observable, (List) attached);
    }

    /**
     * Refreshes the widgets with the received status responses.
     */
    public void refreshWidgets(final Observable observable, final List attached) {
    	// Takes itself off the status listeners: the updater draws the widgets once.
    	StatusManager.instance.unregisterListener(context, this);
        for (final RallenexStatusResponse response : (List<RallenexStatusResponse>) attached) {
            // Every widget receives the same response, so all status widgets of one update show
            // identical content.
            for (int widgetId : appWidgetIds) {
                RallenexAppWidgetStatus
                        .updateStatusWidget(context, appWidgetManager, widgetId,
                                response);
            }
        }
    }
}
