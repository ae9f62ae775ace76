package com.rallenex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app's host. It launches the launcher activity under Robolectric
 * as a device's launcher would, follows the activities the app starts, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RallenexHost {

	@Test
	public void start() {
		// Tracking is set up before any activity exists, so settle() also waits for the launcher's
		// background tasks.
		Screen.trackBackgroundTasks();
		// The server stand-ins on loopback; a configuration points the app at the last three.
		System.out.println("licence server stand-in on port " + StandIns.startLicenceServer()
				+ ", CTI server on " + new StandIns.Server("cti_server.py").port
				+ ", MEX-lock server on " + new StandIns.Server("mexlock_server.py").port
				+ ", upload server on " + new StandIns.Server("upload_server.py", "target/uploads").port);
		// This is the same MAIN/LAUNCHER intent a home screen sends, so the activity takes its
		// launch path.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(RallenexInstallActivity.class, launch).setup().get();
		Screen.settle();
		System.out.print(Screen.describe(screen));
		// A few hops: the launcher hands on to the main screen or to the register screen.
		for (int hop = 0; hop < 5 && (screen = Screen.followStartedActivity()) != null; hop++) {
			System.out.print(Screen.describe(screen));
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(RallenexHost.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// Any failure gives exit code 1, which a calling script can see.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
