/*
 * Stand-in for Google Play services maps: the marker, under the obfuscated name "d" that the
 * info-window adapter (maps.f) and the click listener (maps.g) take. Marker extends it, so the
 * Marker the app gets from GoogleMap.addMarker is a d. a() opens the marker's info window.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class d {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final int iconResource;
	private final boolean visible;

	d(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		// No icon gives 0 here; Play services shows its default marker.
		this.iconResource = options.icon != null ? options.icon.resourceId : 0;
		this.visible = options.visible;
	}

	/** Opens this marker's info window (closing any other). */
	public void a() {
		map.showInfoWindow(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}

	/** The drawable resource of the marker's icon, 0 for none; the placeholder draws it. */
	public int getIconResource() {
		return iconResource;
	}
}
