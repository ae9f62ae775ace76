/*
 * Server-side binder for ICommandSocketService: asInterface gives callers the object itself in the
 * same process or a proxy otherwise, and onTransact unpacks transaction 1 into runCommand.
 */
package com.rallenex.socket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CommandSocketStub extends Binder implements ICommandSocketService
{
	public CommandSocketStub()
	{
		attachInterface(this, "com.rallenex.socket.ICommandSocketService");
	}

	public static ICommandSocketService asInterface(IBinder obj)
	{
		if (obj == null)
		{
			return null;
		}
		// queryLocalInterface finds the object only where attachInterface ran, so in-process
		// callers skip parceling.
		IInterface iin = obj.queryLocalInterface("com.rallenex.socket.ICommandSocketService");
		if ((iin != null) && (iin instanceof ICommandSocketService))
		{
			return (ICommandSocketService) iin;
		}
		return new CommandSocketProxy(obj);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString("com.rallenex.socket.ICommandSocketService");
				return true;
			}

			case 1:
			{
				// Reads follow the proxy's write order: token, command string, then listener
				// binder; a null binder becomes a null listener.
				data.enforceInterface("com.rallenex.socket.ICommandSocketService");
				String command = data.readString();
				IRallenexCommandListener cb = RallenexCommandListenerStub.asInterface(data.readStrongBinder());
				this.runCommand(command, cb);
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
