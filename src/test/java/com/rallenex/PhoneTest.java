package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.internal.telephony.ISms;
import com.rallenex.command.CommandRouter;
import com.rallenex.command.EmptyProvider;
import com.rallenex.redial.HttpPostTask;
import com.rallenex.status.PresenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/** SMS commands, MEX on/off and its lock over HTTP, and the crash reporter. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anSmsItemTextsTheGatewayAndItsDeliveryConfirmsThePresence() throws Exception {
		// The SMS item of the sample, as a presence item (status group 1).
		Licensed.device(Licensed.IMEI);
		// The device's SMS service (Robolectric has none); SmsManager asks it for the SIM to send from.
		ShadowServiceManager.addBinderService("isms", ISms.class, sms());
		// Adding id="1" to the SMS item is what puts it in status group 1.
		String menu = Licensed.read("menu.xml").replace("%SMSTEXT;\">", "%SMSTEXT;\" id=\"1\">");
		RallenexApplication.initializer.installFromStream(Licensed.IMEI, new ByteArrayInputStream(Licensed.zip(Licensed.read("conf.xml"), menu)));
		Activity form = CommandLettersTest.open(25);
		((EditText) CommandLettersTest.find(form.getWindow().getDecorView(), EditText.class, null)).setText("Out until 3");
		CommandLettersTest.click(form, "Send");

		// The text is sent as a multipart message with a single part.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+4915100000999", sms.getDestinationAddress());
		assertEquals(List.of("Out until 3"), sms.getParts());
		int before = PresenceManager.getPresence(app, 1);
		// A failed send result only toasts "Failed.". Even a successful send leaves the presence
		// unchanged; only the delivery report sets send_msg.
		sms.getSentIntents().get(0).send(SmsManager.RESULT_ERROR_NO_SERVICE);
		Screen.settle();
		assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
		sms.getSentIntents().get(0).send(Activity.RESULT_OK);
		Screen.settle();
		assertEquals("SMS sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, PresenceManager.getPresence(app, 1));
		sms.getDeliveryIntents().get(0).send();
		Screen.settle();
		assertEquals("SMS delivered.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.send_msg, PresenceManager.getPresence(app, 1));
	}

	@Test
	public void mexOnAndOffShowTheOngoingNotificationAndTheLockServerLocksAndUnlocksIt() throws Exception {
		StandIns.Server server = new StandIns.Server("mexlock_server.py", "4321");
		try {
			Licensed.install(Licensed.PORT, String.valueOf(server.port));
			Activity functions = CommandLettersTest.open(18);
			// A pushed alert first, as the GCM service hands it on: it sounds and opens its own screen.
			CommandRouter.handleGcmIntent(app, new Intent().putExtra("mcommand", "7").putExtra("mtext", "Lunch at one"));
			CommandLettersTest.click(functions, "MEX on");
			// The result of ongoing() is the icon's resource name, then the notification text.
			assertEquals("greenmex Office is on", ongoing());

			lock(26, "MEX locked.");
			assertEquals("1", RallenexApplication.settings.getParameter("MEXLOCK"));
			CommandLettersTest.click(functions, "MEX off");
			// While locked, MEX off is refused with only a toast.
			assertEquals("MEX is locked.", ShadowToast.getTextOfLatestToast());
			lock(27, "MEX unlocked.");
			CommandLettersTest.click(functions, "MEX off");
			assertEquals("redmex Office is off", ongoing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aLockReplyOtherThanOkIsShownAndNoReplyIsNoDataConnection() throws Exception {
		StandIns.Server server = new StandIns.Server("mexlock_server.py", "4321");
		Licensed.install(Licensed.PORT, String.valueOf(server.port));
		lockGives("1111", "Wrong password");
		// With the server stopped there is no reply, which gives two toasts.
		server.stop();
		lockGives("4321", "Internet response error.", "No data connection.");
		// Status 500 counts as no reply even though the body is "OK,1".
		HttpServer http = reply(500, "text/plain", "OK,1");
		lockGives("4321", "Internet response error.", "No data connection.");
		http.stop(0);
		http = reply(200, null, "OK,1"); // a reply without a content type is read as text
		lockGives("4321", "MEX locked.");
		http.stop(0);
		// Without an active network, the toast is "Internet error." in place of the response
		// error.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lockGives("4321", "Internet error.", "No data connection.");
	}

	@Test
	public void aFailedXmlReplyReportsMinusOneInArg1() throws Exception {
		Licensed.install();
		assertEquals(-1, post(reply(200, "text/xml", "<response>Refused</response>")));
		assertEquals("Refused", ShadowToast.getTextOfLatestToast());
		// An error status or a text reply gets -1 too.
		assertEquals(-1, post(reply(500, "text/xml", "<response>OK</response>")));
		assertEquals(-1, post(reply(200, "text/plain", "OK")));
	}

	/** Posts with a Message to this server; returns the Message's arg1, 1 if it never came. */
	private int post(HttpServer http) {
		// arg1 starts at 1, the value that means "no message yet", so a reply whose arg1 is 1
		// cannot be told apart from no reply.
		int[] arg1 = {1};
		Message message = new Handler(Looper.getMainLooper(), m -> {
			arg1[0] = m.arg1;
			return true;
		}).obtainMessage();
		// The task runs on its own thread. Its Message goes to the main looper, which
		// Screen.settle pumps until arg1 changes or 10 seconds pass.
		new Thread(new HttpPostTask(app, message, "http://127.0.0.1:" + http.getAddress().getPort() + "/", new String[0][])).start();
		long end = System.currentTimeMillis() + 10000;
		while (arg1[0] == 1 && System.currentTimeMillis() < end) {
			Screen.settle();
		}
		// The server passed in is stopped here, so each caller hands over a fresh one.
		http.stop(0);
		return arg1[0];
	}

	@Test
	public void aRestartExceptionIsLoggedByNameOnlyAndNotUploaded() throws Exception {
		File folder = Files.createTempDirectory("uploads").toFile();
		StandIns.Server upload = new StandIns.Server("upload_server.py", folder.getPath());
		try {
			Licensed.install(Licensed.PORT, String.valueOf(upload.port));
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
			Thread restart = new Thread(() -> {
				throw new RestartException();
			});
			restart.start();
			restart.join();
			// An empty upload folder shows nothing was uploaded; the log holds only the
			// exception's name.
			assertEquals(0, folder.list().length);
			assertTrue(AppLog.instance.readLogContents().contains("Exception: RestartException"));
		} finally {
			upload.stop();
		}
	}

	/** An SMS service answering every question with its default (no IMS, the first SIM). */
	private static ISms sms() {
		// asBinder returns one fixed Binder; every other call is forwarded to ISms.Default.
		ISms defaults = new ISms.Default();
		Binder binder = new Binder();
		return (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder : method.invoke(defaults, args));
	}

	private String ongoing() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// No default sound, vibration or lights.
		assertEquals(0, n.defaults);
		assertEquals(RallenexActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return app.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + " " + shadowOf(n).getContentText();
	}

	private void lock(int item, String toast) throws Exception {
		Activity form = CommandLettersTest.open(item);
		((EditText) CommandLettersTest.find(form.getWindow().getDecorView(), EditText.class, null)).setText("4321");
		CommandLettersTest.click(form, "Send");
		long end = System.currentTimeMillis() + 10000;
		while (!ShadowToast.showedToast(toast) && System.currentTimeMillis() < end) {
			Screen.settle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	/** Runs the lock letter with this password; checks the toasts it gives. */
	private static void lockGives(String password, String... toasts) {
		// Reset first, so that only this request's toasts are counted.
		ShadowToast.reset();
		// The request is the lock letter "i,lock,1," followed by the password, e.g.
		// "i,lock,1,4321".
		RallenexApplication.instance.startRequest(RallenexApplication.instance, "i,lock,1," + password, 0, EmptyProvider.instance, false);
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() < toasts.length && System.currentTimeMillis() < end) {
			Screen.settle();
		}
		// One more settle after the wait, so an unexpected extra toast still shows up in the
		// count.
		Screen.settle();
		assertEquals(toasts.length, ShadowToast.shownToastCount());
		for (String toast : toasts) {
			assertTrue(toast, ShadowToast.showedToast(toast));
		}
	}

	/** An HTTP server giving every request this status, content type and body; MEXLOCKURL points at it. */
	private static HttpServer reply(int status, String type, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (type != null) {
				exchange.getResponseHeaders().set("Content-Type", type);
			}
			// The content length is the char count, which equals the byte count only for ASCII
			// bodies like these.
			exchange.sendResponseHeaders(status, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		RallenexApplication.settings.setPreference("MEXLOCKURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/mexlock");
		return server;
	}
}
