/*
 * Stand-in for Google Play services maps, class GoogleMap. No map is rendered: the map keeps its
 * markers, camera, info-window adapter and marker click listener, and SupportMapFragment draws them
 * in a plain placeholder. The one-letter methods are the obfuscated names the app calls:
 * b() clears the markers, a(f) sets the info-window adapter, a(g) the marker click listener,
 * a(CameraUpdate) moves the camera and b(CameraUpdate) animates it (here: moves it at once).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.d;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();

	final List<Marker> markers = new ArrayList<Marker>();
	LatLng cameraTarget;
	float cameraZoom;

	private f infoWindowAdapter;
	private g markerClickListener;

	/** The marker whose info window is open, or null. */
	d infoWindowMarker;
	/** The window or contents the adapter gave for it (null: the default, its title). */
	View infoWindowView;
	/** True when infoWindowView is the whole window, false when it goes into the default frame. */
	boolean infoWindowIsFrame;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		fragment.redraw();
		return marker;
	}

	/** Removes every marker (and so the open info window). */
	public void b() {
		markers.clear();
		infoWindowMarker = null;
		infoWindowView = null;
		fragment.redraw();
	}

	public void a(f adapter) {
		infoWindowAdapter = adapter;
	}

	public void a(g listener) {
		markerClickListener = listener;
	}

	public void a(CameraUpdate update) {
		cameraTarget = update.target;
		if (!Float.isNaN(update.zoom)) {
			cameraZoom = update.zoom;
		}
		fragment.redraw();
	}

	public void b(CameraUpdate update) {
		a(update);
	}

	/**
	 * Opens the info window of a marker; called by the marker's a(). The adapter is asked for the
	 * whole window first, then for the contents of the default frame.
	 */
	public void showInfoWindow(d marker) {
		infoWindowMarker = marker;
		infoWindowView = null;
		infoWindowIsFrame = false;
		if (infoWindowAdapter != null) {
			infoWindowView = infoWindowAdapter.b(marker);
			if (infoWindowView != null) {
				infoWindowIsFrame = true;
			} else {
				infoWindowView = infoWindowAdapter.a(marker);
			}
		}
		fragment.redraw();
	}

	/**
	 * A tap on a marker in the placeholder. The click listener gets it first; if it does not handle
	 * it, the marker's info window opens and the camera centres on it.
	 */
	void onMarkerTapped(d marker) {
		if (markerClickListener != null && markerClickListener.a(marker)) {
			return;
		}
		marker.a();
		a(CameraUpdateFactory.newLatLng(marker.getPosition()));
	}
}
