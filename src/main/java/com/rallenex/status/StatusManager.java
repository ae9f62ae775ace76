/*
 * Singleton front for status work: listener registration goes to StatusController when SIP is
 * enabled and to PresenceManager otherwise, while commands always go to StatusController. The
 * setting is read on each call, so registering and unregistering reach the same backend only if it
 * has not changed in between.
 */
package com.rallenex.status;

import android.content.Context;
import android.os.Message;

import com.rallenex.RallenexApplication;
import com.rallenex.observer.Observer;

public class StatusManager {

    public static StatusManager instance = new StatusManager();

    private StatusManager() {
    }

    public void postCommand(Context c, Message onResult, String post) {
        StatusController.INSTANCE.postCommand(c, onResult, post);
    }

    // Every onStop calls this to take its listener off again.
    public void unregisterListener(Context c, Observer listener) {
        if (RallenexApplication.settings.isSipEnabled()) {
            StatusController.INSTANCE.removeStatusListener(c, listener);
        } else {
            PresenceManager.INSTANCE.removeListener(listener);
        }
    }

    public void registerFilteredListener(Context c, Observer listener, String account) {
        if (RallenexApplication.settings.isSipEnabled()) {
            StatusController.INSTANCE.addStatusListener(c, listener, account);
        } else {
            PresenceManager.INSTANCE.addListener(listener, account);
        }
    }

}
