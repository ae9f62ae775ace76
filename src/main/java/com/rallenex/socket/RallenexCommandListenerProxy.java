package com.rallenex.socket;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRallenexCommandListener. It writes the interface token, then the status code,
 * then the response, in the order RallenexCommandListenerStub reads them.
 */
class RallenexCommandListenerProxy implements IRallenexCommandListener
{
	private IBinder remote;

	RallenexCommandListenerProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public void onCommandResult(int statusCode, String response) throws RemoteException
	{
		// Transaction code 1 in the call below must be the one the stub dispatches to
		// onCommandResult.
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			// Must match the descriptor the stub checks, or the stub rejects the call.
			_data.writeInterfaceToken("com.rallenex.socket.IRallenexCommandListener");
			_data.writeInt(statusCode);
			// response may be null, and writeString records null as such.
			_data.writeString(response);
			// Flags 0 makes this a blocking call. readException rethrows any exception the listener
			// reported.
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		}
		finally
		{
			// Both parcels go back to the pool even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}
}
