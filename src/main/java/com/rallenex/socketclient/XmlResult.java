/*
 * Code and message pair, printed as "code: message".
 */
package com.rallenex.socketclient;

class XmlResult {
    int code;
    String message;

    @Override
    public String toString() {
        return String.format("%d: %s", code, message);
    }
}
