package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.rallenex.status.StatusCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

/** Commands the CTI server pushes on the status connection; 13 is in StatusConnectionTest. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandTest {

	@Test
	public void pushedCommandsChangeSettingsOpenScreensAndSendTheOwnStatus() throws Exception {
		try (Cti cti = new Cti()) {
			cti.open(RallenexStatusActivity.class, null);
			// Commands are pushed only after the status login, so they arrive on an open status
			// connection.
			cti.await("the status login", () -> StatusCache.instance.findResponse("ERIK") != null);
			// Drops what the login started, so opened() sees only the screens the commands start.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

			// Command 2 takes name=number pairs. The third pair fills GROUPDESC3 and GROUP3.
			cti.console("2 Sales=501,Support=502,Service=503");
			cti.await("2 groups", () -> "Service".equals(setting("GROUPDESC3")));
			assertEquals("503", setting("GROUP3"));
			// Command 3 keeps the chosen group names as a comma list.
			cti.console("3 Sales=1,Service=3");
			cti.await("3 view groups", () -> "Sales,Service".equals(setting("CTVIEWGROUPS")));
			// Command 8 pairs numbers and names into EXTn and EXTnDESC.
			cti.console("8 201,202 Erik,Maria");
			cti.await("8 group members", () -> "Maria".equals(setting("EXT2DESC")));
			assertEquals("201 Erik", setting("EXT1") + " " + setting("EXT1DESC"));

			assertEquals("RallenexChatActivity {USERID=MARIA}", opened(cti, "user=MARIA 4"));
			assertEquals("RallenexStatusActivity {edit=true, status=ERIK}", opened(cti, "user=ERIK 6"));
			assertEquals("RallenexInfoActivity {MESSAGE=Lunch, TITLE=Canteen}", opened(cti, "7 Canteen Lunch"));
			assertEquals("RallenexInstallActivity {UPDATE=1}", opened(cti, "9 1"));

			cti.console("5");
			Intent service = cti.started();
			assertEquals(RallenexService.class.getName(), service.getComponent().getClassName());
			// The sample menu has no feature 16 (voicemail): the service is given no item and runs none.
			assertEquals(-1, service.getIntExtra("activityId", 0));
			Robolectric.buildService(RallenexService.class, service).create().startCommand(0, 1);

			assertEquals("RallenexSplash {ABOUT=true}", opened(cti, "11 1 p"));
			assertEquals("1", setting("android.KILL.STATUS.THREAD"));
		}
	}

	private static String setting(String name) {
		return RallenexApplication.settings.getParameter(name);
	}

	/** Pushes a command; returns the activity it opened (outside an activity, so in a new task) and its extras. */
	private static String opened(Cti cti, String command) {
		cti.console(command);
		Intent[] next = new Intent[1];
		// The array hands the intent out of the polled lambda.
		cti.await(command, () -> (next[0] = Cti.nextStartedActivity()) != null);
		// Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue(command, (next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Bundle extras = next[0].getExtras();
		// Sorted by key, so the string compares the same every run.
		TreeMap<String, Object> sorted = new TreeMap<>();
		for (String key : extras.keySet()) {
			sorted.put(key, extras.get(key));
		}
		// getShortClassName gives ".Name" for classes in the package, and substring(1) drops the
		// dot.
		return next[0].getComponent().getShortClassName().substring(1) + " " + sorted;
	}
}
