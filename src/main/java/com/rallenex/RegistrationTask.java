/*
 * Runs registration off the UI thread. onPreExecute shows a progress dialog. doInBackground passes
 * the password and code field texts to the initializer's register. onPostExecute dismisses the
 * dialog and acts on the returned text. A result starting with OK sets the overwrite-settings
 * flag, completes registration and closes the screen. Any other text is shown as the message of an
 * info screen titled Registration Problem before the register screen closes.
 */
package com.rallenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

class RegistrationTask extends AsyncTask<Context, Void, String> {
    final RallenexRegisterActivity activity;

    RegistrationTask(RallenexRegisterActivity rallenexRegisterActivity) {
        super();
        this.activity = rallenexRegisterActivity;
    }

    protected String registerInBackground(Context... params) {
        AppLog.instance.log(RallenexRegisterActivity.TAG, "doInBackground Registration!");
        return RallenexApplication.initializer.register
                (activity.pwdField.getText().toString(), activity.codeField.getText().toString());
    }

    protected void onRegistrationResult(String result) {
        AppLog.instance.log(RallenexRegisterActivity.TAG, "onPostExecute Registration!");
        try {
            // dismiss can throw IllegalArgumentException when the dialog's window is already
            // detached. It is swallowed so the result is still handled.
            progressDialog.dismiss();
        } catch (IllegalArgumentException ex) {
        }

        // Prefix match, so "OK" or "OK" followed by more text both count as success.
        if (result.startsWith("OK")) {
            RallenexApplication.settings.setBooleanValue("android.OVERWRITE.SETTINGS",  true);
            RallenexApplication.initializer.finishRegistration();
            activity.finish();
        } else {
            Intent activityIntent = new Intent(activity, RallenexInfoActivity.class);
            activityIntent.putExtra("TITLE", "Registration Problem");
            activityIntent.putExtra("MESSAGE", result);
            activity.startActivity(activityIntent);
            activity.finish();
        }
    }

    private ProgressDialog progressDialog;

    @Override
    protected String doInBackground(Context... params) {
        return registerInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onRegistrationResult(result);
    }

    @Override
    protected void onPreExecute() {
        AppLog.instance.log(RallenexRegisterActivity.TAG, "onPreExecute Registration!");
        progressDialog = ProgressDialog.show(activity, "", "Registering, Please Wait...", true);
        super.onPreExecute();
    }
}
