/*
 * One-time observer added by StatusMonitor.reconnect. When the task reports false and the request
 * is no longer connected, it unregisters itself, waits 300 ms and starts the task again.
 */
package com.rallenex.status2;

import com.rallenex.AppLog;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;

class ReconnectListener implements Observer {

    final StatusMonitor monitor;

    ReconnectListener(StatusMonitor parent)
    {
        this.monitor = parent;
    }

    public void onStatusChanged(Observable o, Boolean connected) {
        if (!connected) {
            AppLog.instance.log(StatusMonitor.tag, "Reconnect restart client " + monitor.task.getRequest().isConnected());
            if (!monitor.task.getRequest().isConnected()) {
                monitor.task.removeObserver(this);// once only
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                monitor.task.start();
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument must be a Boolean, and a null one fails on unboxing in onStatusChanged.
        onStatusChanged(o, (Boolean) arg);
    }
}
