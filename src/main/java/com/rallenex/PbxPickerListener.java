/*
 * Dialog button handler that dismisses its dialog. When the initializer returns a PBX list, it
 * shows a chooser over that list whose clicks go to PbxItemClickListener. A null list goes to the
 * activity's failure-or-proceed path instead. One list object backs both the adapter and the click
 * handler, so click indexes match entries.
 */
package com.rallenex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

class PbxPickerListener implements DialogInterface.OnClickListener {

	final RallenexInstallActivity activity;

	PbxPickerListener(RallenexInstallActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		final ArrayList pbxList = RallenexApplication.initializer.getPbxList();
		if (pbxList != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.choose_pbx);
			final ListAdapter adapter = new ArrayAdapter(activity, R.layout.pbx_list_item, pbxList);
			builder.setAdapter(adapter, new PbxItemClickListener(this, pbxList));
			builder.show();
		} else {
			activity.showFailureOrProceed();
		}
	}
}
