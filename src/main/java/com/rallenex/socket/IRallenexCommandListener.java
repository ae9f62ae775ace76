/*
 * Callback interface receiving a command's status code and response text.
 */
package com.rallenex.socket;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRallenexCommandListener extends IInterface
{
	void onCommandResult(int statusCode, String response) throws RemoteException;
}
