package com.rallenex;

import android.view.View;

/**
 * Closes the info screen.
 */
class InfoCloseListener implements View.OnClickListener {
    final RallenexInfoActivity activity;

    InfoCloseListener(RallenexInfoActivity rallenexInfoActivity) {
        this.activity = rallenexInfoActivity;
    }

    @Override
    public void onClick(View v) {
        // The close button only finishes the activity and sets no result.
        activity.finish();
    }
}
