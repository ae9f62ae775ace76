package com.rallenex;

import android.content.DialogInterface;

/**
 * Closes the dialog and moves on to registration.
 */
class InstallCancelListener2 implements DialogInterface.OnClickListener {

	final RallenexInstallActivity activity;

	InstallCancelListener2(RallenexInstallActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog1, int which) {
		try {
			dialog1.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		activity.openRegister();
	}
}
