/*
 * Delivers call-log change events to a CallLogMonitor. Holding the monitor's lock, it requeries
 * the shared cursor and reads the newest row. When that row is outgoing and a pending number is
 * set, it runs fixCallLog and then clears the pending number. The monitor's cached column indexes
 * must already be set, which start does before registering this observer.
 */
package com.rallenex.redial;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

import com.rallenex.AppLog;

class CallLogObserver extends ContentObserver {
    final CallLogMonitor monitor;

    CallLogObserver(CallLogMonitor owner, Handler h) {
        super(h);

        monitor = owner;
    }

    @Override
    public void onChange(boolean self) {
        synchronized (monitor) {
            int countBefore = monitor.cursor.getCount();
            // The requery reloads the cursor so the first row is the entry just written. The
            // counts before and after are only logged.
            monitor.cursor.requery();

            int countAfter = monitor.cursor.getCount();
            AppLog.instance.log(CallLogMonitor.TAG, "CallLog Generic UPDATE Event!!! " + self + " " + countBefore + " < " + countAfter + " = " + monitor.pendingNumber);

            if (monitor.cursor.moveToFirst()) {
                int ct = monitor.cursor.getInt(monitor.typeColumn);
                int newC = monitor.cursor.getInt(monitor.newColumn);
                String number = monitor.cursor.getString(monitor.numberColumn);

                AppLog.instance.log(CallLogMonitor.TAG, "Call Log Updated: ct=" + ct + " newC=" + newC + " number=" + number);

                switch (ct) {
                    case CallLog.Calls.OUTGOING_TYPE: {
                        AppLog.instance.log(CallLogMonitor.TAG, "Call is outgoing... ");

                        int cid = monitor.cursor.getInt(monitor.idColumn);

                        AppLog.instance.log(CallLogMonitor.TAG, "CallLog Generic " + cid + ": " + number + " " + newC + " " + ct);

                        if (monitor.pendingNumber != null) {
                            boolean stop = false;

                            // Up to three attempts, stopping at the first true. For example, if
                            // the first update throws SQLiteException and the second succeeds,
                            // fixCallLog runs twice.
                            for (int n = 0; n < 3 && !stop; n++) {
                                if (monitor.fixCallLog(monitor.cursor, monitor.pendingNumber)) {
                                    stop = true;
                                }
                            }

                            // Cleared whatever the outcome, even when the prefix did not match.
                            // One pending number is therefore used for a single outgoing change
                            // event, and later events do nothing until setPendingNumber is called
                            // again.
                            monitor.pendingNumber = null;
                        }
                    }
                    break;
                }
            }

            super.onChange(self);
        }
    }
}
