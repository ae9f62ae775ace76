/*
 * Wraps one observer so it gets status response lists passed on from an observable, narrowed to a
 * single account when an account id is given. update casts the incoming data and hands it to
 * handleChanged, which forwards either the whole list or a one-element list holding the matching
 * response. Before each forward it calls the inherited close(), and when no response matches the
 * account the wrapped observer is not called at all.
 */
package com.rallenex.status;

import com.rallenex.AppLog;
import com.rallenex.observer.Observable;
import com.rallenex.observer.ObservableBase;
import com.rallenex.observer.Observer;

import java.util.ArrayList;
import java.util.List;

class FilteredStatusListener extends ObservableBase implements Observer {

    Observer listener;
    final StatusController controller;

    String accountId;

    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable observable, Object data) {
        handleChanged(observable,
                (List<RallenexStatusResponse>) data);
    }

    void handleChanged(Observable observable, List<RallenexStatusResponse> data) {
        AppLog.instance.log(StatusController.TAG, "ListenerWrapper: Changed: " +
                listener.getClass().getSimpleName() + " - " + accountId);

        if (accountId != null) {
            //find matching message
            RallenexStatusResponse foundMessage = null;
            // The loop never breaks, so when several responses share the account id the last one
            // wins; for userIds a, b, a and account a, the third entry is forwarded.
            for (RallenexStatusResponse message : data) {
                if (accountId.equals(message.userId)) {
                    foundMessage = message;
                }
            }

            if (foundMessage != null) {
                List<RallenexStatusResponse> foundList = new ArrayList<RallenexStatusResponse>(1);
                foundList.add(foundMessage);

                close();

                listener.update(this, foundList);
            }

        } else {
            close();

            listener.update(this, data);
        }
    }

    FilteredStatusListener(StatusController controller, Observer listener, String accountId) {
        super();
        this.controller = controller;

        // A null listener fails here on getClass(), so no wrapper is ever built around a null
        // listener.
        AppLog.instance.log(StatusController.TAG, "ListenerWrapper: " +
            listener.getClass().getSimpleName() + " - " + accountId);
        this.listener = listener;
        this.accountId = accountId;
    }


}
