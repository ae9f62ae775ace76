package com.rallenex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallenex.status.StatusController;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver, enabled while SENDNETINFO is "1". Call-status reports that failed for
 * want of a connection are kept here (registerPending) and sent again, in order, once a network
 * is connected; the device status (CTSTATSRVPARA) is then sent as well, so the server learns
 * the state of a device that was unreachable.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkStateReceiver.class.getSimpleName();

	/** Failed call-status reports, each a number and its report state (1 term, 2 call, 3 ringing). */
	private static final List<Object[]> pending = new ArrayList<Object[]>();

	/**
	 * Turns the receiver in the manifest on or off.
	 */
	public static void setEnabled(Context context, boolean enabled) {
		AppLog.instance.log(TAG, "setEnabled " + enabled);
		ComponentName receiver = new ComponentName(context, NetworkStateReceiver.class);
		// DONT_KILL_APP keeps the running process alive while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(receiver,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Keeps a call-status report whose sending failed, to send it again when the network is back.
	 */
	public static void registerPending(String number, int state) {
		AppLog.instance.log(TAG, "Pending call status " + state + ": " + number);
		// Callers may run on other threads than onReceive, so the list is only touched under its
		// lock.
		synchronized (pending) {
			// The list lives only in memory, so reports still pending when the process ends are
			// lost.
			pending.add(new Object[] { number, Integer.valueOf(state) });
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The broadcast also comes when a connection is lost. Nothing is sent then, and pending
		// reports are kept.
		if (info == null || !info.isConnected()) {
			AppLog.instance.log(TAG, "No network connected");
			return;
		}
		AppLog.instance.log(TAG, "Network connected: " + info.getTypeName());

		List<Object[]> reports;
		synchronized (pending) {
			// The list is copied and cleared under the lock. A report that fails again and is
			// registered anew lands in the emptied list, not in the copy being walked.
			reports = new ArrayList<Object[]>(pending);
			pending.clear();
		}
		// Sent with the callback again, so a report that fails once more is kept for the next
		// connection.
		for (Object[] report : reports) {
			StatusController.INSTANCE.sendCallStatus(context, (String) report[0], ((Integer) report[1]).intValue(), true);
		}

		// The device status is sent only while isSipEnabled holds. Pending call reports are sent
		// either way.
		if (RallenexApplication.settings.isSipEnabled()) {
			StatusController.INSTANCE.sendCommand(context, RallenexApplication.settings.getParameter("CTSTATSRVPARA"));
		}
	}
}
