/*
 * Client-side status binder that sends transaction 1 carrying only the interface token.
 */
package com.rallenex.socket;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class StatusSocketProxy implements IStatusSocketService
{
	private IBinder remote;

	StatusSocketProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public void updateStatus() throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.rallenex.socket.IStatusSocketService");
			// Flags 0 make the call wait for the reply; readException rethrows any exception the
			// stub reported.
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		}
		finally
		{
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
