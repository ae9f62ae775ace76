package com.rallenex;

import static com.rallenex.CommandLettersTest.click;
import static com.rallenex.CommandLettersTest.find;
import static com.rallenex.CommandLettersTest.next;
import static com.rallenex.CommandLettersTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.rallenex.preset.PresetStore;
import com.rallenex.redial.xml.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * RallenexService, preset (profile) forms, the remote menu and My functions, and the rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndPresetTest {

	@Test
	public void theServiceOfAnOptionsMenuItemRunsItsCommand() {
		Licensed.install();
		// The third intent created for menu 0 leads, when run, to the install screen.
		Intent update = RallenexApplication.configStore.createIntents(RuntimeEnvironment.getApplication(), 0)[2];
		// Robolectric does not run services on its own, so the test starts it.
		Robolectric.buildService(RallenexService.class, update).create().startCommand(0, 1);
		Screen.settle();
		assertEquals(RallenexInstallActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aProfileRowKeepsItsFormsValuesAsAPresetThatTheServiceRuns() {
		Licensed.install();
		Activity profiles = open(33);
		ListView list = (ListView) find(profiles.getWindow().getDecorView(), ListView.class, null);
		// The row is found by item id 30 and not by index, so the test does not depend on row
		// order.
		int row = ((ButtonListAdapter) list.getAdapter()).findPosition(30);
		tap(list, row);
		Intent preconf = next();
		assertEquals("%CPROFILE1", preconf.getStringExtra("formName"));
		Activity form = Robolectric.buildActivity(RallenexPreconfActivity.class, preconf).setup().get();
		((EditText) find(form.getWindow().getDecorView(), EditText.class, null)).setText("43211");
		click(form, "Send");
		assertTrue(form.isFinishing());
		// Robolectric does not deliver the form's result, so the test hands it back.
		shadowOf(profiles).receiveResult(preconf, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		click(profiles, "Save");
		// Saving keeps item 30 under CPROFILE1.
		assertEquals("30", RallenexApplication.settings.getParameter("CPROFILE1"));

		// a sender naming the preset runs the item with its values
		Intent service = new Intent(profiles, RallenexService.class).putExtra("activityId", 30).putExtra("formName", "CPROFILE1");
		// The login shows that the form's value reached the item.
		Robolectric.buildService(RallenexService.class, service).create().startCommand(0, 1);
		assertTrue(RallenexApplication.settings.isSystemLoggedIn());

		// the page opened again shows the row checked; unchecking it removes the preset
		tap((ListView) find(open(33).getWindow().getDecorView(), ListView.class, null), row);
		// Unchecking leaves no preset names under CPROFILE1.
		assertEquals(0, PresetStore.getInstance(profiles).getNames("CPROFILE1").length);
	}

	@Test
	public void aDemoLicenceStopsTheServiceLikeTheLetters() {
		// The licence with DEMO at 1 in place of 0.
		Licensed.install("name=\"DEMO\">0", "name=\"DEMO\">1");
		startService(36);
		assertEquals("Upgrade by reinstalling.", ShadowToast.getTextOfLatestToast());
		startService(19);
		assertEquals("This is a demo licence.", ShadowToast.getTextOfLatestToast());
		// Neither start opened a screen or turned MEX on.
		assertNull(next());
		assertFalse(RallenexApplication.settings.isMex());
	}

	@Test
	public void anItemInTheSilentProfileIsStruckOutInTheOthersAndSilencesTheRinger() {
		Licensed.install();
		// The silent profile's item ids as a dot-bounded list, here only 21.
		RallenexApplication.settings.setPreference("PHONESTATSILENT", ".21.");
		ListView list = (ListView) find(open(33).getWindow().getDecorView(), ListView.class, null);
		ButtonListAdapter adapter = (ButtonListAdapter) list.getAdapter();
		// An item of the silent profile is disabled on the profiles page. Item 19, not in it,
		// stays enabled.
		assertFalse(adapter.isEnabled(adapter.findPosition(21)));
		assertTrue(adapter.isEnabled(adapter.findPosition(19)));

		click(open(18), "Listen to voicemail");
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Running an item while it is in the silent profile silences the ringer.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void aMenuPushedByTheServerOpensAboveTheMenusOwnPositions() throws Exception {
		Licensed.install();
		String xml = "<reply><menucommands><node name=\"pushed\" label=\"avfunktioner\" type=\"rules\">"
				+ "<node name=\"about\" label=\"settingsdefaultabout\" type=\"info\"><feature name=\"gendefaultsend\" code=\"p\"/></node>"
				+ "<node name=\"login\" label=\"msystemlogin\" type=\"info\"><feature name=\"gendefaultsend\" code=\"2,login,%SYSPW;\">"
				+ "<item name=\"%SYSPW\" value=\"gencode\" type=\"PASSWORD\"/></feature></node></node></menucommands></reply>";
		ResponseParser reply = new ResponseParser();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), reply);
		RallenexApplication.configStore.startTempMenu(reply.getMenuCommands());
		int pushed = reply.getMenuCommands().getPosition();
		// The pushed menu is placed at 37, above the positions the configured menu uses.
		assertEquals(37, pushed);

		// as the command result handler opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexRemoteMenuActivity.class).putExtra("activityId", pushed);
		Activity remote = Robolectric.buildActivity(RallenexRemoteMenuActivity.class, intent).setup().get();
		Screen.settle();
		// Drops what setup started, so next() sees only what the clicks start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(remote, "About");
		assertEquals(RallenexSplash.class.getName(), next().getComponent().getClassName());
		click(remote, "System login");
		Activity login = Screen.followStartedActivity();
		assertEquals(RallenexRemoteMenuActivity.class, login.getClass());
		((EditText) find(login.getWindow().getDecorView(), EditText.class, null)).setText("43211");
		click(login, "Send");
		assertTrue(RallenexApplication.settings.isSystemLoggedIn());
	}

	@Test
	public void myFunctionsDialTheChosenShortCode() {
		Licensed.install();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexMyFuncActivity.class).putExtra("activityId", 32);
		Activity myFunctions = Robolectric.buildActivity(RallenexMyFuncActivity.class, intent).setup().get();
		Screen.settle();
		Spinner spinner = (Spinner) find(myFunctions.getWindow().getDecorView(), Spinner.class, null);
		assertEquals(3, spinner.getCount());
		// Choosing an entry dials at once. The comma is a pause, so the short code follows the
		// number.
		spinner.setSelection(2);
		Screen.settle();
		Intent call = next();
		assertEquals("0301234500,*1234**62*", call.getData().getSchemeSpecificPart());
	}

	private static void tap(ListView list, int row) {
		// Scrolls the row into view, so getChildAt finds it. Child indexes count from the first
		// visible row.
		list.setSelection(row);
		Screen.settle();
		View view = list.getChildAt(row - list.getFirstVisiblePosition());
		// The row number also serves as the item id.
		list.performItemClick(view, row, row);
		Screen.settle();
	}

	private static void startService(int activityId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexService.class).putExtra("activityId", activityId);
		Robolectric.buildService(RallenexService.class, intent).create().startCommand(0, 1);
	}
}
