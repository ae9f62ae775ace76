/*
 * Receiving end of the command-result callback: asInterface returns the local listener within one
 * process or wraps a remote binder in RallenexCommandListenerProxy, and onTransact turns
 * transaction 1 into onCommandResult.
 */
package com.rallenex.socket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RallenexCommandListenerStub extends Binder implements IRallenexCommandListener
{
	public RallenexCommandListenerStub()
	{
		attachInterface(this, "com.rallenex.socket.IRallenexCommandListener");
	}

	public static IRallenexCommandListener asInterface(IBinder obj)
	{
		// A null binder, as the command proxy writes when runCommand gets no listener, yields a
		// null listener.
		if (obj == null)
		{
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.rallenex.socket.IRallenexCommandListener");
		if (((iin != null)) && ((iin instanceof IRallenexCommandListener)))
		{
			return (IRallenexCommandListener) iin;
		}
		return new RallenexCommandListenerProxy(obj);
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
				reply.writeString("com.rallenex.socket.IRallenexCommandListener");
				return true;
			}

			case 1:
			{
				// The int status code is read before the response string; the sending side has to
				// write them in that same order or both values come out wrong.
				data.enforceInterface("com.rallenex.socket.IRallenexCommandListener");
				int statusCode = data.readInt();
				String response = data.readString();
				this.onCommandResult(statusCode, response);
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
