package com.rallenex.fragment;

import android.content.DialogInterface;

/**
 * Implementation of the dismiss dialog listener.
 *
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final ContactMenuListener menu;
	DialogDismissListener(ContactMenuListener menu) {
		this.menu = menu;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both the cancel button and the action listeners ignore this exception from dismiss.
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Dismiss failures are ignored
		}		
	}
}
