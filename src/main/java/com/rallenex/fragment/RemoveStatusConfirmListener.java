/*
 * Positive button of RemoveStatusDialog. It disables the status button, dismisses the dialog and
 * runs the remove command looked up for the dialog's featureId. The dialog itself is passed along,
 * and its names and values are empty arrays.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;

import com.rallenex.RallenexApplication;

class RemoveStatusConfirmListener implements DialogInterface.OnClickListener {
	final RemoveStatusDialog parent;

	RemoveStatusConfirmListener(RemoveStatusDialog parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		parent.button.setEnabled(false);

		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {

		}
		// The command is the position of the feature's remove action.
		int command = RallenexApplication.configStore
				.getRemoveStatusId(parent.featureId);
		RallenexApplication.instance.runCommand(parent.fragment.getActivity(),
				command, parent, false);
		
	}
}
