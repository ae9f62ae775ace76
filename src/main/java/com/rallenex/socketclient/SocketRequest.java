/*
 * Runs one command over the socket. The command string is the connect message, XmlResponseReader
 * reads the reply, and the listener gets a single result before the loop stops. A parsed reply and
 * a give-up restore both report through the same callback and then clear it. Both methods are
 * synchronized, so the listener hears at most once.
 */
package com.rallenex.socketclient;

import android.os.RemoteException;

import com.rallenex.AppLog;
import com.rallenex.net.connection.ReconnectLoop;
import com.rallenex.socket.IRallenexCommandListener;

public class SocketRequest extends ReconnectLoop {
    private static final String tag = SocketRequest.class.getSimpleName();
    /**
     * A single-entry delay table, used together with the single-entry retryLimits below.
     */
    private static final int[] retryDelays = new int[] { 1000 };
    private static final int[] retryLimits = new int[] { 1 };

    private String command;
    private IRallenexCommandListener callback;

    public SocketRequest(String command, IRallenexCommandListener callback) {
        super(new XmlResponseReader());
        this.command = command;
        this.callback = callback;
    }

    /**
     * Any non-null reply counts as usable, even one that carries a negative code.
     */
    protected boolean isUsable(XmlResult result) {
        return result != null;
    }

    @Override
    protected boolean checkStatus(Object status) {
        return isUsable((XmlResult)status);
    }

    @Override
    protected int[] getRetryDelays() {
        return retryDelays;
    }

    protected synchronized void handleMessage(XmlResult result) {
        AppLog.instance.log(tag, "Message: " + result);
        if (callback != null) {
            try {
                // A null reply is reported as code -1 with no message.
                if (result == null) {
                    callback.onCommandResult(-1, null);
                } else {
                    callback.onCommandResult(result.code, result.message);
                }
            } catch (RemoteException e) {
            }
            // The callback is cleared whether or not the remote call threw, so a later restore
            // cannot report a second result.
            callback = null;
        }
        stop();
    }

    @Override
    protected void handleResponse(Object response) {
        handleMessage((XmlResult)response);
    }

    @Override
    protected int[] getRetryLimits() {
        return retryLimits;
    }

    @Override
    protected int getRestoreDelay() {
        return 0;
    }

    @Override
    protected synchronized void restore() {
        // Reports -1 only if no reply has been delivered yet.
        if (callback != null) {
            try {
                callback.onCommandResult(-1, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            callback = null;
        }
        stop();
    }

    @Override
    protected String getConnectMessage()
    {
        return command;
    }

    @Override
    protected String getTag()
    {
        return tag;
    }
}
