/*
 * Negative button of RemoveStatusDialog. It dismisses the dialog and swallows any
 * IllegalArgumentException from dismiss, leaving the status button and the command untouched.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;

class RemoveStatusCancelListener implements DialogInterface.OnClickListener {
	final RemoveStatusDialog parent;
	
	RemoveStatusCancelListener(RemoveStatusDialog parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {

		}
	}

}
