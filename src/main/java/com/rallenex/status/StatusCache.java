/*
 * Keeps one status response per user in a process-wide list, saved to the private file "cache.obj"
 * with Java serialization and read back by load. Connection flips arrive as Boolean updates: a
 * drop resets every entry, and a reconnect prunes unflagged entries except the own user's.
 * updateResponse replaces by userId or appends, forwards positive reserved11 counts to
 * MessageCache and redraws status widgets for the configured user. Each change calls close() and
 * then notifies observers with the live list. The methods here lock this instance around their
 * work on the list, but getResponses and notifications hand out the live list itself.
 */
package com.rallenex.status;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.command.MessageCache;
import com.rallenex.observer.Observable;
import com.rallenex.observer.ObservableBase;
import com.rallenex.observer.Observer;
import com.rallenex.widgets.RallenexAppWidgetStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StatusCache extends ObservableBase implements Observer {

    public static StatusCache instance = new StatusCache();

    private static final String TAG = StatusCache.class.getSimpleName();

    /**
     * The list wrapper has its own lock, distinct from this instance's monitor; the loops below
     * rely on their methods being synchronized on this instance.
     */
    @SuppressWarnings("unchecked")
    private List responses = Collections.synchronizedList(new ArrayList());
    /**
     * Starts false, so the first true update after start-up runs removeStale.
     */
    private boolean connected = false;

    private StatusCache() {
    }

    // Synchronized
    private synchronized void resetAll() {
        // Every entry ends with flag false, so the next removeStale keeps it only if it belongs to
        // the own user or a response with flag true replaces it first; reserved8 is cleared only
        // for the own user.
        for (RallenexStatusResponse response : (List<RallenexStatusResponse>) responses) {
            response.reserved9 = 4;

            if (response.userId.equals(RallenexApplication.settings.getCtUsername())) {
                response.reserved8 = 0;
            }
            response.flag = false;
        }

        // notify observers
        close();
        notifyObservers(responses);
    }

    // Synchronized
    public synchronized RallenexStatusResponse findResponse(String userId) {
        for (RallenexStatusResponse response : (List<RallenexStatusResponse>) responses) {
            // Matches either userId or ctePost and returns the first hit in list order, or null
            // when nothing matches.
            if (response.userId.equals(userId) || response.ctePost.equals(userId)) {
                return response;
            }
        }
        return null;
    }

    // Synchronized
    synchronized void removeStale() {
        // The saved file is deleted first, so until save() runs again a load finds no cache.
        RallenexApplication.instance.deleteFile("cache.obj");

        List temp = Collections.synchronizedList(new ArrayList());

        for (RallenexStatusResponse response : (List<RallenexStatusResponse>)responses) {
            // Keeps flagged entries plus the own user's, and marks the kept own entry as flagged;
            // own(false), x(true), y(false) becomes own(true), x(true).
            if (response.flag || response.userId.equals(RallenexApplication.settings.getCtUsername())) {
                temp.add(response);
                if (!response.flag) {
                    response.flag = true;
                }
            }
        }

        // Refilled in place rather than replaced, so observers already holding this list see the
        // pruned contents.
        responses.clear();
        responses.addAll(temp);

        AppLog.instance.log(TAG, "Cleared STATUS Cache: " + responses.size());
        // notify observers
        close();
        notifyObservers(responses);
    }

    // Synchronized
    public synchronized void onConnectionChanged(Observable observable, Boolean connected) {
        // Reacts only when the connected state flips. true to false resets all entries, false to
        // true drops stale ones, and a repeated value does nothing.
        if (!connected && this.connected) {
            resetAll();
        } else if (connected && !this.connected) {
            removeStale();
        }
        this.connected = connected;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A non-Boolean payload fails the cast, and a null one fails when unboxed in
        // onConnectionChanged.
        onConnectionChanged(observable, (Boolean) data);
    }

    // Synchronized
    @Override
    public synchronized void addObserver(Observer observer)
    {
        // A new observer is handed the current list at once instead of waiting for the next
        // change.
        super.addObserverAndNotify(observer, responses);
    }

    public synchronized void updateResponse(RallenexStatusResponse response) {
        AppLog.instance.log(TAG, "Updated STATUS Cache: " + response.name + " " + response.userId +
                " " + response.flag + " '" + response.presence + "' '" + response.reserved11 + "'");
        int index = -1;

        // Linear search for the first entry with the same userId; the new response then replaces
        // it in place or is appended.
        for (int i = 0; i < responses.size(); i++) {
            RallenexStatusResponse presence = ((RallenexStatusResponse) responses.get(i));
            if (presence.userId.equals(response.userId)) {
                index = i;
                break;
            }
        }

        // A positive reserved11 count is forwarded on every update, even when the entry already
        // existed.
        if (response.reserved11 > 0) {
            MessageCache.INSTANCE.notifyNewMessage(response.reserved11, response.userId);
        }

        if (index == -1) {
            responses.add(response);
            index = responses.indexOf(response);
        } else {
            responses.set(index, response);
        }

        // Update App Widget
        // The home-screen status widgets are redrawn only when the response belongs to the
        // configured CTUSERNAME.
        if (response != null && response.userId.equals(
            RallenexApplication.settings.getParameter("CTUSERNAME"))) {
            AppWidgetManager gm = AppWidgetManager.getInstance(RallenexApplication.instance);
            int[] ids = gm.getAppWidgetIds(
                new ComponentName(RallenexApplication.instance, RallenexAppWidgetStatus.class));
            for (int appWidgetId : ids) {
                RallenexAppWidgetStatus.updateStatusWidget(
                        RallenexApplication.instance, gm, appWidgetId, response);
            }
        }

        // notify observers
        close();
        notifyObservers(responses);
    }

    // Synchronized
    public synchronized String getNameFor(String id) {
        for (RallenexStatusResponse response : (List<RallenexStatusResponse>) responses) {
            if (response.userId.equals(id)) {
                return response.name;
            }
        }
        return null;
    }

    // Synchronized
    @SuppressWarnings("unchecked")
    public void load() {
        synchronized (this) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(RallenexApplication.instance.openFileInput("cache.obj"));

                List log = null;
                synchronized (this) {
                    // readObject runs before clear, so an unreadable or corrupt file leaves the
                    // current entries in place, and a missing file is ignored.
                    log = (List) in.readObject();
                    responses.clear();
                    // Each loaded entry goes through updateResponse, so loading also triggers
                    // MessageCache notices, widget redraws and one observer notification per
                    // entry.
                    for (RallenexStatusResponse response : (List<RallenexStatusResponse>) log) {
                        updateResponse(response);
                    }

                    AppLog.instance.log(TAG, "Loaded STATUS Cache: " + responses.size());
                }

                in.close();

            } catch (FileNotFoundException e) {
                // no cache saved yet
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException e) { }
                }
            }
        }
    }

    // Synchronized
    public void save() {
        synchronized (this) {
            RallenexApplication.instance.deleteFile("cache.obj");

            ObjectOutputStream out = null;
            try {
                // resetAll runs before writing, so every saved entry has flag false and observers
                // are notified of the reset before the file is written.
                resetAll();

                out = new ObjectOutputStream(RallenexApplication.instance.openFileOutput(
                    "cache.obj", Context.MODE_PRIVATE));
                synchronized(this) {
                    AppLog.instance.log(TAG, "Saving STATUS Cache: " + responses.size());
                    out.writeObject(responses);
                }
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try { out.close(); } catch (IOException e) { }
                }
            }
        }
    }

    // Synchronized
    public synchronized List getResponses() {
        AppLog.instance.log(TAG, "Get STATUS Cache: " + responses.size());
        // An empty cache is never returned: the entry from collect() is added to the stored list
        // itself and stays for later callers, and the live list, not a copy, is handed back.
        if (responses.size() == 0) {
            responses.add(RallenexStatusResponse.collect());
        }
        return responses;
    }

    // Synchronized
    public synchronized Map getLinkedUsers() {
        // TreeMap orders users by name; two entries with the same name keep only the userId seen
        // last, and the own user is never included.
        Map users = new TreeMap();
        for (RallenexStatusResponse response : (List<RallenexStatusResponse>)responses) {
            if (response.reserved11 > 0 &&
                !response.userId.equals(RallenexApplication.settings.getCtUsername())) {
                users.put(response.name, response.userId);
            }
        }
        return users;
    }
}
