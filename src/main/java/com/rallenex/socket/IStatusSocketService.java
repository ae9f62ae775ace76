/*
 * Binder interface asking the status service to reconnect its monitor.
 */
package com.rallenex.socket;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusSocketService extends IInterface
{
	void updateStatus() throws RemoteException;
}
