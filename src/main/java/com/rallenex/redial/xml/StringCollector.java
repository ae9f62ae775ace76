/*
 * A log sink that forwards each message to AppLog under ResponseParser's tag and also keeps it, in
 * order, for ResponseParser.getMessagesText to join later.
 */
package com.rallenex.redial.xml;

import com.rallenex.AppLog;
import com.rallenex.util.LogSink;

import java.util.ArrayList;

class StringCollector implements LogSink {
    final ResponseParser owner;

    private ArrayList items;

    public ArrayList getItems() { return items; }

    StringCollector(ResponseParser owner) {
        this.owner = owner;
        items = new ArrayList();
    }

    @Override
    public void log(String tag, String message) {
        AppLog.instance.log(ResponseParser.TAG, message);
        items.add(message);
    }
}
