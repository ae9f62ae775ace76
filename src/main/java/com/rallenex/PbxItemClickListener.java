/*
 * Handles a pick in the PBX chooser: it dismisses the dialog, takes the entry at the clicked index
 * from the same list that backs the adapter, and starts the update for that entry on the install
 * activity.
 */
package com.rallenex;

import android.content.DialogInterface;

import com.rallenex.config.PbxEntry;

import java.util.ArrayList;

class PbxItemClickListener implements DialogInterface.OnClickListener {

	final PbxPickerListener parent;

	private final ArrayList pbxList;

	PbxItemClickListener(PbxPickerListener pbxPickerListener, ArrayList thePbxList) {
		parent = pbxPickerListener;
		pbxList = thePbxList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		final PbxEntry selection = (PbxEntry) pbxList.get(which);
		parent.activity.startUpdate(parent.activity, selection);
	}
}
