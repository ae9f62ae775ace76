/*
 * Finishes the activity it was built with when it receives message code 0, and ignores other
 * codes. The activity is held through a WeakReference, so a queued message does not keep a
 * destroyed activity alive.
 */
package com.rallenex;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ActivityFinishHandler extends Handler {
    private WeakReference activityRef;

    public ActivityFinishHandler(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The reference is cleared once the activity is garbage-collected, so get can
                // return null, and the finish is then skipped.
                Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
                break;
        }
    }
}
