package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.rallenex.fragment.RallenexWebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The web screen, the contact and colleague pickers of a form, and the log. */
@RunWith(RobolectricTestRunner.class)
public class FormToolsTest {
	/**
	 * A fresh folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static RallenexWebActivity web(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexWebActivity.class).putExtras(extras);
		return Robolectric.buildActivity(RallenexWebActivity.class, intent).setup().get();
	}

	@Test
	public void theWebScreenLoadsItsUrlPostsItsFormAndClosesWithoutAUrl() {
		Licensed.install();
		RallenexWebActivity page = web(new Intent().putExtra("URL", "http://127.0.0.1:48999/portal"));
		assertEquals("http://127.0.0.1:48999/portal", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		page = web(new Intent().putExtra("URL", "http://127.0.0.1:48999/portal").putExtra("POST", "user=U100&lang=en"));
		// posted, not loaded (Robolectric's WebView records no post)
		assertEquals(null, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		// the page shown in a container of the screen
		page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RallenexWebFragment()).commit();
		page.getSupportFragmentManager().executePendingTransactions();

		// Without a URL extra the screen finishes and shows a toast.
		page = web(new Intent());
		assertTrue(page.isFinishing());
		assertEquals("Could not open the web link.", ShadowToast.getTextOfLatestToast());
	}

	/** Node 9's form (a contact field with its contact and colleague pickers) with an extension field after it. */
	private static RallenexActivity twoFieldForm() throws Exception {
		// The contact item now closes itself, and the new extension item takes over the contact
		// item's body and closing tag.
		MenuFormTest.installMenu("type=\"CONTACTNUMBER\">", "type=\"CONTACTNUMBER\"/><item name=\"%FWDEXT\" value=\"extension2\" type=\"EXTENSIONNUMBER\">");
		return MenuFormTest.open(9);
	}

	@Test
	public void aNumberChosenFromAContactFillsTheContactField() throws Exception {
		// Registered before the form opens, so the pickers query this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		RallenexActivity form = twoFieldForm();
		form.findViewById(R.id.f_cn_pick).performClick();
		Intent pick = MenuFormTest.next();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));

		Intent choose = MenuFormTest.next();
		RallenexSelectContactNumberActivity numbers = Robolectric.buildActivity(RallenexSelectContactNumberActivity.class, choose).setup().get();
		assertEquals("Dave Example", Screen.title(numbers).toString());
		// Row 1 is the second number, '0170 999', which reaches the field as "0170999".
		shadowOf(numbers.getListView()).performItemClick(1);
		assertTrue(numbers.isFinishing());
		shadowOf(form).receiveResult(choose, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());

		assertEquals("0170999", MenuFormTest.text(form, R.id.f_cn_input));
		// The extension field stays untouched.
		assertEquals("", MenuFormTest.text(form, R.id.f_en_input));
		assertEquals("Number 0170999", ShadowToast.getTextOfLatestToast());
	}

	/** The device requeries an activity's managed cursors when it comes back to it; a closed one makes that throw. */
	@Test
	public void theContactScreensLeaveNoClosedCursorToTheDevice() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Licensed.install();
		RallenexActivity form = MenuFormTest.open(9);
		form.findViewById(R.id.f_cn_pick).performClick();
		shadowOf(form).receiveResult(MenuFormTest.next(), Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		// Paused the way the device leaves a screen it goes back from.
		Activity numbers = Robolectric.buildActivity(RallenexSelectContactNumberActivity.class, MenuFormTest.next()).setup().pause().get();
		for (Activity screen : new Activity[] {form, numbers}) {
			assertFalse(shadowOf(screen).getManagedCursors().stream().anyMatch(Cursor::isClosed));
		}
	}

	@Test
	public void aColleaguePickedFillsTheFieldWhoseButtonAsked() throws Exception {
		RallenexActivity form = twoFieldForm();
		form.findViewById(R.id.f_en_colleaguepick).performClick();
		Intent colleagues = MenuFormTest.next();
		assertEquals(RallenexStatusColleagueActivity.class.getName(), colleagues.getComponent().getClassName());
		// Each result lands in the field whose button asked. Here the second field's button asked
		// first.
		shadowOf(form).receiveResult(colleagues, Activity.RESULT_OK, new Intent().putExtra("EXTENSION", "101"));
		form.findViewById(R.id.f_cn_colleague_pick).performClick();
		shadowOf(form).receiveResult(MenuFormTest.next(), Activity.RESULT_OK, new Intent().putExtra("EXTENSION", "102"));

		assertEquals("101", MenuFormTest.text(form, R.id.f_en_input));
		assertEquals("102", MenuFormTest.text(form, R.id.f_cn_input));
	}

	@Test
	public void theDebugRowShowsTheLogShareSendsItAndACrashUploadsItToExturl() throws Exception {
		File folder = temp.newFolder();
		// The upload server writes what it receives into this folder; upload-1.txt is the first
		// upload.
		StandIns.Server upload = new StandIns.Server("upload_server.py", folder.getPath());
		try {
			// Points the configuration's port at the upload server.
			Licensed.install(Licensed.PORT, String.valueOf(upload.port));
			AppLog.instance.appendLog("Test", "the line to find");
			RallenexActivity utilities = MenuFormTest.open(35);
			assertTrue(MenuFormTest.text(utilities, R.id.f_file_text).contains("Test: the line to find\n"));

			utilities.findViewById(R.id.f_file_ebtn).performClick();
			Intent send = MenuFormTest.next().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Test: the line to find\n"));

			// The uncaught exception goes to the thread's default handler.
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("test crash");
			});
			crash.start();
			// The file is read right after join(), so the upload must be finished by the time the
			// thread ends.
			crash.join();
			String uploaded = new String(Files.readAllBytes(new File(folder, "upload-1.txt").toPath()), StandardCharsets.UTF_8);
			assertTrue(uploaded, uploaded.contains("Test: the line to find\n"));
			assertTrue(uploaded, uploaded.contains("IllegalStateException: test crash"));
		} finally {
			// In finally, so a failed assertion still stops the server.
			upload.stop();
		}
	}

	/** The device's contacts: contact 7, Dave Example, with two numbers on its raw contact 70; nothing else. */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, made afresh for each provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, data1 TEXT)");
			db.execSQL("INSERT INTO contacts VALUES (7, 'Dave Example')");
			db.execSQL("INSERT INTO raw_contacts VALUES (70, 7)");
			db.execSQL("INSERT INTO phones VALUES (1, 70, '+49 30 1234-56'), (2, 70, '0170 999')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			if (path.startsWith("/contacts/")) {
				// The contact id comes from the URI and the selection is ignored. A non-numeric
				// last segment makes parseId throw.
				return db.query("contacts", projection, "_id=" + ContentUris.parseId(uri), null, null, null, null);
			} else if (path.equals("/raw_contacts") || path.equals("/data/phones")) {
				// The table is the last path segment, so "/data/phones" queries phones.
				return db.query(path.substring(path.lastIndexOf('/') + 1), projection, selection, args, null, null, order);
			}
			// Any other path gives an empty cursor, with an _id column when no projection is
			// given.
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
