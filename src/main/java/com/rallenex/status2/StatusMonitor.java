/*
 * Owns one StatusTask, tracks the last connection flag it reported, and lets other observers
 * subscribe to the same task. reconnect acts only while that flag is true. It adds a
 * ReconnectListener and then stops the task, so the listener can restart it when a false status
 * arrives.
 */
package com.rallenex.status2;

import com.rallenex.AppLog;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;

public class StatusMonitor implements Observer {

    static final String tag = StatusMonitor.class.getSimpleName();
    StatusTask task = new StatusTask();
    private boolean connected;

    public StatusMonitor() {
        task.addObserver(this);
        connected = false;
    }

    public void start() {
        task.start();
    }

    public void onConnectionChanged(Observable o, Boolean status)
    {
        this.connected = status;
    }

    @Override
    public void update(Observable o, Object arg) {
        onConnectionChanged(o, (Boolean) arg);
    }

    public void addListener(Observer observer)
    {
        task.addObserver(observer);
    }

    public void stop() {
        task.stop();
    }

    public void removeListener(Observer observer)
    {
        task.removeObserver(observer);
    }

    public void reconnect() {

        if (connected) {
            AppLog.instance.log(tag, "Reconnect initiated");
            ReconnectListener listener = new ReconnectListener(this);
            // The listener is added before stopping, so a false status sent during stop already
            // reaches it.
            task.addObserver(listener);
            AppLog.instance.log(tag, "Reconnect stopping client");
            task.stop();
        }
    }
}
