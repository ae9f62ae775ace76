/*
 * Single access point for contact operations, where every public method forwards its arguments
 * unchanged to one ContactProvider and returns its result. The ContactManager is created on the
 * first getInstance call without any locking, and it always wraps an AndroidContactProvider.
 */
package com.rallenex.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.InputStream;

public class ContactManager {
	/**
	 * Held statically, so the same manager and provider are shared for as long as the class stays
	 * loaded.
	 */
	private static ContactManager instance = null;
	
	private ContactProvider provider = null;
	
	/**
	 * provider is still null at this point on every construction, so an AndroidContactProvider is
	 * always created.
	 */
	private ContactManager() {
		if (this.provider == null)
			this.provider = new AndroidContactProvider();
	}

	/**
	 * Builds the instance on first use; later calls return the same object.
	 */
	public static ContactManager getInstance() {
		if (ContactManager.instance == null)
			ContactManager.instance = new ContactManager();
		
		return ContactManager.instance;
	}
	
	public Uri findPhoneUri(ContentResolver contentResolver, String gsmNumber) {
		return this.provider.findPhoneUri(contentResolver, gsmNumber);
	}

	public String getRawContactSelection(Activity activity, long id) {
		return this.provider.getRawContactSelection(activity, id);
	}
	
	public void pickContact(Fragment fragment) {
		this.provider.pickContact(fragment);
	}
	
	public void showContactNumbers(Fragment fragment, Uri contactUri, final int id, final int requestCode) {
		this.provider.showContactNumbers(fragment, contactUri, id, requestCode);
	}
	
	public Uri getPhoneUri() {
		return this.provider.getPhoneUri();
	}

	public String findContactName(ContentResolver contentResolver, String gsmNumber) {
		return this.provider.findContactName(contentResolver, gsmNumber);
	}

	public String getNumberColumn() {
		return this.provider.getNumberColumn();
	}
	
	public InputStream findContactPhoto(ContentResolver contentResolver, String emailAddress) {
		return this.provider.findContactPhoto(contentResolver, emailAddress);
	}

	public Uri findContactUri(ContentResolver contentResolver, String emailAddress) {
		return this.provider.findContactUri(contentResolver, emailAddress);
	}

	public String findEmailDisplayName(ContentResolver contentResolver, String emailAddress) {
		return this.provider.findEmailDisplayName(contentResolver, emailAddress);
	}
}
