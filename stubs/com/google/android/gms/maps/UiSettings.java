/*
 * Stand-in for Google Play services maps, class UiSettings. The app calls one toggle under its
 * obfuscated name, a(boolean), to switch off a map control; the placeholder map draws no controls,
 * so the call does nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void a(boolean enabled) {
	}
}
