/*
 * Stand-in for Google Play services maps, class MarkerOptions: what a marker is made from. The
 * one-letter methods are the obfuscated names the app calls: a(String) sets the title, a(boolean)
 * whether the marker is shown.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;
	boolean visible = true;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions a(String markerTitle) {
		title = markerTitle;
		return this;
	}

	public MarkerOptions a(boolean shown) {
		visible = shown;
		return this;
	}
}
