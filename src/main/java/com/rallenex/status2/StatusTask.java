/*
 * Managed connection around a StatusRequest that forwards each connection change to its observers
 * as a Boolean. It will not start while android.KILL.STATUS.THREAD is "1".
 */
package com.rallenex.status2;

import com.rallenex.RallenexApplication;
import com.rallenex.net.connection.ManagedConnection;

public class StatusTask extends ManagedConnection {
    private static final String tag = StatusTask.class.getSimpleName();

    public StatusTask() {
        super(new StatusRequest());
    }

    @Override
    protected String getTag() {
        return tag;
    }

    @Override
    protected void setConnected(boolean status)
    {
        notifyObservers(status);
    }

    @Override
    public void start() {
        String killThread = RallenexApplication.settings.getParameter("android.KILL.STATUS.THREAD");
        if (killThread == null || !killThread.equals("1")) {
            super.start();
        }
    }

    public StatusRequest getRequest()
    {
        // The cast relies on the inherited runner holding the StatusRequest that the constructor
        // supplies.
        return (StatusRequest) runner;
    }

}
