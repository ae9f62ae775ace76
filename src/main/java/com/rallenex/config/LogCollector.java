/*
 * Collects messages for display: log() also writes to the app log and stores "tag: message", while
 * addMessage() stores text as it is.
 */
package com.rallenex.config;

import com.rallenex.AppLog;
import com.rallenex.util.LogSink;

import java.util.ArrayList;

public class LogCollector implements LogSink {

	private ArrayList messages;

	public LogCollector() {
		messages = new ArrayList();
	}

	/**
	 * Returns the live list, so later calls change what the caller sees.
	 */
	public ArrayList getMessages() {
		return messages;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	@Override
	public void log(String tag, String message) {
		AppLog.instance.appendLog(tag, message);
		messages.add(tag+": "+message);
	}

	public void clearMessages() {
		messages.clear();
	}

}
