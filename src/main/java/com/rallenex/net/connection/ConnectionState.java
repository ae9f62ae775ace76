/*
 * Connection phases that ReconnectLoop sets as it connects, waits and drops.
 */
package com.rallenex.net.connection;

public enum ConnectionState {
	CONNECTING,
	CONNECTED,
	DISCONNECTED
}
