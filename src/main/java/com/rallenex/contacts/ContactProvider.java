/*
 * Contract for contact lookups, contact picking and number selection that ContactManager delegates
 * to; AndroidContactProvider is the implementation it creates.
 */
package com.rallenex.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.InputStream;

public interface ContactProvider {
	public Uri findPhoneUri(ContentResolver contentResolver, String gsmNumber);
	
	public Uri getPhoneUri();

	public void pickContact(Fragment fragment);
	
	public void showContactNumbers(Fragment fragment, Uri uri, final int index, final int requestCode);
	
	/**
	 * Returns an SQL selection over data rows for the raw contacts of the given contact id.
	 */
	public String getRawContactSelection(Activity activity, long id);

	public String getNumberColumn();
	
	public Uri findContactUri(ContentResolver contentResolver, String emailAddress);

	public InputStream findContactPhoto(ContentResolver contentResolver, String emailAddress);
	
	public String findContactName(ContentResolver contentResolver, String gsmNumber);

	public String findEmailDisplayName(ContentResolver contentResolver, String emailAddress);
}
