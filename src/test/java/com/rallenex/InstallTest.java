package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rallenex.feature.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

/** Installing a licensed configuration package and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	@Test
	public void aLicensedPackageFromTheServerInstallsAndOpensTheMainScreen() throws Exception {
		Screen.trackBackgroundTasks();
		Licensed.device(Licensed.IMEI);
		// As a proxy the server answers the app's download with the package zip, and it is closed
		// at the end of the try.
		try (ReplyServer server = new ReplyServer("application/zip", Licensed.zip()).asProxy()) {
			RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
			Screen.settle();

			Activity main = Screen.followStartedActivity();
			// When nothing was started, the failure message describes the launcher instead.
			assertNotNull(Screen.describe(launcher), main);
			assertEquals(RallenexActivity.class, main.getClass());
			String shown = Screen.describe(main);
			assertTrue(shown, shown.startsWith("== RallenexActivity: Rallenex Test\n[My status]\n[Diversion]\n[Groups]\n"));
			assertTrue(RallenexApplication.settings.isLicensed());
		}
	}

	@Test
	public void aRestartWithTheConfigurationInPlaceGoesStraightToTheMainScreen() {
		Screen.trackBackgroundTasks();
		Licensed.install();
		StandIns.startLicenceServer();

		// Creating the application again, with the configuration already in place, is the restart.
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity(RallenexInstallActivity.class).setup();
		Screen.settle();

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RallenexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Rallenex Test", RallenexApplication.configStore.getItemTitle(0));
	}

	@Test
	public void aLicenceForAnotherDeviceIsRefusedAndItsSettingsRemoved() throws Exception {
		Screen.trackBackgroundTasks();
		// A device id other than Licensed.IMEI, for which the package is licensed.
		Licensed.device("359999999999999");
		try (ReplyServer server = new ReplyServer("application/zip", Licensed.zip()).asProxy()) {
			RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
			Screen.settle();

			assertEquals("Rallenex Test IMEI incorrect. The client shuts down.", ShadowToast.getTextOfLatestToast());
			assertFalse(RallenexApplication.instance.getFileStreamPath("rallenex.ini").exists());
			assertFalse(RallenexApplication.settings.isLicensed());
			// The refusal is shown, not downloaded again and again.
			assertEquals(1, server.requests.size());
			TextView problem = (TextView) launcher.findViewById(R.id.problemtext);
			assertNotNull(Screen.describe(launcher), problem);
			assertTrue(problem.getText().toString().contains("IMEI incorrect"));
		}
	}

	@Test
	public void aPackageWithoutEntriesShowsThatTheLicenceWasNotFound() throws Exception {
		Screen.trackBackgroundTasks();
		Licensed.device(Licensed.IMEI);
		ByteArrayOutputStream empty = new ByteArrayOutputStream();
		// A valid zip with no entries at all.
		new ZipOutputStream(empty).close();
		try (ReplyServer server = new ReplyServer("application/zip", empty.toByteArray()).asProxy()) {
			RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
			Screen.settle();

			TextView problem = (TextView) launcher.findViewById(R.id.problemtext);
			assertNotNull(Screen.describe(launcher), problem);
			assertEquals("ConfigManager: License information for IMEI " + Licensed.IMEI
					+ " not found at examplevendor, check your license.", problem.getText().toString());
		}
	}

	@Test
	public void settingsInTheTextFormAreReadWhenConfXmlIsNoXml() throws Exception {
		// the sample's untyped values as %KEY:value; lines, and the typed theme as one more
		StringBuilder text = new StringBuilder();
		// '.' stops at line breaks, so each confvalue must sit on one line.
		Matcher value = Pattern.compile("<confvalue name=\"(\\w+)\">(.*)</confvalue>").matcher(Licensed.read("conf.xml"));
		while (value.find()) {
			// Unescaped because the text form is not XML; a value written as &amp;LA# becomes
			// %DTMF1:&LA#;.
			text.append('%').append(value.group(1)).append(':').append(value.group(2).replace("&amp;", "&")).append(";\n");
		}
		// lines without a value or without the closing ';'
		text.append("%NOVALUE\n%EMPTY:\n%PLAIN:value\n%PLAINURL:a:b\n%LIGTHTHEME:0;\n");
		Licensed.device(Licensed.IMEI);
		byte[] zip = Licensed.zip(text.toString(), Licensed.read("menu.xml"));
		// The text form takes conf.xml's place in the package.
		assertEquals(1, RallenexApplication.initializer.installFromStream(Licensed.IMEI, new ByteArrayInputStream(zip)));

		assertEquals("Support:Hotline", RallenexApplication.settings.getParameter("PMODEL"));
		assertEquals("http://127.0.0.1:48999/clientinfo", RallenexApplication.settings.getParameter("SENDCLIENTINFO"));
		assertEquals("&LA#", RallenexApplication.settings.getParameter("DTMF1"));
		assertEquals("value a:b", RallenexApplication.settings.getParameter("PLAIN") + " " + RallenexApplication.settings.getParameter("PLAINURL"));
		assertTrue(RallenexApplication.settings.isLicensed());
		assertFalse(RallenexApplication.settings.isDefaultTheme());
	}

	@Test
	public void aPackageWithoutDtmf1IsRefused() {
		// Renaming the entry leaves the package without DTMF1, and the install returns 3 instead
		// of 1.
		assertEquals(3, Licensed.installOn(Licensed.IMEI, "name=\"DTMF1\"", "name=\"NODTMF1\""));
	}

	@Test
	public void aReinstallKeepsTheUsersSettingsButRewritesClientUnlessToldToOverwrite() {
		Licensed.install();
		// A preference of the user's own, which a reinstall without overwrite keeps.
		RallenexApplication.settings.setPreference("NAME", "Alice Changed");

		reinstallRenamed(false);
		assertEquals("Alice Changed", RallenexApplication.settings.getParameter("NAME"));
		assertEquals("Rallenex New", RallenexApplication.settings.getParameter("CLIENT"));

		reinstallRenamed(true);
		assertEquals("Alice New", RallenexApplication.settings.getParameter("NAME"));
	}

	@Test
	public void anOutdatedMenuVersionSendsTheMainScreenBackToTheInstall() {
		Licensed.install();
		// A stored menu version of 2 makes the main screen send the device back to the install.
		RallenexApplication.settings.setPreference("android.MENU.VERSION", "2");

		Robolectric.buildActivity(RallenexActivity.class).setup();

		Intent next;
		// Skips other started activities. If the install screen is never started, next becomes
		// null and this throws.
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(RallenexInstallActivity.class.getName()));
		assertEquals(1, next.getIntExtra("UPDATE", -1));
		assertFalse(RallenexApplication.initializer.isInstalled());
	}

	@Test
	public void theMenuBecomesATreeOfPositionsWithChildrenDependentsAndStatusGroups() {
		Licensed.install();
		MenuManager menu = RallenexApplication.configStore;

		// -1 marks the root, which has no parent.
		assertEquals(-1, menu.getParentId(0));
		assertEquals(6, menu.getParentId(7));
		assertEquals(0, menu.getParentId(35));
		assertEquals(6, menu.getItem(0).getChildren().size());
		assertEquals(34, menu.getVisibleCount());
		assertEquals(Arrays.asList("gendefaultedit", "msystemutilites", "strupdateconfig"),
				Arrays.asList(menu.getItemNames(0)));
		Intent[] options = menu.createIntents(RuntimeEnvironment.getApplication(), 0);
		assertEquals(RallenexActivity.class.getName(), options[0].getComponent().getClassName());
		assertEquals(RallenexService.class.getName(), options[2].getComponent().getClassName());
		// The service option carries the menu position it runs.
		assertEquals(36, options[2].getIntExtra("activityId", -1));
		assertTrue(menu.getItem(31).isConditionZero());
		assertTrue(menu.isDefaultAction(32));

		assertEquals(16, menu.getFeatureIndex(9));
		assertEquals(16, menu.getStartActionId());
		assertEquals(10, menu.getRemoveStatusId(2));
		assertEquals(5, menu.getRemoveStatusId(1));
		Settings limits = menu.getItem(26).getFeature().getItems().iterator().next().getSettings();
		assertEquals(1, limits.getEndHour().intValue());
		assertEquals(Integer.MAX_VALUE, limits.getStartHour().intValue());
	}

	private static void reinstallRenamed(boolean overwrite) {
		RallenexApplication.settings.setBooleanValue("android.OVERWRITE.SETTINGS", overwrite);
		// Reset so the next install runs in full instead of finding the configuration installed.
		RallenexApplication.initializer.reset();
		// Pairs as Licensed.install takes them: the client name and the user's name are replaced.
		Licensed.install("Rallenex Test", "Rallenex New", "Alice Example", "Alice New");
	}

}
