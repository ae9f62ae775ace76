/*
 * Status-stream loop over a StatusConnection, whose connect message is a comma-separated login
 * line built from settings. Every state change is also pushed to the shared ConnectionMonitor.
 * READ and PENDING count as usable reads, while FAILED and null do not. restore stops the loop
 * only when the android.KILL.STATUS.THREAD setting is "1", and otherwise does nothing.
 */
package com.rallenex.status2;

import com.rallenex.RallenexApplication;
import com.rallenex.net.connection.ConnectionState;
import com.rallenex.net.connection.ReconnectLoop;

public class StatusRequest extends ReconnectLoop {

    private static final String tag = StatusRequest.class.getSimpleName();
    /**
     * Delays of 2, 3 and 5 seconds, with retryLimits giving 10, 20 and 30 for the same three
     * steps.
     */
    private static final int[] retryDelays = new int[] { 2 * 1000, 3 * 1000, 5 * 1000 };
    private static final int[] retryLimits = new int[] { 10, 20, 30 };

    public StatusRequest() {
        super(new StatusConnection());
    }

    @Override
    protected void setState(ConnectionState state)
    {
        // The base class state is updated first, then ConnectionMonitor observers get the same
        // value.
        super.setState(state);
        ConnectionMonitor.instance.setState(state);
    }

    protected boolean isUsable(ReadStatus readStatus)
    {

        boolean success = false;
        // The null check is needed because switching on a null enum throws. FAILED falls through
        // the switch and stays false.
        if (readStatus != null) {
            switch(readStatus) {
                case READ:
                case PENDING:
                    success = true;
                    break;
            }
        }

        return success;
    }

    @Override
    protected boolean checkStatus(Object readStatus)
    {
        return isUsable((ReadStatus)readStatus);
    }

    @Override
    protected int[] getRetryDelays()
    {
        return retryDelays;
    }

    protected synchronized void setStatus(ReadStatus readStatus)
    {
        ;
    }

    @Override
    protected void handleResponse(Object readStatus)
    {
        setStatus((ReadStatus)readStatus);
    }

    @Override
    protected int[] getRetryLimits()
    {
        return retryLimits;
    }

    @Override
    protected int getRestoreDelay()
    {
        return 5 * 1000;
    }

    @Override
    protected void restore()
    {
        // The same setting also keeps StatusTask.start from starting at all.
        String killThread = RallenexApplication.settings.getParameter("android.KILL.STATUS.THREAD");
        if (killThread != null && killThread.equals("1")) {
            stop();
        }
    }

    @Override
    protected String getConnectMessage()
    {
        // Twenty-one comma-separated fields in fixed order, with the tenth taken from the data
        // store's langused resource. The eleventh is always "0", and the twelfth is "3" for a
        // debug-signed build, else "0". A null setting appears as the text null.
        return String.format(
                "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                RallenexApplication.settings.getParameter("CTVIEWGROUP"),
                RallenexApplication.settings.getParameter("CTUSERNAME"),
                RallenexApplication.settings.getParameter("CTPASSWORD"),
                RallenexApplication.settings.getParameter("CTADDONS"),
                RallenexApplication.settings.getParameter("MYLICID"),
                RallenexApplication.settings.getParameter("NAME"),
                RallenexApplication.settings.getParameter("ANKN"),
                RallenexApplication.settings.getParameter("CTEPOST"),
                RallenexApplication.settings.getParameter("CTMYGROUP"),
                RallenexApplication.dataStore.getResource("langused"),
                "0",
                RallenexApplication.instance.isDebugSigned() ? "3" : "0",
                RallenexApplication.settings.getParameter("ANKN2"),
                RallenexApplication.settings.getParameter("MOBILENUMBER"),
                RallenexApplication.settings.getParameter("LA"),
                RallenexApplication.settings.getParameter("CCODE"),
                RallenexApplication.settings.getParameter("AREACODEREMOVE"),
                RallenexApplication.settings.getParameter("IDDCODE"),
                RallenexApplication.settings.getParameter("IS"),
                RallenexApplication.settings.getParameter("COMBINEDCONN"),
                RallenexApplication.settings.getParameter("PBXUSED")
            );
    }

    @Override
    protected String getTag()
    {
        return tag;
    }
}
