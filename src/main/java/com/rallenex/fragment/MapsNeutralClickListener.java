/*
 * Neutral button of the marker dialog. It builds a geo URI from the stored coordinates, dismisses
 * the dialog and starts an ACTION_VIEW intent from the marker listener's fragment.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

class MapsNeutralClickListener implements DialogInterface.OnClickListener {
	final StatusMarkerClickListener parent;

	private final double latitude;
	private final double longitude;

	MapsNeutralClickListener(StatusMarkerClickListener parent, final double lat,
			final double lon) {
		this.parent = parent;
		this.latitude = lat;
		this.longitude = lon;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Locale.US keeps a decimal point in the formatted numbers. For example, 48.5 and 9.25
		// give geo:48.500000,9.250000?q=48.500000,9.250000.
		Uri uri = Uri.parse(String.format(Locale.US,
				"geo:%f,%f?q=%f,%f", latitude, longitude,
				latitude,longitude));
		final Intent intent = new Intent(
		android.content.Intent.ACTION_VIEW, uri);
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {

		}
		parent.fragment.startActivity(intent);

	}
}
