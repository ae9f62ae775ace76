/*
 * Stand-in for Google Play services maps, class UiSettings. The app calls one toggle under its
 * obfuscated name, a(boolean), to switch off a map control; the placeholder map draws no controls,
 * so the setting is only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean controlsEnabled = true;

	UiSettings() {
	}

	public void a(boolean enabled) {
		controlsEnabled = enabled;
	}
}
