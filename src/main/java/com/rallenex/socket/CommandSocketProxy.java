package com.rallenex.socket;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side. It writes the interface token, then the command, then the listener binder, in the
 * order the stub reads them.
 */
class CommandSocketProxy implements ICommandSocketService
{
	private IBinder remote;

	CommandSocketProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public void runCommand(String command, IRallenexCommandListener cb) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.rallenex.socket.ICommandSocketService");
			_data.writeString(command);
			_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
			// Flags 0 makes this a blocking call. readException rethrows any exception the service
			// reported.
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
