/*
 * Watches the device call log and rewrites the newest outgoing entry to the number given through
 * setPendingNumber, but only when the logged number starts with the prefix held in the "SWTBNR"
 * setting. start queries the call log in default sort order (newest first), caches the column
 * indexes and registers a CallLogObserver on the cursor. On each change the observer calls
 * fixCallLog on the first row. release uses the cursor and observer that start created, so it must
 * follow start. pendingNumber is shared with the observer, which reads and clears it while holding
 * this object's lock.
 */
package com.rallenex.redial;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;

public class CallLogMonitor {
    static final String TAG = CallLogMonitor.class.getSimpleName();
    private static final String [] projection = new String[] {
            CallLog.Calls.NUMBER,
            CallLog.Calls.NEW,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls._ID
    };

    private Application application;
    int numberColumn = 0;
    int typeColumn = 0;
    int newColumn = 0;
    int idColumn = 0;
    String pendingNumber = null;

    Cursor cursor;
    private ContentObserver observer;

    protected CallLogMonitor() {
    }

    /**
     * Only the first row is examined, which is the newest entry because start sorts by
     * DEFAULT_SORT_ORDER (date descending). Returns false only when the update throws
     * SQLiteException, so the observer's retry loop tries again. An empty cursor, a non-outgoing
     * type, a prefix mismatch, a null pending number or a finished update all return true.
     */
    final boolean fixCallLog(Cursor cursor, String pendingNumber) {
    	boolean stop = true;
		
		if (cursor.moveToFirst()) {
            String number = cursor.getString(numberColumn);
            int ct = cursor.getInt(typeColumn);
            int cid = cursor.getInt(idColumn);
            int newC = cursor.getInt(newColumn);
            AppLog.instance.log(TAG, "CallLog " + cid + ": " + number + " " + newC);

            // Incoming and missed types have no case here, so they leave the log untouched and
            // return true.
            switch (ct) {
                case CallLog.Calls.OUTGOING_TYPE: {
                    // An outgoing entry that starts with the configured prefix gets the pending number written back
                    if (number.startsWith(RallenexApplication.settings.getParameter("SWTBNR"))) {
                        AppLog.instance.log(TAG, "FIX CallLog last: " + number + " -> " + pendingNumber);
                        Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, cid);

                        // With no pending number the matching entry is left as it is, yet the
                        // method still reports success.
                        if (pendingNumber != null) {
                            ContentValues values = new ContentValues();
                            values.put(CallLog.Calls.NUMBER, pendingNumber);

                            try {
                                int affected = application.getContentResolver().update(uri, values, null, null);
                                AppLog.instance.log(TAG, "Fixed last: " + affected);
                            } catch (SQLiteException exc) {
                                AppLog.instance.log(TAG, "Failed to update call log, " + exc.getMessage());
                                stop = false;
                            }
                        }
                    }
                }
                break;
            }
        }
		
		return stop;
	}

    public void release() {
        cursor.unregisterContentObserver(observer);
        cursor.close();
    }

    public void start(Application application) {
        this.application = application;
        // The projection limits the columns to number, new, type, date and id, and the indexes
        // below are read from this cursor's layout.
        cursor = application.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

        numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
        newColumn = cursor.getColumnIndex(CallLog.Calls.NEW);
        idColumn = cursor.getColumnIndex(CallLog.Calls._ID);

        // new Handler() binds to the calling thread's Looper, so onChange is delivered on the
        // thread that called start.
        observer = new CallLogObserver(this, new Handler());
        cursor.registerContentObserver(observer);
        pendingNumber = null;
    }

    /**
     * Locks this object, the same lock CallLogObserver.onChange holds, so a number cannot be
     * replaced halfway through a fix.
     */
    public void setPendingNumber(String number) {
        synchronized (this) {
            pendingNumber = number;
        }
    }
}
