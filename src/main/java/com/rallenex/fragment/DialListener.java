/*
 * Dials a menu row's phone number by passing the command handler's redial both a tel: URI and the
 * raw number, e.g. tel:204 and 204.
 */
package com.rallenex.fragment;

import android.net.Uri;
import android.view.View;

import com.rallenex.RallenexApplication;

class DialListener implements View.OnClickListener {
	final ContactMenuListener menu;
	private final int position;
	DialListener(ContactMenuListener menu, int position) {
		this.menu = menu;
		this.position = position;
	}
	
	/**
	 * {@inheritDoc}
	 */		
	@Override
	public void onClick(View v) {
		String number = menu.adapter.getPhoneNumber(position);
		Uri uri = Uri.parse("tel:" + number);
 		RallenexApplication.commandHandler.redial(uri, number);
	}
}
