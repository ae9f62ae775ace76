/*
 * Outcome of one status read: payload parsed, read timed out, or failed.
 */
package com.rallenex.status2;

public enum ReadStatus {
    READ,
    PENDING,
    FAILED
}
