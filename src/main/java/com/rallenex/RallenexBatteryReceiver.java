package com.rallenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.rallenex.status.StatusController;

/**
 * Follows the battery level in six steps and, while SENDBATSTAT is "1" and the status service is
 * on, reports each change of step to the server as BTSTAT through the CTSTATSRVPARA command.
 * Creating one registers it; a new one replaces the one registered before.
 */
public class RallenexBatteryReceiver extends BroadcastReceiver {

	private static final String TAG = RallenexBatteryReceiver.class.getSimpleName();

	/**
	 * The battery level step shown for the user's own status: 0 unknown (no icon), 1 critical,
	 * 2 to 4 partly charged, 5 full.
	 */
	public static int batteryLevelBucket = 0;

	/**
	 * At most one instance is registered at a time; this holds it.
	 */
	private static RallenexBatteryReceiver registered;

	public RallenexBatteryReceiver(Context context) {
		super();
		Context appContext = context.getApplicationContext();
		// The lock keeps two constructors from both unregistering the same old receiver.
		synchronized (RallenexBatteryReceiver.class) {
			if (registered != null) {
				appContext.unregisterReceiver(registered);
			}
			registered = this;
		}
		// The battery broadcast is sticky, so onReceive gets the current level right away.
		appContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private static int toBucket(Intent battery) {
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing level or scale extras give step 0, which shows no icon.
		if (level < 0 || scale <= 0) {
			return 0;
		}
		// Integer division: level 37 of scale 50 gives 74, which is step 4. A reading of 99.9%
		// gives 99, still step 4, so only a full battery reaches step 5.
		int percent = level * 100 / scale;
		if (percent <= 10) {
			return 1;
		} else if (percent <= 40) {
			return 2;
		} else if (percent <= 70) {
			return 3;
		} else if (percent < 100) {
			return 4;
		}
		return 5;
	}

	/**
	 * Sends the current battery step to the server: BTSTAT is set to it and CTSTATSRVPARA is sent,
	 * as IniSettings does for SPSTAT.
	 */
	public static void reportBatteryStatus(Context context) {
		// With a null receiver this only returns the sticky battery intent and registers nothing.
		// If that intent is null, the last known step is sent.
		Intent battery = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			batteryLevelBucket = toBucket(battery);
		}
		AppLog.instance.log(TAG, "Report battery status " + batteryLevelBucket);
		RallenexApplication.settings.setPreference("BTSTAT", String.valueOf(batteryLevelBucket));
		StatusController.INSTANCE.sendCommand(context, RallenexApplication.settings.getParameter("CTSTATSRVPARA"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int bucket = toBucket(intent);
		// Only a change of step passes, so level changes within one step send nothing.
		if (bucket == batteryLevelBucket) {
			return;
		}
		batteryLevelBucket = bucket;
		AppLog.instance.log(TAG, "Battery level step " + bucket);
		if ("1".equals(RallenexApplication.settings.getParameter("SENDBATSTAT"))
				&& RallenexApplication.settings.isSipEnabled()) {
			reportBatteryStatus(context);
		}
	}
}
