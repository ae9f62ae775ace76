/*
 * Binder interface for running one text command with an optional result listener.
 */
package com.rallenex.socket;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICommandSocketService extends IInterface
{
	void runCommand(String command, IRallenexCommandListener listener) throws RemoteException;
}
