package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallenex.feature.FeatureItem;
import com.rallenex.util.InputValidator;
import com.rallenex.util.ViewValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/** Menu forms: rows from the configuration, validation, the command an action runs. */
@RunWith(RobolectricTestRunner.class)
public class MenuFormTest {

	/** The main screen on menu node POS, as a menu button or options item opens it; what it starts on resume is dropped. */
	static RallenexActivity open(int pos) {
		// The activityId extra carries the menu node position.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexActivity.class).putExtra("activityId", pos);
		RallenexActivity activity = Robolectric.buildActivity(RallenexActivity.class, intent).setup().get();
		// Drains the activities that were started, so the next() calls in a test see only what the
		// test itself triggers.
		while (next() != null) {
		}
		return activity;
	}

	/**
	 * Returns null when no further activity was started.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Installs the sample configuration with TEXT replaced in its menu. */
	static void installMenu(String text, String replacement) throws IOException {
		// Like Licensed.install, but this path changes menu.xml and asserts the install result 1
		// itself.
		Licensed.device(Licensed.IMEI);
		byte[] zip = Licensed.zip(Licensed.read("conf.xml"), Licensed.read("menu.xml").replace(text, replacement));
		assertEquals(1, RallenexApplication.initializer.installFromStream(Licensed.IMEI, new ByteArrayInputStream(zip)));
	}

	static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
		// only a Button with exactly this text is clicked, and only the first one found.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + Screen.describe(activity));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void theSettingsFormShowsTheSettingsAndSaveStoresWhatWasTyped() {
		Licensed.install();
		RallenexActivity form = open(34);
		// In the description, "[x]" is a checked box, "<...>" the contents of an input and
		// "[Save]" a button.
		assertTrue(Screen.describe(form), Screen.describe(form).startsWith("== RallenexActivity: Edit\n[x] Notifications\n"
				+ "Extension\n<100>\nDigits of internal numbers\n<4>\nLocation precision\nMedium\n[Save]\n"));

		((CheckBox) form.findViewById(R.id.f_cb_cb)).setChecked(false);
		type(form, R.id.f_ext_input, "123");
		type(form, R.id.f_n_input, "3");
		click(form, "Save");

