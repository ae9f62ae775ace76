/*
 * Stand-in for Google Play services maps, class Marker: what GoogleMap.addMarker returns. All of
 * the marker is in its obfuscated base "d", which the app's listeners take.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker extends d {

	public Marker(GoogleMap map, MarkerOptions options) {
		super(map, options);
	}
}
