/*
 * Keeps a list of observers, guarded by the object's lock. notifyObservers calls each observer's
 * update with this object and the given argument. addObserverAndNotify also pushes an initial
 * value to the newly added observer at once.
 */
package com.rallenex.observer;

import java.util.ArrayList;

public abstract class ObservableBase implements Observable {
    private ArrayList observers = new ArrayList();
    private boolean closed = false;

    public ObservableBase() {
    }

    public synchronized void addObserver(final Observer observer) {
        observers.add(observer);
    }

    public synchronized void addObserverAndNotify(final Observer observer, Object arg) {
        observers.add(observer);
        observer.update(this, arg);
    }

    public synchronized void removeObserver(final Observer observer) {
        observers.remove(observer);
    }

    /**
     * The count is read again on each step, so an observer added during a pass is also called in
     * that pass.
     */
    public void notifyObservers(Object arg) {
        for (int i = 0; i < countObservers(); i++) {
            ((Observer) observers.get(i)).update(this, arg);
        }
    }

    public synchronized int countObservers() {
        return observers.size();
    }

    public synchronized void close() {
        closed = true;
    }
}
