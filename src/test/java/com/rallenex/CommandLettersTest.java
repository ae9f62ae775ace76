package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallenex.util.CommandProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The command letters of redial.ServerCommand, their gates and branches. */
@RunWith(RobolectricTestRunner.class)
public class CommandLettersTest {

	@Test
	public void theFunctionsMenuRunsItsLetters() {
		Licensed.install();
		Activity functions = open(18);

		click(functions, "MEX on");
		assertTrue(RallenexApplication.settings.isMex());
		click(functions, "MEX off");
		assertFalse(RallenexApplication.settings.isMex());

		click(functions, "Listen to voicemail");
		// Voicemail dials the VM setting, which is 5000 here.
		assertEquals("5000", number(next()));
		assertEquals("PBX Listen to voicemail", ShadowToast.getTextOfLatestToast());

		click(functions, "Web portal");
		Intent web = next();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web portal opens in a browser with the user in the query. My portal below opens in
		// RallenexWebActivity with a POST body instead.
		assertEquals("http://127.0.0.1:48999/portal?user=U100", web.getDataString());

		click(functions, "My portal");
		web = next();
		assertEquals(RallenexWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:48999/portal", web.getStringExtra("URL"));
		assertEquals("user=U100&lang=en", web.getStringExtra("POST"));

		click(functions, "Register");
		assertEquals(RallenexRegisterActivity.class.getName(), next().getComponent().getClassName());
		click(functions, "About");
		Intent about = next();
		assertEquals(RallenexSplash.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getBooleanExtra(RallenexSplash.aboutExtra, false));
	}

	@Test
	public void theSystemLoginFormTurnsTheDebugLoginOnOnlyForItsCode() {
		Licensed.install();
		Activity login = open(30);
		// A null text matches the first EditText, shown or not.
		EditText code = (EditText) find(login.getWindow().getDecorView(), EditText.class, null);

		code.setText("43211");
		click(login, "Send");
		assertTrue(RallenexApplication.settings.isSystemLoggedIn());
		// Any other code turns the debug login off again.
		code.setText("1");
		click(login, "Send");
		assertFalse(RallenexApplication.settings.isSystemLoggedIn());
	}

	@Test
	public void dtmfLettersDialTheSwitchboardWithThePinAndTheCode() {
		Licensed.install();
		click(open(13), "Log out of all groups");
		// Dials the switchboard, a comma pause, the PIN 1234 between stars, then the code.
		assertEquals("0301234500,*1234*#21#", number(next()));

		run("a,%SWTBNR;,*99,1");
		// %SWTBNR; is filled in from the settings before dialling.
		assertEquals("0301234500,*1234**99,1", number(next()));
		run("3,555,#7");
		// For letter 3 the first argument replaces the switchboard as the number dialled.
		assertEquals("555,*1234*#7", number(next()));
		run("9,%VM;");
		assertEquals("5000", number(next()));
	}

	@Test
	public void theParameterLettersSaveSettings() {
		Licensed.install();
		// The names and values given become the settings: VM gets 5100 and PBXPREFIX gets Office.
		run("b,%VM;%PBXPREFIX;", "%VM", "5100", "%PBXPREFIX", "Office");
		assertEquals("5100", RallenexApplication.settings.getParameter("VM"));
		assertEquals("Office", RallenexApplication.settings.getParameter("PBXPREFIX"));

		// a value may hold commas
		run("y,%EMERGENCYNUMBERS;", "%EMERGENCYNUMBERS", "112,110,999");
		assertEquals("112,110,999", RallenexApplication.settings.getParameter("EMERGENCYNUMBERS"));

		// j: the first setting gets the value after it, and the item's presence is kept
		RallenexApplication.instance.startRequest(RallenexApplication.instance, "j,%VM;%V;", 3, provider("%V", "5200"), false);
		assertEquals("5200", RallenexApplication.settings.getParameter("VM"));
		assertEquals(R.drawable.lunch24, com.rallenex.status.PresenceManager.getPresence(RallenexApplication.instance, 1));

		run("d,dbg,1");
		// The name "dbg" is saved as DBG.
		assertEquals("1", RallenexApplication.settings.getParameter("DBG"));
	}

	@Test
	public void theLogLetterUploadsTheLogToTheUploadStandIn() throws Exception {
		File folder = Files.createTempDirectory("uploads").toFile();
		StandIns.Server upload = new StandIns.Server("upload_server.py", folder.getPath());
		try {
			// Points the upload port at the local server.
			Licensed.install(Licensed.PORT, String.valueOf(upload.port));
			AppLog.instance.appendLog("CommandLettersTest", "line for the upload");
			run("o,%EXTURL;");
			File posted = new File(folder, "upload-1.txt");
			// Polls up to 100 × 100 ms, 10 s in all, for the posted file.
			for (int i = 0; i < 100 && !posted.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(new String(Files.readAllBytes(posted.toPath())).contains("line for the upload"));
		} finally {
			upload.stop();
		}
	}

	@Test
	public void theInstallLetterOpensTheInstallScreen() {
		Licensed.install();
		run("u");
		Intent install = next();
		assertEquals(RallenexInstallActivity.class.getName(), install.getComponent().getClassName());
		// "u" alone passes UPDATE 0, while "u,1" passes no UPDATE at all.
		assertEquals(0, install.getIntExtra("UPDATE", -1));
		run("u,1");
		assertFalse(next().hasExtra("UPDATE"));
	}

	@Test
	public void aDemoLicenceAllowsOnlyRegisterWebLinkAndAbout() {
		// DEMO goes from 0 to 1.
		Licensed.install("name=\"DEMO\">0", "name=\"DEMO\">1");
		run("s,1,2,3,4");
		assertEquals("This is a demo licence.", ShadowToast.getTextOfLatestToast());
		assertFalse(RallenexApplication.settings.isMex());
		run("u");
		assertEquals("Upgrade by reinstalling.", ShadowToast.getTextOfLatestToast());
		// "u" started nothing.
		assertNull(next());
		run("p");
		assertEquals(RallenexSplash.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void noLetterRunsWithoutAValidatedImei() {
		// An IMEI the licence does not validate.
		Licensed.installOn("359999999999999");
		RallenexApplication.commandHandler.executeCommand("f", 28, RallenexApplication.instance, false);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("IMEI incorrect. The client shuts down."));
		assertNull(next());
	}

	@Test
	public void lettersWithTheWrongNumberOfArgumentsDoNothing() {
		Licensed.install();
		// Each of these letters has one argument too many or too few. None of them may start
		// anything, turn MEX on or change DBG.
		for (String command : new String[] {"w,1,2", "9", "h,1", "a,1", "3,1", "r,example.com", "s,1,2,3", "d,dbg", "2,login", "o"}) {
			run(command);
		}
		assertNull(next());
		assertFalse(RallenexApplication.settings.isMex());
		assertEquals("0", RallenexApplication.settings.getParameter("DBG"));
	}

	@Test
	public void aLockedMexRefusesOnAndOffAndABusyLineRefusesDialling() {
		Licensed.install("name=\"MEXLOCK\">0", "name=\"MEXLOCK\">1");
		run("s,1,2,3,4");
		assertEquals("MEX is locked.", ShadowToast.getTextOfLatestToast());
		assertFalse(RallenexApplication.settings.isMex());

		Context app = RuntimeEnvironment.getApplication();
		// An off-hook line refuses both w and h.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		run("w,5000");
		run("h,0301234500,#21#");
		assertEquals("Line busy.", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void aTemplateWithAnUnknownOrUnclosedNameRunsNothing() {
		Licensed.install();
		run("w,%NOSUCH;");
		assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
		run("w,%VM");
		run("w,VM;");
		assertNull(next());
		// The three refused templates each give one toast.
		assertEquals(3, Screen.toasts().size());
	}

	@Test
	public void postParametersAreOneRowPerPieceWithSettingsAndStringsFilledIn() {
		Licensed.install();
		run("r,example.com/form,*a:1#**b#");
		// Pieces run from "*" to "#", and a piece without a value gives "b=".
		assertEquals("a=1&b=", next().getStringExtra("POST"));
		run("r,https://example.com/form,*a:1#");
		assertEquals("https://example.com/form", next().getStringExtra("URL"));

		String[][] rows = CommandProcessor.parseParameters("*v:%VM;#*l:{langused;#*x:%NOSUCH;#");
		// %NAME; is filled from the settings and {name; from the strings. An unknown name is kept
		// as written.
		assertEquals("[[v, 5000], [l, en], [x, %NOSUCH;]]", Arrays.deepToString(rows));
		// A piece with two colons makes the whole parse null, while an empty text gives zero rows.
		assertNull(CommandProcessor.parseParameters("*a:1:2#"));
		assertEquals(0, CommandProcessor.parseParameters("").length);
	}

	static Activity open(int activityId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexActivity.class).putExtra("activityId", activityId);
		Activity activity = Robolectric.buildActivity(RallenexActivity.class, intent).setup().get();
		Screen.settle();
		// The queue is cleared so that next() sees only what the test itself starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return activity;
	}

	static void click(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), Button.class, text).performClick();
		Screen.settle();
	}

	static View find(View view, Class<?> type, String text) {
		// With a text given, only shown views match, so a hidden button with the same label is
		// skipped.
		if (type.isInstance(view) && (text == null || view.isShown() && text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String number(Intent call) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().getSchemeSpecificPart();
	}

	private static void run(String command, String... namesAndValues) {
		// Item index 0, and the named values come from the given pairs.
		RallenexApplication.instance.startRequest(RallenexApplication.instance, command, 0, provider(namesAndValues), false);
	}

	static ParamsProvider provider(String... namesAndValues) {
		// Integer division drops an odd last element. Five arguments give two pairs.
		String[] names = new String[namesAndValues.length / 2];
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = namesAndValues[2 * i];
			values[i] = namesAndValues[2 * i + 1];
		}
		return new ParamsProvider() {
			public String[] getNames() {
				return names;
			}

			public String[] getValues() {
				return values;
			}
		};
	}
}
