/*
 * Opens a map view at the coordinates of a menu row, closes the menu, and then starts an
 * ACTION_VIEW intent with a geo URI.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

/**
 * Implementation of listener for display position on a map.
 *
 */
class MapLocationListener implements View.OnClickListener {
	final ContactMenuListener menu;
	private final int position;
	MapLocationListener(ContactMenuListener menu, int position) {
		this.menu = menu;
		this.position = position;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {				
		// Coordinates are stored as strings that may use a comma as decimal separator; replacing
		// it lets Double.valueOf parse them, so "48,5" becomes 48.5.
		double latitude = Double.valueOf(menu.adapter.getLatitude(position).replace(',','.'));
		double longitude = Double.valueOf(menu.adapter.getLongitude(position).replace(',','.'));
		// Locale.US keeps dots in the formatted numbers, giving geo:48.5,9.1?q=48.5,9.1 for those
		// coordinates.
		Uri uri = Uri.parse(String.format(Locale.US, "geo:%s,%s?q=%s,%s", latitude, longitude, latitude, longitude));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			menu.dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Dismiss failures are ignored
		}
		menu.adapter.getActivity().startActivity(intent);
	}
}
