/*
 * Stand-in for Google Play services maps, class SupportMapFragment (a support-v4 Fragment). It
 * renders no map: getMap() gives a GoogleMap that keeps markers and camera, and the fragment's view
 * is a grey placeholder listing them. The first line reads "Map" and the camera centre and zoom;
 * each visible marker is a row with its icon and title (or position); tapping a row is a tap on
 * the marker; the open info window is shown under its marker's row.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap(this);
	private LinearLayout placeholder;

	public SupportMapFragment() {
	}

	public GoogleMap getMap() {
		// This map exists from construction, so it is never null. The library gives null until the
		// fragment's view is ready.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		placeholder = new LinearLayout(inflater.getContext());
		placeholder.setOrientation(LinearLayout.VERTICAL);
		placeholder.setBackgroundColor(Color.LTGRAY);
		redraw();
		return placeholder;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		placeholder = null;
	}

	/** Draws the map's state again; called by the map whenever it changes. */
	void redraw() {
		if (placeholder == null) {
			return;
		}
		Context context = placeholder.getContext();
		placeholder.removeAllViews();

		TextView header = new TextView(context);
		String text = "Map";
		if (map.cameraTarget != null) {
			text += String.format(Locale.US, "\n%.6f, %.6f zoom %.0f", map.cameraTarget.latitude,
					map.cameraTarget.longitude, map.cameraZoom);
		}
		header.setText(text);
		placeholder.addView(header);

		for (final Marker marker : map.markers) {
			if (!marker.isVisible()) {
				continue;
			}
			TextView row = new TextView(context);
			if (marker.getTitle() != null) {
				row.setText(marker.getTitle());
			} else {
				row.setText(String.format(Locale.US, "%.6f, %.6f", marker.getPosition().latitude,
						marker.getPosition().longitude));
			}
			if (marker.getIconResource() != 0) {
				row.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					map.onMarkerTapped(marker);
				}
			});
			placeholder.addView(row);

			if (map.infoWindowMarker == marker) {
				View window = infoWindow(context, marker);
				if (window != null) {
					placeholder.addView(window);
				}
			}
		}
	}

	/** The open info window: the adapter's window, its contents in a white frame, or the title. */
	private View infoWindow(Context context, Marker marker) {
		View view = map.infoWindowView;
		if (view == null) {
			if (marker.getTitle() == null) {
				return null;
			}
			TextView title = new TextView(context);
			title.setText(marker.getTitle());
			view = title;
		}
		// An adapter may hand back the same view every time; it can only have one parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (map.infoWindowIsFrame) {
			return view;
		}
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundColor(Color.WHITE);
		frame.setPadding(8, 8, 8, 8);
		frame.addView(view);
		return frame;
	}
}
