/*
 * When clicked, checks the register screen's password and code fields and shows a toast for the
 * first empty one; otherwise it starts a registration task. The password is checked first, so with
 * both fields empty only the password prompt appears.
 */
package com.rallenex;

import android.view.View;
import android.widget.Toast;

class RegisterClickListener implements View.OnClickListener {
    final RallenexRegisterActivity activity;

    RegisterClickListener(RallenexRegisterActivity rallenexRegisterActivity) {
        this.activity = rallenexRegisterActivity;
    }

    @Override
    public void onClick(View v) {
        AppLog.instance.log(RallenexRegisterActivity.TAG, "OnClick for Registration!");
        if (activity.pwdField.length()==0) {
            Toast.makeText(activity, R.string.reg_enter_password, Toast.LENGTH_LONG).show();
        } else if (activity.codeField.length()==0) {
            Toast.makeText(activity, R.string.reg_enter_code, Toast.LENGTH_LONG).show();
        } else {
            // A new task is created per click, since an AsyncTask instance can execute only once.
            new RegistrationTask(activity).execute(activity);
        }
    }
}
