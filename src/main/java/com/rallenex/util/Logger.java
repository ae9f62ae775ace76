package com.rallenex.util;

public interface Logger
{
	/**
	 * Receives a tag and a message.
	 */
	void log(String shortMessage, String longMessage);
	
}
