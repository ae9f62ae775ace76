/*
 * Bound service exposing the command binder; when started with a STATE extra, it runs that command
 * once with no listener to report to.
 */
package com.rallenex.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallenex.AppLog;
import com.rallenex.socketclient.SocketTask;

public class RallenexCommandSocketService extends Service
{
	private static final String TAG = RallenexCommandSocketService.class.getSimpleName();

	public RallenexCommandSocketService()
	{
		AppLog.instance.log(TAG, "Constructor!");
	}

	/**
	 * One binder instance is created with the service and returned to every client that binds.
	 */
	private CommandSocketStub binder = new CommandSocketImpl(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		AppLog.instance.log(TAG, "Service Started");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		AppLog.instance.log(TAG, "Service Stopped");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String command = intent.getStringExtra("STATE");
			if(command != null)
			{
				new SocketTask(command, null).start();
			}
		}
		// With START_NOT_STICKY a killed service is not recreated unless start requests are still
		// pending.
		return START_NOT_STICKY;
	}
}
