/*
 * Cancel button of the chat chooser built by ChatOpenClickListener. It dismisses the dialog and
 * ignores any IllegalArgumentException that dismiss throws.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ChatOpenClickListener parent;

	CancelDialogListener(ChatOpenClickListener parent) {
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
