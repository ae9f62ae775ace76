/*
 * Receives tagged log lines from CommandProcessor and PhoneNumberHelper.
 */
package com.rallenex.util;

public interface LogSink
{
	void log(String tag, String message);
	
}
