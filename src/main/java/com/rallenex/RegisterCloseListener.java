/*
 * Click handler that closes the register screen by finishing its activity, without submitting
 * anything.
 */
package com.rallenex;

import android.view.View;

class RegisterCloseListener implements View.OnClickListener {
    final RallenexRegisterActivity activity;

    RegisterCloseListener(RallenexRegisterActivity rallenexRegisterActivity) {
        this.activity = rallenexRegisterActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
