/*
 * Runs the install of a chosen PBX entry off the UI thread. onPreExecute shows the download splash
 * and a progress dialog and registers the host activity with the shared settings; doInBackground
 * passes the selection to the application initializer; onPostExecute dismisses the dialog, clears
 * that registration and routes the integer result to a screen on the install activity.
 */
package com.rallenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallenex.config.PbxEntry;

class InstallTask extends AsyncTask<Context, Void, Integer> {

	final RallenexInstallActivity activity;

	private final Activity hostActivity;

	private ProgressDialog progressDialog;

	private final PbxEntry selection;

	InstallTask(RallenexInstallActivity act, Activity hostAct, PbxEntry selected) {
		activity = act;
		hostActivity = hostAct;
		selection = selected;
	}

	@Override
	protected Integer doInBackground(Context... theContext) {
		return RallenexApplication.initializer.install(selection);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Dismissing a dialog whose window is already detached throws IllegalArgumentException; it
		// is ignored so the result is still routed.
		try {
			progressDialog.dismiss();
		} catch (final IllegalArgumentException e) {
		}
		RallenexApplication.settings.setActivity(null);
		switch (result) {
		case 1:
			activity.goToMain();
			break;
		case 2:
			activity.openRegister();
			break;
		case 3:
			activity.showFailureOrProceed();
			break;
		case 4:
			activity.showNotRegisteredDialog();
			break;
		// Any other result leaves the splash layout from onPreExecute on screen.
		default:
			break;
		}
	}

	@Override
	protected void onPreExecute() {
		activity.setContentView(R.layout.splash_download);
		progressDialog = ProgressDialog.show(activity, "", hostActivity.getString(R.string.downloadingconfig), true);
		RallenexApplication.settings.setActivity(hostActivity);
		super.onPreExecute();
	}
}
