/*
 * Forwards a click on the view it is attached to into the owning configuration activity's
 * applySettings.
 */
package com.rallenex.widgets;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {

    final WidgetConfigActivityBase activity;

    ApplyClickListener(final WidgetConfigActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.applySettings();
    }
}