		IniSettings settings = RallenexApplication.settings;
		// The cleared checkbox is stored as "0"; GPSPREC keeps 1, shown as Medium.
		assertEquals("0|123|3|1", settings.getParameter("NOTIFICATIONS") + "|" + settings.getParameter("ANKN") + "|"
				+ settings.getParameter("IS") + "|" + settings.getParameter("GPSPREC"));
	}

	@Test
	public void aWrongInputShowsTheWarningAndRunsNothing() {
		Licensed.install();
		RallenexActivity form = open(34);
		type(form, R.id.f_ext_input, "12345"); // longer than IS (4)
		click(form, "Save");

		assertEquals("Wrong input. Try again.", ShadowToast.getTextOfLatestToast());
		// ANKN keeps the sample's 100, so the rejected Save stored nothing.
		assertEquals("100", RallenexApplication.settings.getParameter("ANKN"));
	}

	@Test
	public void listFormsOpenWithoutTheirSettingsStoredAndAreNotWrappedInAScrollView() {
		// Two pairs: the empty PHONESTATGEN and CPROFILE1 entries are removed, so neither form has
		// a stored setting.
		Licensed.install("<confvalue name=\"PHONESTATGEN\"></confvalue>", "", "<confvalue name=\"CPROFILE1\"></confvalue>", "");
		View profiles = open(33).findViewById(R.id.listView1);
		assertEquals(0, ((ListView) profiles).getCheckedItemCount());

		for (View list : new View[] { profiles, open(35).findViewById(R.id.f_il_list) }) {
			// Every ancestor up to the root is checked, not only the direct parent.
			for (ViewParent parent = list.getParent(); parent != null; parent = parent.getParent()) {
				assertFalse(parent instanceof ScrollView);
			}
		}
	}

	@Test
	public void menuButtonsRunTheirCommandsWithSettingsAndStringsFilledIn() {
		Licensed.install();
		RallenexActivity functions = open(18);

		click(functions, "Web portal");
		Intent link = next();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// 48999 is Licensed.PORT, and U100 is filled in from the settings.
		assertEquals("http://127.0.0.1:48999/portal?user=U100", link.getDataString());

		click(functions, "My portal");
		Intent page = next();
		assertEquals(RallenexWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:48999/portal", page.getStringExtra("URL"));
		// My portal opens the page inside the app and sends the values as the POST body.
		assertEquals("user=U100&lang=en", page.getStringExtra("POST"));
	}

	@Test
	public void withoutANetworkAnOnlineItemOpensTheNoConnectionScreenWhoseRetryRunsItAgain() throws IOException {
		// Every item whose code starts with "z," is marked required="1", which makes Web portal
		// need a network.
		installMenu("code=\"z,", "required=\"1\" code=\"z,");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is kept so it can be restored before the retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(open(18), "Web portal");
		Intent noConnection = next();
		assertEquals(RallenexNoConnectionActivity.class.getName(), noConnection.getComponent().getClassName());

		RallenexNoConnectionActivity screen = Robolectric.buildActivity(RallenexNoConnectionActivity.class, noConnection).setup().get();
		screen.findViewById(R.id.cancel).performClick();
		assertTrue(screen.isFinishing());
		// Cancel only finishes the screen and starts nothing.
		assertEquals(null, next());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		screen = Robolectric.buildActivity(RallenexNoConnectionActivity.class, noConnection).setup().get();
		screen.findViewById(R.id.ok).performClick();
		assertEquals("http://127.0.0.1:48999/portal?user=U100", next().getDataString());
		assertTrue(screen.isFinishing());
	}

	/** Whether the text passes the rules of item NAME of menu node POS (its type and its settings). */
	private static boolean valid(int pos, String name, String text) {
		// Only node POS is searched. A name that is not there fails with that name.
		for (FeatureItem item : RallenexApplication.configStore.getItem(pos).getFeature().getItems()) {
			if (item.getName().equals(name)) {
				EditText edit = new EditText(RuntimeEnvironment.getApplication());
				edit.setText(text);
				return ViewValidator.isViewValid(item.getType(), edit, new InputValidator(item.getSettings()));
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void eachItemTypeChecksItsInputByItsRules() {
		Licensed.install();
		// Each row is node, item name, typed text, expected validity.
		Object[][] cases = {
				{ 7, "%FWDNUMBER", "+4930123", true }, { 7, "%FWDNUMBER", "030 123", false }, { 7, "%FWDNUMBER", "1", false },
				{ 9, "%FWDCONTACT", "0301234", true }, { 9, "%FWDCONTACT", "030-1234", false },
				{ 8, "%FWDEXT", "101", true }, { 8, "%FWDEXT", "10101", false }, // at most IS (4) digits
				{ 22, "%CBEXT", "1", false }, { 22, "%CBEXT", "1a", false },
				{ 34, "%IS", "3", true }, { 34, "%IS", "12", false }, { 34, "%IS", "", false }, // 1 to 9
				{ 16, "%GROUPNR", "501", true }, { 16, "%GROUPNR", "5x", false },
				{ 25, "%SMSTEXT", "Hello, Bob", true }, { 25, "%SMSTEXT", "", false },
				{ 30, "%SYSPW", "", true }, { 26, "%MEXPW", "", false },
				{ 35, "%DBG", "1", true }, { 35, "%DBG", "2", false } };
		for (Object[] c : cases) {
			assertEquals(c[1] + " '" + c[2] + "'", c[3], valid((Integer) c[0], (String) c[1], (String) c[2]));
		}

		// A date of today is rejected and tomorrow is accepted; both are computed from the current
		// day when the test runs.
		DatePicker date = new DatePicker(RuntimeEnvironment.getApplication());
		Calendar day = Calendar.getInstance();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals(false, ViewValidator.isViewValid(com.rallenex.feature.ItemType.DATE, date, new InputValidator(null)));
		day.add(Calendar.DATE, 1);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals(true, ViewValidator.isViewValid(com.rallenex.feature.ItemType.DATE, date, new InputValidator(null)));
	}
}
