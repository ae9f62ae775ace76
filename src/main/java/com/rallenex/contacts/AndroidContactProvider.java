/*
 * Resolves phone numbers and email addresses against the Android contacts provider through a
 * ContentResolver, and starts the contact picker and the number-selection screen from a Fragment.
 * findPhoneUri is the main path: it tries an existing contact via lookupPhoneContact, then reuses
 * a placeholder raw contact tagged with a custom mimetype via updateMexContact, and inserts a new
 * placeholder via insertMexContact only when no tagged row exists. Each method opens its own
 * cursor and closes it in a finally block, and no state is kept between calls.
 */
package com.rallenex.contacts;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;

import com.rallenex.AppLog;
import com.rallenex.RallenexSelectContactNumberActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class AndroidContactProvider implements ContactProvider {
	private final static String TAG = AndroidContactProvider.class.getSimpleName();

	private Uri updateMexContact(ContentResolver contentResolver, long rawContactId, String gsmNumber) {
		AppLog.instance.log(TAG, "MEX Contact Update raw=" + rawContactId + " => " + gsmNumber);
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, /* URI */
			null, /*projection*/
			ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + /* SELECTION */
			ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId, /* SELECTION */
			null, /* selectionArgs */
			null  /* sortOrder */
		);
		try {
			if (cursor.moveToFirst()) {
				AppLog.instance.log(TAG, "MEX Contact Update located contact " + rawContactId + " => " + gsmNumber);
				final int idColumn = cursor.getColumnIndex(ContactsContract.Data._ID);
				final int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				if (numberColumn != -1)
					AppLog.instance.log(TAG, "MEX Contact Update current number " + rawContactId + " == " + cursor.getString(numberColumn));
				do {
					long dataId = cursor.getLong(idColumn);
					// A fresh one-operation batch is built for each row, so a failure on one row
					// does not block attempts on later rows.
					ArrayList blob = new ArrayList();
					blob.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data._ID + "=" + dataId, null)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, gsmNumber)
						.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, gsmNumber)
						.build()
					);
					// Remote and operation failures are logged and swallowed, so the loop moves on
					// to the next phone row.
					try {
						AppLog.instance.log(TAG, "MEX Contact Update executing update of " + rawContactId);

						ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, blob);
						// count is the number of rows the update touched; any value other than 1
						// is treated as a miss and the next row is tried.
						if (results[0].count == 1) {
							AppLog.instance.log(TAG, "MEX Contact Update SUCCESS!!! " + rawContactId + " => " + gsmNumber);
							Uri.Builder phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon();
							phoneUri.appendEncodedPath(String.valueOf(dataId));
							return phoneUri.build();
						} else {
							AppLog.instance.log(TAG, "MEX Contact Update FAILED!!! " + rawContactId + " => " + gsmNumber);
						}
					} catch (RemoteException e) {
						AppLog.instance.log(TAG, "MEX Contact Update FAILED!!! RemoteException caught");
					} catch (OperationApplicationException e) {
						AppLog.instance.log(TAG, "MEX Contact Update FAILED!!! OperationApplicationException caught");
					}
				} while (cursor.moveToNext());
			}
		} catch (IllegalArgumentException e) {
			AppLog.instance.log(TAG, "MEX Contact Update FAILED!!! IllegalArgumentException caught");
		} finally {
			cursor.close();
		}
		// Reached when there is no phone row, when every update missed, or when the cursor threw
		// IllegalArgumentException.
		return null;
	}
	
	/**
	 * Creates a placeholder contact in one batch of three operations. The first is a raw contact
	 * under the fixed account with aggregation disabled, so it is not merged into other contacts.
	 * The second is a marker data row with the custom mimetype that findPhoneUri searches for. The
	 * third is a custom-typed phone row holding gsmNumber as both number and label. Returns the
	 * phone row's URI, or null when the batch throws.
	 */
	private Uri insertMexContact(ContentResolver contentResolver, String gsmNumber) {
		ArrayList blob = new ArrayList();
		AppLog.instance.log(TAG, "MEX Contact Insert initiated " + gsmNumber);
		// This is the index of the raw-contact insert within the batch, which is 0 because the
		// list is still empty. Both data rows back-reference it, so they receive the new raw
		// contact's id when the batch is applied.
		final int insertionPoint = blob.size();
		// 1. RawContact 
		blob.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, "Rallenex")
				.withValue(RawContacts.ACCOUNT_NAME, "Rallenex")
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());
		// 2. Contact_id
		blob.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, insertionPoint)
				.withValue(Data.MIMETYPE, "vnd.rallenex.mex.item/contact")
				.build());						
		// 3. Phone details
		blob.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, insertionPoint)
				.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, gsmNumber)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
				.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, gsmNumber)
				.build());
		// 4. Update the content provider
		AppLog.instance.log(TAG, "MEX Contact Insert, constructed BATCH update!");

		try {
			// Results line up with the operations, so the last entry belongs to the phone row
			// insert. Its uri is in Data.CONTENT_URI form, unlike the Phone.CONTENT_URI form
			// returned by the update and lookup paths.
			ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, blob);
			AppLog.instance.log(TAG, "MEX Contact Insert, completed contact uri = " + results[blob.size() - 1].uri);
			return results[blob.size() - 1].uri;
			
		} catch (RemoteException e) {
			AppLog.instance.log(TAG, "MEX Contact Insert FAILED! Caught RemoteException");
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			AppLog.instance.log(TAG, "MEX Contact Insert FAILED! Caught OperationApplicationException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the phone data row of an existing contact. PhoneLookup matches numbers loosely and its
	 * rows are keyed by contact, so its first hit only supplies the number as stored. A second
	 * query matches that stored string exactly on Phone.NUMBER, and the hit's _id becomes
	 * Phone.CONTENT_URI/<id>. Returns null on no match or on IllegalArgumentException.
	 */
	private Uri lookupPhoneContact(ContentResolver contentResolver, String gsmNumber) {
		Uri encodedUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
		// The number is URI-encoded so characters such as spaces or # stay inside the path segment
		// instead of breaking the filter URI.
		Uri searchUri = Uri.withAppendedPath(encodedUri, Uri.encode(gsmNumber));
		AppLog.instance.log(TAG, "Contact lookup, searching for number: " + searchUri);
		Cursor cursor = contentResolver.query(searchUri, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int numberColumn = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
				AppLog.instance.log(TAG, "Contact lookup success, located " + gsmNumber + " = " + cursor.getString(numberColumn));
				String where = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
				AppLog.instance.log(TAG, "Contact lookup, Custom search for number: " + gsmNumber + " = " + cursor.getString(numberColumn));
				// This is an exact string match on the stored form, with the value bound through ?
				// rather than concatenated into the selection.
				Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, new String[] {cursor.getString(numberColumn)}, null);
				try {
					if (phoneCursor.moveToFirst()) {
						int idColumn = phoneCursor.getColumnIndex("_id");
			
						Uri.Builder phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon();
						phoneUri.appendEncodedPath(phoneCursor.getString(idColumn));
						Uri contactUri = phoneUri.build();
						AppLog.instance.log(TAG, "Custom search success Phone._ID = " + contactUri);
						return contactUri;
					} else {
						AppLog.instance.log(TAG, "Custom search failed!!! Even if PhoneLookup succeeded, I could not locate the contact...");
					}
				} finally {
					phoneCursor.close();
				}
			}
		} catch (IllegalArgumentException e) {
			AppLog.instance.log(TAG, "IllegalArgumentException caught when trying to lookup Contact.");
		} finally {
			cursor.close();
		}
		AppLog.instance.log(TAG, "Contact lookup found no existing contact for number " + gsmNumber);
		return null;
	}
	
	public AndroidContactProvider() {
		
	}

	@Override
	public Uri getPhoneUri() {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	}
	
	/**
	 * Order matters here. A real contact holding the number wins. Otherwise each raw contact
	 * owning a marker row is tried with updateMexContact, and the first success is returned. A new
	 * placeholder is inserted only when no marker row exists at all. If marker rows exist but
	 * every update fails, null is returned and nothing is inserted.
	 */
	@Override
	public Uri findPhoneUri(ContentResolver contentResolver, String gsmNumber) {
		AppLog.instance.log(TAG, "Trying lookup contact...");
		Uri contactUri = lookupPhoneContact(contentResolver, gsmNumber);
		if (contactUri != null) {
			AppLog.instance.log(TAG, "Success lookup contact... " + contactUri);
			return contactUri;
		} else {
			AppLog.instance.log(TAG, "Trying lookup MEX contact...");
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, /* URI */
					null, /*projection*/
					ContactsContract.Data.MIMETYPE + "='vnd.rallenex.mex.item/contact'", /* SELECTION */
					null, /* selectionArgs */
					null  /* sortOrder */
					);
			try {
				if (cursor.moveToFirst()) {
					AppLog.instance.log(TAG, "Located at least one MEX contact...");
					final int rawColumn = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
					do {
						long rawContactId = cursor.getLong(rawColumn);

						AppLog.instance.log(TAG, "Trying to update MEX contact...");
						Uri updateUri = updateMexContact(contentResolver, rawContactId, gsmNumber);
						if (updateUri != null) {
							AppLog.instance.log(TAG, "Success updated MEX contact..." + updateUri);
							return updateUri;
						}
					} while (cursor.moveToNext());
				} else {
					AppLog.instance.log(TAG, "Trying to insert new MEX contact...");
					Uri insertedUri = insertMexContact(contentResolver, gsmNumber);
					if (insertedUri != null)  {
						AppLog.instance.log(TAG, "Success insert new MEX contact..." + insertedUri);
						return insertedUri;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Builds a WHERE clause over data rows by OR-ing one raw_contact_id term for each raw contact
	 * of the given contact. For example, raw contacts 7 and 9 give "raw_contact_id=7 OR
	 * raw_contact_id=9". With no raw contacts it returns "raw_contact_id=-1", which keeps the
	 * clause well-formed rather than empty.
	 */
	@Override
	public String getRawContactSelection(Activity activity, long contactId) {
		Cursor cursor = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, /* URI */
				null, /*projection*/
				ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, /* SELECTION */
				null, /* selectionArgs */
				null  /* sortOrder */
				);
		AppLog.instance.log(TAG, "Contact lookup raw contact " + contactId + "(" + cursor.getCount() + ")");

		try {
			if (cursor.moveToFirst()) {
				StringBuilder sb = new StringBuilder();
				int i = 0;
				do {
					int rawContactIdColumn = cursor.getColumnIndex(ContactsContract.RawContacts._ID); 
					int rawContactId = cursor.getInt(rawContactIdColumn);
					AppLog.instance.log(TAG, "Contact raw contact " + contactId + "(" + rawContactId + ")");
					sb.append(ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId);
					i++;
					// The separator is added only while fewer terms have been written than the
					// cursor has rows, so the clause never ends in OR.
					if (i < cursor.getCount()) {
						sb.append(" OR ");
					}
				} while (cursor.moveToNext());
				AppLog.instance.log(TAG, "Contact lookup raw contact " + contactId + "(" + sb + ")");
				return sb.toString();
			} else {
				return String.format("%s=%d", ContactsContract.Data.RAW_CONTACT_ID, -1);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * The chosen contact comes back to the fragment's onActivityResult under request code 0.
	 */
	@Override
	public void pickContact(Fragment fragment) {
		Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		fragment.startActivityForResult(contactIntent, 0);
	}
	
	/**
	 * Reads DISPLAY_NAME and _ID from the first row of contactUri and starts the number-selection
	 * activity with them and the caller's index; its result returns under requestCode. Nothing
	 * starts when the query has no rows. getColumnIndexOrThrow throws IllegalArgumentException if
	 * either column is missing.
	 */
	@Override
	public void showContactNumbers(Fragment fragment, Uri contactUri, final int id, final int requestCode) {
		Cursor cursor = fragment.getActivity().getContentResolver().query(contactUri, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				Intent manageNumberIntent = new Intent(fragment.getActivity(), RallenexSelectContactNumberActivity.class);
				String contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
				long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				manageNumberIntent.putExtra("name", contactName);
				manageNumberIntent.putExtra("contact", contactId);
				manageNumberIntent.putExtra("index", id);
				fragment.startActivityForResult(manageNumberIntent, requestCode);
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public String getNumberColumn() {
		return ContactsContract.CommonDataKinds.Phone.NUMBER;
	}

	/**
	 * Returns the display name of the first contact whose number PhoneLookup matches, with tab
	 * characters removed. Returns null when there is no cursor or no row.
	 */
	@Override
	public String findContactName(ContentResolver contentResolver, String gsmNumber) {
		String[] projection = new String[] {
				PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID};
		
		Uri contact = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(gsmNumber));
		Cursor cursor = contentResolver.query(contact, projection, null, null, null);
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)).replaceAll("\\t","");
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Walks each contact with a matching email address and returns the first non-null photo
	 * stream, skipping contacts without a photo. The stream is left open for the caller to close.
	 */
	@Override
	public InputStream findContactPhoto(ContentResolver contentResolver, String emailAddress) {
		String columns[] = new String[] {Email.CONTACT_ID};
		
		Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(emailAddress));
		Cursor cursor = contentResolver.query(uri, columns, null, null, null);
		
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					do {
						String contactId = cursor.getString(cursor.getColumnIndex(Email.CONTACT_ID));
						
						Uri contactInfoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
						
						InputStream contactPhoto = Contacts.openContactPhotoInputStream(contentResolver, contactInfoUri);
						
						if(contactPhoto != null)
							return contactPhoto;
						
					} while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return null;
	}

	@Override
	public Uri findContactUri(ContentResolver contentResolver, String emailAddress) {
		String columns[] = new String[] {Email.CONTACT_ID};
		
		Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(emailAddress));
		Cursor cursor = contentResolver.query(uri, columns, null, null, null);
		
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					do {
						String contactId = cursor.getString(cursor.getColumnIndex(Email.CONTACT_ID));
						
						Uri contactInfoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
						
						if(contactInfoUri != null)
							return contactInfoUri;
						
					} while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first non-null display name among contacts matching the email address; null
	 * means no row had one.
	 */
	@Override
	public String findEmailDisplayName(ContentResolver contentResolver, String emailAddress) {
		String columns[] = new String[] {Email.DISPLAY_NAME, Email.CONTACT_ID};
		
		Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(emailAddress));
		Cursor cursor = contentResolver.query(uri, columns, null, null, null);
		
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					do {
						String displayName = cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME));
						if(displayName != null)
							return displayName;
						
					} while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
				
		return null;
	}
}
