/*
 * Callback that receives the notifying source and an untyped argument.
 */
package com.rallenex.observer;

public interface Observer {
    void update(Observable o, Object arg);
}
