/*
 * Process-wide holder of the latest connection state, which starts as disconnected. setState
 * stores the new state and passes it to every registered observer as the update argument.
 */
package com.rallenex.status2;

import com.rallenex.net.connection.ConnectionState;
import com.rallenex.observer.ObservableBase;

public class ConnectionMonitor extends ObservableBase {
    public static ConnectionMonitor instance = new ConnectionMonitor();

    private ConnectionState state = ConnectionState.DISCONNECTED;

    private ConnectionMonitor()
    {
        ;
    }

    public synchronized ConnectionState getState()
    {
        return state;
    }

    public synchronized void setState(ConnectionState newState)
    {
        state = newState;
        close();
        notifyObservers(newState);
    }
}
