package com.rallenex;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a settings message as a long toast; posted to the UI thread of the settings' current
 * activity.
 */
class ToastRunnable implements Runnable {
	/**
	 * The activity is read from settings when the runnable runs, not when it is posted.
	 */
	private final IniSettings settings;
	private final String message;

	ToastRunnable(IniSettings settings, String message) {
		this.settings = settings;
		this.message = message;
	}

	@Override
	public void run() {
		// The activity may have been cleared since the post; the application shows it then.
		Context context = (settings.activity != null) ? settings.activity : RallenexApplication.instance;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
