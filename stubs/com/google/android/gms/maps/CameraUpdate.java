/*
 * Stand-in for Google Play services maps, class CameraUpdate: the camera move that
 * CameraUpdateFactory builds and GoogleMap applies (a target and, optionally, a zoom level).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	/** NaN keeps the map's current zoom. */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
