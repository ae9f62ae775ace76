/*
 * Receives a request's outcome: the response text, or null on failure.
 */
package com.rallenex.redial;

public interface ResultCallback {
    public void onResult(String message);
}
