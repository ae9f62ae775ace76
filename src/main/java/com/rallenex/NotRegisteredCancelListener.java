/*
 * Dialog button handler that dismisses the dialog, ignoring IllegalArgumentException from a
 * detached window, then sends the install activity to registration.
 */
package com.rallenex;

import android.content.DialogInterface;

class NotRegisteredCancelListener implements DialogInterface.OnClickListener {

	final RallenexInstallActivity activity;

	NotRegisteredCancelListener(RallenexInstallActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		activity.openRegister();
	}
}
