package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Registering: the register screen, RegistrationTask and the server's reply. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** The launcher against the refusing stand-in opens the register screen; fills it in. */
	private static RallenexRegisterActivity registerScreen(String code, String password) {
		// Tracking is set up before the launcher runs, so settle() waits for its background tasks
		// too.
		Screen.trackBackgroundTasks();
		StandIns.startLicenceServer();
		Robolectric.buildActivity(RallenexInstallActivity.class).setup();
		Screen.settle();
		// The cast fails if the launcher started some screen other than the register screen.
		RallenexRegisterActivity register = (RallenexRegisterActivity) Screen.followStartedActivity();
		((EditText) register.findViewById(R.id.code)).setText(code);
		((EditText) register.findViewById(R.id.pwd)).setText(password);
		return register;
	}

	@Test
	public void refusedRegistrationShowsTheServersTextOnTheProblemScreen() {
		RallenexRegisterActivity register = registerScreen("4711", "secret");
		register.findViewById(R.id.register).performClick();
		Screen.settle();

		// A refused registration closes the register screen and opens the info screen with the
		// server's text.
		assertTrue(register.isFinishing());
		Activity info = Screen.followStartedActivity();
		// describe() as the message shows which screen opened instead.
		assertEquals(Screen.describe(info), RallenexInfoActivity.class, info.getClass());
		assertEquals("Registration Problem", info.getTitle().toString());
		// the stand-in's "!" is stripped; the rest is the server's text
		assertEquals("Registration refused for device null: code 4711 is not valid.",
				((TextView) info.findViewById(R.id.infotext)).getText().toString());
	}

	@Test
	public void okReplySetsTheOverwriteFlagAndClosesTheRegisterScreen() throws Exception {
		RallenexRegisterActivity register = registerScreen("4711", "secret");
		// As proxy, this server gets the request for every host and answers "OK registered". It is
		// closed before the checks on the app's state.
		try (ReplyServer server = new ReplyServer("text/html", "OK registered".getBytes(StandardCharsets.UTF_8)).asProxy()) {
			register.findViewById(R.id.register).performClick();
			Screen.settle();

			// The recorded URL is the failure message. imei is null, as the app read the device id
			// here, matching "device null" in the refused text.
			assertTrue(server.requests.get(0), server.requests.get(0).contains("/helpers/clientregistration.php?imei=null&osversion=5&id=4711&password=secret"));
		}
		assertTrue(register.isFinishing());
		// After an OK reply no other screen is opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The flag is kept in the shared preferences named "com.rallenex".
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.rallenex", Context.MODE_PRIVATE)
				.getBoolean("android.OVERWRITE.SETTINGS", false));
	}

	@Test
	public void anEmptyFieldIsAskedForAndNothingIsSent() {
		// Each empty field has its own toast. The second round fills the password and empties the
		// code.
		RallenexRegisterActivity register = registerScreen("4711", "");
		register.findViewById(R.id.register).performClick();
		Screen.settle();
		assertEquals(register.getString(R.string.reg_enter_password), ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.pwd)).setText("secret");
		((EditText) register.findViewById(R.id.code)).setText("");
		register.findViewById(R.id.register).performClick();
		Screen.settle();
		assertEquals(register.getString(R.string.reg_enter_code), ShadowToast.getTextOfLatestToast());
		// Neither click started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cancelClosesTheRegisterScreen() {
		// Cancel needs no filled fields.
		RallenexRegisterActivity register = registerScreen("", "");
		register.findViewById(R.id.cancel).performClick();
		assertTrue(register.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
