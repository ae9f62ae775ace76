package com.rallenex;

import android.content.DialogInterface;

/**
 * Closes the update dialog without updating and moves on to the main screen.
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {

	final RallenexInstallActivity activity;

	UpdateCancelListener(RallenexInstallActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// dismiss throws IllegalArgumentException when the dialog's window is already gone, and
		// moving to main must still happen then.
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		activity.goToMain();
	}
}
