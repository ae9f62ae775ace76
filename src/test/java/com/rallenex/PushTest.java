package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/** Push: GCM registration, its report to the CTI server, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Cti cti;

	@After
	public void end() {
		if (cti != null) {
			cti.close();
		}
	}

	@Test
	public void theStartRegistersWithGcmAndTellsTheServerWhichAsksAgainWithCommand1() throws Exception {
		// Port 0 takes a free port, and loopback keeps the app's connections local. The backlog of
		// 5 lets the app's connections wait until accept() is called.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			cti = new Cti(server.getLocalPort());
			cti.open(RallenexInstallActivity.class, null);
			// The install screen's start leaves a GCMIntentService start pending. Running it here
			// gives the registration id that registration() reads.
			deliverGcm();
			registration(server);

			cti.open(RallenexStatusActivity.class, null);
			Socket status = accept(server);
			StatusConnectionTest.readLine(status);
			// sccommand 1 in the status reply makes the app send its registration again, so a
			// second round on the command connection follows.
			StatusConnectionTest.send(status, "<reply><response>OK</response><ServerClientCommand><sccommand>1</sccommand></ServerClientCommand></reply>");
			registration(server);
		}
	}

	@Test
	public void aRegistrationTheServerDidNotTakeIsSentAgain20sLater() throws Exception {
		// The port is taken and released at once, so nothing listens on it when the app first
		// reports.
		int port;
		try (ServerSocket free = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		cti = new Cti(port);
		cti.open(RallenexInstallActivity.class, null);
		deliverGcm();
		// Binding before the "Backoff" log line could let the first attempt succeed, and then
		// there would be no retry to test.
		cti.await("the failure", () -> ShadowLog.getLogsForTag("ServerRegistrar").stream().anyMatch(log -> log.msg.startsWith("Backoff")));
		try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
			// Moves the main looper's clock on by 20 s, which runs the retry that was scheduled
			// after the failure.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
			registration(server);
		}
	}

	@Test
	public void pushMessagesRefreshTheGroupOpenTheInstallScreenOrAlert() {
		cti = new Cti(0);
		// Command 8 pairs the comma lists one to one, so the second name lands in EXT2DESC.
		push("8", "201,202", "Erik,Maria");
		assertEquals("Maria", RallenexApplication.settings.getParameter("EXT2DESC"));
		push("9", "1", "");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(RallenexInstallActivity.class.getName(), install.getComponent().getClassName());
		assertFalse(install.hasExtra("UPDATE"));
		push("7", "", "");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counted after command 7, so the empty and unknown commands below can be shown to add no
		// notification.
		int shown = shadowOf(notifications).size();
		Notification alert = shadowOf(notifications).getNotification(10007);
		assertEquals("News", shadowOf(alert).getContentTitle());
		Intent info = shadowOf(alert.contentIntent).getSavedIntent();
		assertEquals("Lunch at one", info.getStringExtra("MESSAGE"));
		push("", "", "");
		push("x", "", "");
		assertEquals(shown, shadowOf(notifications).size());
	}

	/** The server gets the registration id on the command connection and confirms it. */
	private void registration(ServerSocket server) throws Exception {
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(36, regId.length());
		Socket command = accept(server);
		// The registration goes out as "CMD,U100," followed by the query, with the id as postvar1.
		assertEquals("CMD,U100,cmd=tile&postvar1=" + regId, StatusConnectionTest.readLine(command));
		StatusConnectionTest.send(command, "<reply><response>OK</response></reply>");
		// Polls until the app has taken the server's OK as a confirmed registration.
		cti.await("the registration", () -> GCMRegistrar.isRegisteredOnServer(app));
	}

	/** GCM's part: a push message with the given command and parameters to the app's receiver. */
	private void push(String command, String para1, String para2) {
		// As GCM sends it: the RECEIVE action with the app's package as category. The extras carry
		// the command, title, text and two parameters.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("mcommand", command).putExtra("mrubrik", "News").putExtra("mtext", "Lunch at one")
				.putExtra("mpara1", para1).putExtra("mpara2", para2));
		deliverGcm();
	}

	/** Runs the intents started for the app's GCMIntentService as the device would, ending it once it stops itself. */
	private void deliverGcm() {
		Intent intent = cti.started();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records service starts, so the test builds the service and starts it
		// itself.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// Destroying the service before it has called stopSelf could cut its work short.
		cti.await("the GCM intent", () -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	/** The app's next connection to the test's CTI server. */
	private Socket accept(ServerSocket server) throws Exception {
		// The one-element array lets the lambda hand the socket out.
		Socket[] socket = new Socket[1];
		// A 50 ms timeout turns accept() into a poll, so await can keep to its own limit instead
		// of blocking.
		server.setSoTimeout(50);
		cti.await("a connection", () -> {
			try {
				socket[0] = server.accept();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		return socket[0];
	}
}
