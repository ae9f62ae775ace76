/*
 * Handles the positive button of AddStatusDialog. It disables the status button and dismisses the
 * dialog. It then loads the action names for the dialog's position into the dialog's values and
 * posts the first name to the status tracker with what 3 and arg2 3. Finally it runs the command
 * at that position, passing the dialog itself.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;
import android.os.Message;

import com.rallenex.RallenexApplication;

class AddStatusConfirmListener implements DialogInterface.OnClickListener {
	final AddStatusDialog parent;

	AddStatusConfirmListener(AddStatusDialog parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The button is disabled before anything else; only a new AddStatusDialog built on an
		// interactive fragment enables it again.
		parent.button.setEnabled(false);

		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {

		}
		// This must be set before runCommand below, which receives the dialog whose getNames
		// returns this array.
		parent.values = RallenexApplication.configStore.getActionNames(parent.position);
		final Message msg = Message.obtain(RallenexApplication.commandHandler.statusTracker);
		msg.arg2 = 3;
		// Assumes getActionNames returns at least one element, or this throws.
		msg.obj = parent.values[0];
		msg.what = 3;
		msg.sendToTarget();
		RallenexApplication.instance.runCommand(parent.fragment.getActivity(), parent.position,	parent, false);

	}

}
