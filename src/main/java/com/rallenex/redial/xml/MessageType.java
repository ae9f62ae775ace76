/*
 * Top-level element names for which ResponseParser creates a dedicated handler; valueOf matches
 * them exactly.
 */
package com.rallenex.redial.xml;

enum MessageType {
    UserStatus,
    ServerClientCommand,
    Message,
    menucommands,
}
