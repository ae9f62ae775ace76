/*
 * Shows a modal progress dialog over the colleague status screen and takes it down when a result
 * arrives as a handler message. startMonitoring has to run before the result message, because both
 * result cases act only while the dialog field is set. Code 2 is a failure: it shows the
 * internet-error toast and finishes the activity. Code 3 is success and only dismisses the dialog.
 * The activity is held weakly, so no dialog is shown if it has already been collected.
 */
package com.rallenex;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class ColleagueProgressHandler extends Handler {
    /**
     * Set by startMonitoring and cleared by either result message, so a repeated result message
     * does nothing.
     */
    private ProgressDialog progressDialog;
    private WeakReference activityRef;

    public ColleagueProgressHandler(RallenexStatusColleagueActivity rallenexStatusColleagueActivity) {
        this.activityRef = new WeakReference(rallenexStatusColleagueActivity);
    }

    public void startMonitoring() {
        RallenexStatusColleagueActivity activity = (RallenexStatusColleagueActivity) this.activityRef
                .get();
        AppLog.instance.log(RallenexStatusColleagueActivity.TAG, "Monitoring Progress");
        if (activity != null) {
            // Empty title and indeterminate progress, with the getting-status text as the message.
            this.progressDialog = ProgressDialog.show(activity, "",
                    activity.getText(R.string.gettingstatus), true);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        RallenexStatusColleagueActivity activity = (RallenexStatusColleagueActivity) this.activityRef
                .get();
        switch (msg.what) {
            case 2: // Stop Progress Dialog: error
                if (this.progressDialog != null) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.interneterror, Toast.LENGTH_LONG).show();
                        activity.finish();
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached, for example once the activity is finishing. The
                        // exception is swallowed and the field is cleared anyway.
                        try {
                            this.progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                    this.progressDialog = null;
                }
                break;
            case 3: // Stop Progress Dialog: Done
                if (this.progressDialog != null) {
                    try {
                        this.progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    this.progressDialog = null;
                }
                break;
        }
    }
}
