/*
 * Wraps a one-shot SocketRequest in a managed connection, and its setConnected override ignores
 * the connection status it is given.
 */
package com.rallenex.socketclient;

import com.rallenex.net.connection.ManagedConnection;
import com.rallenex.socket.IRallenexCommandListener;

public class SocketTask extends ManagedConnection {
    private static final String tag = SocketTask.class.getSimpleName();

    public SocketTask(String command, IRallenexCommandListener callback) {
        super(new SocketRequest(command, callback));
    }

    @Override
    protected String getTag() {
        return tag;
    }

    @Override
    protected void setConnected(boolean status)
    {
        ;
    }
}
