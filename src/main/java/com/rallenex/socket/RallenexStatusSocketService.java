/*
 * Bound service that owns a StatusMonitor for its lifetime: onCreate loads the status and message
 * caches, subscribes the status cache to the monitor and starts it; onDestroy unsubscribes it,
 * saves both caches and stops the monitor. Clients reach the monitor through the status binder.
 */
package com.rallenex.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallenex.AppLog;
import com.rallenex.command.MessageCache;
import com.rallenex.status2.StatusMonitor;
import com.rallenex.status.StatusCache;

public class RallenexStatusSocketService extends Service
{
	private static final String TAG = RallenexStatusSocketService.class.getSimpleName();

	public RallenexStatusSocketService()
	{
		AppLog.instance.log(TAG, "Constructor!");
		statusMonitor = new StatusMonitor();
	}

	/**
	 * Field initializers run before the constructor body, so this binder exists before
	 * statusMonitor is set; StatusSocketImpl reads the monitor only when called.
	 */
	private StatusSocketStub binder = new StatusSocketImpl(this);
	StatusMonitor statusMonitor;

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		AppLog.instance.log(TAG, "Service Started");
		StatusCache.instance.load();
		MessageCache.INSTANCE.loadCache();
		statusMonitor.addListener(StatusCache.instance);
		statusMonitor.start();
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		AppLog.instance.log(TAG, "Service Stopped");
		statusMonitor.removeListener(StatusCache.instance);
		StatusCache.instance.save();
		MessageCache.INSTANCE.saveCache();
		statusMonitor.stop();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
}
