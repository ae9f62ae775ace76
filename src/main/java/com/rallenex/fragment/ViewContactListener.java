/*
 * Opens the device contact for a menu row. It looks up the contact URI from the row's cte post URL
 * through ContactManager, closes the menu, and then starts an ACTION_VIEW intent.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallenex.contacts.ContactManager;

/**
 * Implementation of the view contact listener.
 *
 */
class ViewContactListener implements View.OnClickListener {
	final ContactMenuListener menu;
	private final int position;
	ViewContactListener(ContactMenuListener menu, int position) {
		this.menu = menu;
		this.position = position;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		String cteUrl = menu.adapter.getContactUri(position);
		// The lookup is repeated at click time, so it reflects the contacts as they are then, not
		// as they were when the button was enabled.
		Uri uri = ContactManager.getInstance().findContactUri(menu.adapter.getActivity().getContentResolver(), cteUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// An IllegalArgumentException from dismiss is ignored, so the contact view still opens.
		try {
			menu.dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Dismiss failures are ignored
		}
		menu.adapter.getActivity().startActivity(intent);
	}
}
