package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartAgainstTheRefusingLicenceServerOpensTheRegisterScreen() {
		// Called before the launcher is built, so the tasks the launcher starts are among those
		// Screen.settle waits for.
		Screen.trackBackgroundTasks();
		StandIns.startLicenceServer();
		RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
		Screen.settle();

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// If no activity was started, the message describes what the launcher is showing instead.
		assertNotNull(Screen.describe(launcher), next);
		assertEquals(RallenexRegisterActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anyOtherReplyShowsTheDownloadFailureWithTheServersText() throws Exception {
		Screen.trackBackgroundTasks();
		try (ReplyServer server = new ReplyServer("text/html", "Server busy, try later".getBytes(StandardCharsets.UTF_8)).asProxy()) {
			RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
			Screen.settle();

			TextView problem = (TextView) launcher.findViewById(R.id.problemtext);
			assertNotNull(Screen.describe(launcher), problem);
			assertEquals("Server busy, try later", problem.getText().toString());
			// The first request is the configuration download, so the text shown came from this
			// server's reply.
			assertTrue(server.requests.get(0).contains("examplevendorgetAndroidconf.php"));
		}
	}
}
