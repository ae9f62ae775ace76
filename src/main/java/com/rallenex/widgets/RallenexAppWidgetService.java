/*
 * Handles taps coming from widget PendingIntents. Each start command reads the ID and POSITION
 * extras and acts on them. The service then stops that start id and asks not to be restarted. A
 * POSITION of -1 marks the mex toggle, which is gated by the MEXLOCK and DEMO parameters. Any
 * other position is an item index. configStore decides whether it starts RallenexService,
 * RallenexMyFuncActivity or RallenexActivity, with the index passed as activityId.
 */
package com.rallenex.widgets;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexActivity;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexMyFuncActivity;
import com.rallenex.RallenexService;
import com.rallenex.R;

/**
 * AppWidget service - handles user clicks on widgets' items.
 *
 */
public class RallenexAppWidgetService extends Service {

    private static final String TAG = RallenexAppWidgetService.class.getSimpleName();

    private void handleIntent(final Intent intent) {
        // A null intent is ignored and the service simply stops.
        if (null != intent) {
            // The widget id only appears in the log; the action depends on POSITION alone.
            final int id = intent.getIntExtra("ID", -1);
            final int position = intent.getIntExtra("POSITION", -1);
            AppLog.instance.log(TAG, "Got input: " + id + " -> " + position);
            // The mex toggle intent sets only ID, so -1 here comes from the toggle. A shortcut
            // intent whose POSITION was -1 would land here too.
            if (position == -1) {
                // A lock value of "1" wins over the demo check; toggling needs the lock off and
                // DEMO equal to "0", and any other DEMO value shows the demo licence toast.
                if (RallenexApplication.settings.getParameter("MEXLOCK").equals("1")) {
                    Toast.makeText(this, R.string.mlmexlockedexpl,
                            Toast.LENGTH_LONG).show();
                } else if (RallenexApplication.settings.getParameter("DEMO").equals("0")) {
                    RallenexApplication.settings.setMexEnabled(!RallenexApplication.settings
                            .isMex());
                } else {
                    Toast.makeText(RallenexApplication.instance,
                            R.string.isdemolicense, Toast.LENGTH_LONG).show();
                }
            } else {
                // Service items run in the background only with DEMO equal to "0"; the "directly"
                // log line is written whether or not the service was started.
                if (RallenexApplication.configStore.isService(position)) {
                    if (RallenexApplication.settings.getParameter("DEMO").equals("0")) {
                        final Intent serviceIntent = new Intent(this,
                                RallenexService.class);
                        serviceIntent.putExtra("activityId", position);
                        startService(serviceIntent);
                    } else {
                        Toast.makeText(RallenexApplication.instance,
                                R.string.isdemolicense, Toast.LENGTH_LONG).show();
                    }
                    AppLog.instance.log(TAG, "Running item: " + position
                            + " directly");
                } else {
                    // Items that are neither services nor default actions open RallenexActivity;
                    // both branches pass the same activityId extra.
                    if (RallenexApplication.configStore.isDefaultAction(position)) {
                        final Intent activityIntent = new Intent(this,
                                RallenexMyFuncActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context. CLEAR_TASK replaces any existing task for the activity instead
                        // of stacking on it.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppLog.instance.log(TAG, "Running item: " + position
                                + " just starting UI ");
                        activityIntent.putExtra("activityId", position);
                        startActivity(activityIntent);
                    } else {
                        final Intent activityIntent = new Intent(this,
                                RallenexActivity.class);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppLog.instance.log(TAG, "Running item: " + position
                                + " just starting UI ");
                        activityIntent.putExtra("activityId", position);
                        startActivity(activityIntent);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        handleIntent(intent);
        // stopSelf(startId) stops the service only if no later start has arrived, so a second
        // quick tap is not cut off.
        stopSelf(startId);
        // START_NOT_STICKY means a killed service is not restarted to replay taps.
        return START_NOT_STICKY;
    }
}
