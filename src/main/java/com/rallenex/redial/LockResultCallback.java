/*
 * Handles the server reply to a lock (1) or unlock (0) request. A reply equal to "OK," plus the
 * lock value, e.g. "OK,1", is a success: the MEXLOCK preference is written and, for a lock, MEX is
 * also enabled, with a toast in both cases. Any other reply is shown as it came, or a
 * no-connection message when it is null. The originating context is then finished if it is an
 * Activity.
 */
package com.rallenex.redial;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;

class LockResultCallback implements ResultCallback {
	private final int lock;
	private final String password;
	private final Context context;

	LockResultCallback(ServerCommand serverCommand, int lock,
			String password, Context context) {
		this.lock = lock;
		this.password = password;
		this.context = context;
	}

	@Override
	public void onResult(String result) {
		AppLog.instance.log(ServerCommand.TAG,"LOCK: " + lock + " result is:" + result);
		// Success needs the exact echo of the requested value; "OK,0" for a lock of 1 takes the
		// failure branch.
		if (("OK," + lock).equals(result)) {
			// lock ok
			switch (lock) {
				case 1:
				RallenexApplication.settings.setPreference("MEXLOCK", "1");
					RallenexApplication.settings.setMexEnabled(true);
					Toast.makeText(
							RallenexApplication.instance,
							R.string.mlmexlocked,
							Toast.LENGTH_LONG).show();
					break;
				case 0:
				RallenexApplication.settings.setPreference("MEXLOCK", "0");
					Toast.makeText(
							RallenexApplication.instance,
							R.string.mlmexunlocked,
							Toast.LENGTH_LONG).show();
					break;
			}
		} else {
			// lock has failed.
			switch (lock) {
				case 1:
				case 0:
					// A null result is reported as a missing data connection.
					if (result != null) {
						Toast.makeText(RallenexApplication.instance, result,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RallenexApplication.instance,
								R.string.nodataconnection, Toast.LENGTH_LONG)
								.show();
					}
			}

		}
		// Runs after success and failure alike, so the screen that started the request closes.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
