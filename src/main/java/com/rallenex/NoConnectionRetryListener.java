package com.rallenex;

import android.view.View;

class NoConnectionRetryListener implements View.OnClickListener {
    final RallenexNoConnectionActivity activity;
    private final int index;

    NoConnectionRetryListener(RallenexNoConnectionActivity noConnectionActivity, int index) {
        this.activity = noConnectionActivity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Runs the same config item again, then closes this screen whether or not the command
        // succeeds.
        RallenexApplication.instance.runCommand(activity, index, activity, false);
        activity.finish();
    }
}
