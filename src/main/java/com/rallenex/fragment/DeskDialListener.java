/*
 * Posts a desk-dial command through StatusController for a menu row. The command is the configured
 * prefix, then "*postvar1:", the row's phone number and "#", so prefix D and number 204 give
 * D*postvar1:204#.
 */
package com.rallenex.fragment;

import android.view.View;

import com.rallenex.status.StatusController;

/**
 * Implementation of the remote dial desk listener from the contact menu.
 *
 */
class DeskDialListener implements View.OnClickListener {
	final ContactMenuListener menu;
	private final String postData;
	private final int position;
	DeskDialListener(ContactMenuListener menu, String postData, int position) {
		this.menu = menu;
		this.postData = postData;
		this.position = position;
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		StatusController.INSTANCE.postCommand(menu.adapter.getActivity(), null, postData + "*postvar1:" + menu.adapter.getPhoneNumber(position) + "#");					
	}
}
