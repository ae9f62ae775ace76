/*
 * Marker type with no methods, passed to observers as the source of an update.
 */
package com.rallenex.observer;

public interface Observable {}
