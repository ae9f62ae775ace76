/*
 * Supplies a view for one status. The infowindow layout is inflated once in the constructor and
 * reused. Method a fills the layout's title with the status name and its snippet with lastUpdate,
 * while b returns null.
 */
package com.rallenex.fragment;

import android.view.View;
import android.widget.TextView;

import com.rallenex.R;
import com.rallenex.featurenames.BaseResponse;

class StatusInfoWindowAdapter implements com.google.android.gms.maps.f {

	final RallenexStatusFragment fragment;
	private View view;
	private BaseResponse status;

	public StatusInfoWindowAdapter(final RallenexStatusFragment fragment, final BaseResponse status) {
		this.fragment = fragment;
		// The layout is inflated with no parent, once per adapter, so every call to a returns this
		// same view, refilled.
		view = fragment.getActivity().getLayoutInflater().inflate(R.layout.infowindow, null);
		this.status = status;
	}

	@Override
	public View b(com.google.android.gms.maps.model.d marker) {

		return null;
	}

	@Override
	public View a(com.google.android.gms.maps.model.d marker) {
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView body = (TextView) view.findViewById(R.id.snippet);

		title.setText(status.name);
		body.setText(status.lastUpdate);
		return view;
	}

}
