/*
 * Click handler that closes the no-connection screen by finishing its activity, without retrying
 * anything.
 */
package com.rallenex;

import android.view.View;

class NoConnectionCloseListener implements View.OnClickListener {
    final RallenexNoConnectionActivity activity;

    NoConnectionCloseListener(RallenexNoConnectionActivity noConnectionActivity) {
        this.activity = noConnectionActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
