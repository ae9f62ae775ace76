/*
 * Click handler for the no-connection screen. It asks the application to run the command
 * identified by activityId again, then finishes the screen.
 */
package com.rallenex;

import android.view.View;

class NoConnectionRetryListener implements View.OnClickListener {
    final RallenexNoConnectionActivity activity;
    /**
     * Passed unchanged to runCommand to say which command is retried.
     */
    private final int activityId;

    NoConnectionRetryListener(RallenexNoConnectionActivity noConnectionActivity, int activityId) {
        this.activity = noConnectionActivity;
        this.activityId = activityId;
    }

    @Override
    public void onClick(View v) {
        RallenexApplication.instance.runCommand(activity, activityId, activity, false);
        activity.finish();
    }
}
