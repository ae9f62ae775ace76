package com.rallenex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.rallenex.command.MessageCache;
import com.rallenex.redial.xml.MessageElementHandler;
import com.rallenex.status.PresenceManager;
import com.rallenex.status.StatusCache;
import com.rallenex.status.StatusController;
import com.rallenex.status2.ConnectionMonitor;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;

/**
 * The device's part that Robolectric lacks, set up before the app starts: Robolectric uses this
 * class in place of RallenexApplication (its "Test" + application name rule). It gives the device
 * a call log, which the app watches from its start, and begins the app's status and chat
 * singletons anew, as a new process would (Robolectric keeps the app's classes loaded from test to
 * test), and with them the battery receiver that the last test's application registered.
 */
public class TestRallenexApplication extends RallenexApplication {

	@Override
	public void onCreate() {
		// Registered before super.onCreate, because the app watches the call log from its start
		// and needs a provider to be there.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		// Fresh singletons, made through their private constructors before super.onCreate uses
		// them; Robolectric keeps static fields from one test to the next.
		StatusController.INSTANCE = newInstance(StatusController.class);
		StatusCache.instance = newInstance(StatusCache.class);
		ConnectionMonitor.instance = newInstance(ConnectionMonitor.class);
		MessageCache.INSTANCE = newInstance(MessageCache.class);
		PresenceManager.INSTANCE = newInstance(PresenceManager.class);
		MessageElementHandler.setStorageKey(null);
		// Cleared so that this application registers its own battery receiver in place of the one
		// left by the last test's application.
		ReflectionHelpers.setStaticField(RallenexBatteryReceiver.class, "registered", null);
		super.onCreate();
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's call log: one table of calls, in memory. */
	public static class CallLogProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database (null path), so each application starts with an empty log.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
					+ " new INTEGER, date INTEGER, duration INTEGER, name TEXT)");
			return true;
		}

		private static String where(Uri uri, String selection) {
			// A path with more than one segment ends in a row id, which replaces the selection:
			// calls/5 gives _id=5.
			return uri.getPathSegments().size() > 1 ? "_id=" + ContentUris.parseId(uri) : selection;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			Cursor cursor = db.query("calls", projection, where(uri, selection), args, null, null, sortOrder);
			// Every change notifies CONTENT_URI, so cursors watch that URI whatever URI they were
			// queried with.
			cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("calls", null, values);
			getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
			return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int count = db.update("calls", values, where(uri, selection), args);
			getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = db.delete("calls", where(uri, selection), args);
			getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
			return count;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
