package com.rallenex;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.rallenex.config.InstallManager;

/**
 * OK of the update dialog: the check box decides whether the local settings are overwritten, then
 * the state is reset and the install check runs, as for UPDATE=1.
 */
class OverwriteConfirmListener implements DialogInterface.OnClickListener {

	final RallenexInstallActivity activity;

	/**
	 * The check box is read when OK is pressed, not when the dialog is built.
	 */
	private final CheckBox box;

	OverwriteConfirmListener(RallenexInstallActivity act, CheckBox checkBox) {
		activity = act;
		box = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A dialog whose window is already gone must not stop the reset below.
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		// The flag is set before the reset and the install check so that both see it.
		RallenexApplication.settings.setBooleanValue("android.OVERWRITE.SETTINGS", box.isChecked());
		InstallManager.getInstance().resetApplicationState(activity);
		activity.checkInstallState();
	}
}
