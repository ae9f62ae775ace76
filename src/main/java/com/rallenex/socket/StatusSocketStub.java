/*
 * Server-side status binder: asInterface returns the local object in-process or a
 * StatusSocketProxy, and onTransact maps transaction 1 to updateStatus.
 */
package com.rallenex.socket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StatusSocketStub extends Binder implements IStatusSocketService
{
	public StatusSocketStub()
	{
		attachInterface(this, "com.rallenex.socket.IStatusSocketService");
	}

	public static IStatusSocketService asInterface(IBinder obj)
	{
		if ((obj == null))
		{
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.rallenex.socket.IStatusSocketService");
		if (((iin != null)) && ((iin instanceof IStatusSocketService)))
		{
			return (IStatusSocketService) iin;
		}
		return new StatusSocketProxy(obj);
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
			// INTERFACE_TRANSACTION lets a caller ask which interface descriptor this binder
			// serves.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString("com.rallenex.socket.IStatusSocketService");
				return true;
			}
			case 1:
			{
				// enforceInterface rejects a parcel whose token differs from the descriptor before
				// updateStatus runs; writeNoException then tells the proxy's readException that
				// the call succeeded.
				data.enforceInterface("com.rallenex.socket.IStatusSocketService");
				this.updateStatus();
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
