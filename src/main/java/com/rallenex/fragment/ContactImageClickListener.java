package com.rallenex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the contact behind the status photo in the contacts app.
 */
class ContactImageClickListener implements View.OnClickListener {
	final RallenexStatusFragment fragment;
	private final Uri contactUri;

	ContactImageClickListener(RallenexStatusFragment fragment, Uri contactUri) {
		this.fragment = fragment;
		this.contactUri = contactUri;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
		// Started from the fragment, which must still be attached; the URI is the one fixed at
		// construction.
		fragment.startActivity(intent);
	}
}
