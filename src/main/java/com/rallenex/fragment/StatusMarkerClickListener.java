/*
 * When a is called, shows a dialog titled with the status name that displays its reserved2 text.
 * The dialog's neutral button hands the stored coordinates to MapsNeutralClickListener. It then
 * calls a on the marker stored in the constructor, not on the one passed in, and returns true.
 */
package com.rallenex.fragment;

import android.app.AlertDialog;

import com.rallenex.R;
import com.rallenex.featurenames.BaseResponse;

class StatusMarkerClickListener implements com.google.android.gms.maps.g {
	final RallenexStatusFragment fragment;
	private final BaseResponse status;
	/**
	 * The coordinates are stored apart from the marker and are used only for the maps button.
	 */
	private final double latitude;
	private final double longitude;
	private final com.google.android.gms.maps.model.d marker;

	StatusMarkerClickListener(final RallenexStatusFragment fragment,
			final BaseResponse status,final com.google.android.gms.maps.model.d marker,
			final double lat, final double lon) {
		this.fragment = fragment;
		this.status = status;
		this.marker = marker;
		this.latitude = lat;
		this.longitude = lon;
	}

	@Override
	public boolean a(final com.google.android.gms.maps.model.d m) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
		fragment.getActivity());
		builder.setTitle(status.name);
		builder.setMessage(status.reserved2);
		builder.setNeutralButton(R.string.googlemaps,
		new MapsNeutralClickListener(this,latitude,longitude));
		builder.show();
		marker.a();
		return true;
	}

	
}
