/*
 * Base activity that follows the shared connection monitor between start and stop. It forwards
 * each relevant state to an action-bar state handler as a message. onStart subscribes and at once
 * replays the current state, so the screen is right even if no change ever arrives; onStop
 * unsubscribes. The last state seen also decides which info text the action bar's home button
 * opens.
 */
package com.rallenex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.actionbarsherlock.view.MenuItem;
import com.rallenex.net.connection.ConnectionState;
import com.rallenex.status2.ConnectionMonitor;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;

public class RallenexConnectionStateActivity extends RallenexBaseActivity implements Observer {

    private ActionBarStateHandler uiHandler;
    /**
     * True only after CONNECTED. DISCONNECTED and CONNECTING set it false, and any other state
     * leaves it unchanged.
     */
    private boolean connected;

    /**
     * Wraps the state as obj in message code 0, so the handler applies it on its own thread rather
     * than the caller's. The method is synchronized, so concurrent posters take turns.
     */
    protected synchronized void postStateMessage(ConnectionState connectionState) {
        Message msg = uiHandler.obtainMessage(0);
        msg.obj = connectionState;
        msg.sendToTarget();
    }

    @Override
    public void update(Observable source, Object arg) {
        // The argument is cast to ConnectionState, so the monitor must notify with that type.
        onConnectionStateChanged(source, (ConnectionState) arg);
    }

    public void onConnectionStateChanged(Observable source, ConnectionState connectionState) {
        // States other than the three listed are neither posted nor reflected in connected.
        switch (connectionState) {
            case DISCONNECTED:
            case CONNECTING:
                postStateMessage(connectionState);
                this.connected = false;
                break;
            case CONNECTED:
                postStateMessage(connectionState);
                this.connected = true;
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler has to exist before onStart, which posts to it straight away.
        this.uiHandler = new ActionBarStateHandler(this);
        super.onCreate(savedInstanceState);
        // The action bar is built after super.onCreate has set the theme.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected(com.actionbarsherlock
     * .view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Unlicensed always gets infotext_3_24. Licensed gets infotext_3_1 when connected
                // and infotext_3_12 otherwise.
                int infoTextId = RallenexApplication.settings.isLicensed() ? connected ? R.string.infotext_3_1
                        : R.string.infotext_3_12 : R.string.infotext_3_24;
                Intent infoIntent = new Intent(this, RallenexInfoActivity.class);
                infoIntent.putExtra("INFO_INT", infoTextId);
                startActivity(infoIntent);
                handled = true;
                break;
        }
        // Items other than home fall through to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        ConnectionMonitor.instance.addObserver(this);
        // Replaying the current state sets connected and the action bar without waiting for a
        // change.
        onConnectionStateChanged(ConnectionMonitor.instance, ConnectionMonitor.instance.getState());
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStop()
     */
    @Override
    protected void onStop() {
        // Removing the observer at stop keeps the monitor from holding and updating a stopped
        // activity.
        ConnectionMonitor.instance.removeObserver(this);
        super.onStop();
    }

}
