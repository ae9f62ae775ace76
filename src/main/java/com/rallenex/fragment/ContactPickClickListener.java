/*
 * Stores the EditText held in the clicked view's tag as the fragment's inputText, then hands the
 * fragment to ContactManager.pickContact.
 */
package com.rallenex.fragment;

import android.view.View;
import android.widget.EditText;

import com.rallenex.contacts.ContactManager;

class ContactPickClickListener implements View.OnClickListener {
	final BaseFormFragment fragment;

	ContactPickClickListener(final BaseFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		fragment.inputText = (EditText) v.getTag();
		ContactManager.getInstance().pickContact(fragment);

	}

}
