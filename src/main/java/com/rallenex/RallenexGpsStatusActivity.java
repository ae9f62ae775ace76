package com.rallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks the user to turn GPS on, when location tracking is switched on while GPS is off. OK opens
 * the system location settings; Cancel closes the question.
 */
public class RallenexGpsStatusActivity extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private static final String TAG = RallenexGpsStatusActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.strturnongps);
		// Cancelable, so Back or a touch outside the dialog reaches onCancel and ends the
		// activity.
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);
		builder.setOnCancelListener(this);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			AppLog.instance.log(TAG, "Opening location settings");
			// Started before finish so that the settings screen opens on top.
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		dialog.dismiss();
		// The activity exists only for the dialog, so it ends after either button.
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Without this, a cancelled dialog would leave an empty activity on screen.
		finish();
	}
}
