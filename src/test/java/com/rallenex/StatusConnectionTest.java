package com.rallenex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rallenex.Cti.icon;
import static com.rallenex.Cti.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SubMenu;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.rallenex.command.EmptyProvider;
import com.rallenex.net.connection.ConnectionState;
import com.rallenex.redial.xml.ResponseParser;
import com.rallenex.status.StatusCache;
import com.rallenex.status.StatusController;
import com.rallenex.status2.ConnectionMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import javax.xml.parsers.SAXParserFactory;

/** The status connection to the CTI server and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StatusConnectionTest {
	private Cti cti;

	@After
	public void end() {
		if (cti != null) {
			cti.close();
		}
	}

	@Test
	public void theFirstStatusScreenBindsTheConnectionWhichComesBackAfterTheServerClosesAndEnds20sAfterTheLastScreen() {
		cti = new Cti();
		ListView list = (ListView) cti.open(RallenexStatusColleagueActivity.class, null).findViewById(R.id.list);
		// Opening the first status screen also opens the connection; await polls until all three
		// colleagues and their presences are listed.
		cti.await("the colleagues", () -> Screen.texts(list).equals("Erik Lund\nAt my desk\nMaria Holm\nBack at two\nJonas Ek\nHoliday\n"));
		assertEquals(R.drawable.available0, icon(row(list, 0), R.id.img_available));

		cti.console("close");
		cti.awaitState(ConnectionState.DISCONNECTED);
		// While disconnected, the icons fall back to the plain user picture until the server
		// pushes again.
		assertEquals(R.drawable.user, icon(row(list, 0), R.id.img_available));
		cti.awaitState(ConnectionState.CONNECTED);
		cti.await("the pushes again", () -> icon(row(list, 0), R.id.img_available) == R.drawable.available0);

		cti.leave();
		// 19 s after the last screen leaves, the connection is still up; one more second reaches
		// 20 s and ends it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		Screen.settle();
		assertEquals(ConnectionState.CONNECTED, Cti.state());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		cti.awaitState(ConnectionState.DISCONNECTED);
	}

	@Test
	public void theStatusScreensActionBarShowsTheConnectionTheViewGroupAndItsHelp() {
		cti = new Cti();
		RallenexStatusActivity own = cti.open(RallenexStatusActivity.class, null);
		cti.awaitState(ConnectionState.CONNECTED);
		// Subtitle, home icon and help entry all follow the connection state.
		assertEquals("Sales on24 infotext_3_1", actionBar(own));
		cti.console("close");
		cti.awaitState(ConnectionState.DISCONNECTED);
		assertEquals("Sales off24 infotext_3_12", actionBar(own));
	}

	@Test
	public void serverCommand13SendsTheOwnStatusWhichTheServerPushesBack() {
		cti = new Cti();
		RallenexStatusActivity own = cti.open(RallenexStatusActivity.class, null);
		cti.awaitState(ConnectionState.CONNECTED);
		RallenexApplication.instance.runCommand(own, 3, EmptyProvider.instance, false); // the menu's "At lunch"
		cti.await("the command's reply", () -> "OK".equals(ShadowToast.getTextOfLatestToast()));

		// Server command 13 makes the app send its own status, which the server pushes back into
		// the presence section.
		cti.console("@U100 13");
		cti.await("the own status", () -> Screen.texts(own.findViewById(R.id.presences)).equals("Presence\nMy status - At lunch\n"));
		assertEquals("Alice Example", Screen.texts(own.findViewById(R.id.user)).trim());
	}

	@Test
	public void theLoginIsOneLineOf21FieldsAndAViewGroupChangeLogsInAgainWithTheNewGroup() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Ten seconds, so a login that never comes fails accept instead of hanging the test.
			server.setSoTimeout(10000);
			cti = new Cti(server.getLocalPort());
			Activity picker = cti.open(RallenexStatusColleagueActivity.class, null);
			Socket first = server.accept();
			// The login is a single comma-separated line of 21 fields, with the view group first.
			assertEquals("Sales,U100,secret,0,LIC-0001,Alice Example,100,alice@example.com,1,en,0,0,200,+4915100000100,0,49,0,00,4,0,1",
					readLine(first));
			// Framed like every reply from the server: a length prefix, then the XML.
			send(first, "<reply><response>OK</response><UserStatus><userid>ERIK</userid><name>Erik Lund</name></UserStatus></reply>");
			cti.await("the colleague", () -> Screen.texts(picker.findViewById(R.id.list)).startsWith("Erik Lund"));

			SubMenu groups = Cti.optionsMenu(picker).findItem(R.id.group).getSubMenu();
			assertEquals("Support", groups.getItem(1).getTitle());
			((MenuBuilder) groups).performItemAction(groups.getItem(1), 0);
			// A view group change sends exit on the old socket, then logs in again on a new socket
			// with the new group first.
			assertEquals("exit", readLine(first));
			Socket second = server.accept();
			assertTrue(readLine(second).startsWith("Support,U100,secret,0,"));
		}
	}

	@Test
	public void aServerThatClosesBeforeTheLoopWaitsIsConnectedAgain() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			cti = new Cti(server.getLocalPort());
			// The loop is slow to reach its wait, so the close comes first.
			ConnectionMonitor.instance.addObserver((monitor, state) -> {
				if (state == ConnectionState.CONNECTED) {
					try {
						// Holding up the CONNECTED notice for half a second lets the server's
						// close land before the loop begins to wait.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			});
			// A one-element array, so the accepting thread can hand the second socket to the
			// polling lambda.
			Socket[] again = new Socket[1];
			new Thread(() -> {
				try {
					Socket first = server.accept();
					readLine(first); // the login; then the server closes
					first.close();
					again[0] = server.accept();
				} catch (Exception e) {
				}
			}).start();
			cti.open(RallenexStatusColleagueActivity.class, null);
			cti.await("a new login", () -> again[0] != null);
		}
	}

	@Test
	public void theOwnStatusIsBuiltWhenTheConfigurationHasNoLocationSettings() {
		// With location and network info switched off, the own status must still be built and sent
		// as a USERSTATUS line that starts with the user id.
		Licensed.install("<confvalue name=\"LOCATIONON\">0</confvalue>", "", "<confvalue name=\"SENDNETINFO\">0</confvalue>", "");
		StatusController.INSTANCE.sendUserStatus(RuntimeEnvironment.getApplication());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("STATE").startsWith("USERSTATUS,U100,"));
	}

	@Test
	public void userStatusEntriesReplaceTheirUsersEntryAndALinkBackUpDropsThoseNotSentAgain() throws Exception {
		Licensed.install();
		StatusCache cache = StatusCache.instance;
		parse("<UserStatus><userid>ERIK</userid><name>Erik</name><reserved9>1</reserved9></UserStatus>"
				+ "<UserStatus><userid>MARIA</userid><forward>203</forward><ForwardSubtype>1</ForwardSubtype>"
				+ "<ForwardIntSubtype>1</ForwardIntSubtype><ForwardExtSubtype>0</ForwardExtSubtype></UserStatus>");
		// a forward's sort order in its group names the menu's forward command
		assertEquals(7, cache.findResponse("MARIA").forwardIntId);
		assertEquals(8, cache.findResponse("MARIA").forwardExtId);
		assertEquals(0, cache.findResponse("MARIA").forwardSubtypeId);
		// Link up, then down: the down update sets reserved9 of every cached user to 4, as the
		// next line checks for the user that sent 1.
		cache.update(null, true);
		cache.update(null, false); // the link is down: nobody's availability is known
		assertEquals(4, cache.findResponse("ERIK").reserved9);

		parse("<UserStatus><userid>MARIA</userid><presence>Lunch</presence></UserStatus>");
		// Up again: only users sent since the last drop stay, so the user sent only before it is
		// removed and the other keeps the new presence.
		cache.update(null, true); // up again: ERIK was not sent since
		assertNull(cache.findResponse("ERIK"));
		assertEquals("Lunch", cache.findResponse("MARIA").presence);
		assertEquals(1, cache.getResponses().size());
	}

	/** The subtitle, the icon and the help the home button opens. */
	private static String actionBar(RallenexStatusActivity screen) {
		// Clicking home starts the help screen; the resource name of its INFO_INT is the third
		// part of the result.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		return screen.getSupportActionBar().getSubtitle() + " " + Cti.icons(screen.getWindow().getDecorView(), android.R.id.home) + " "
				+ screen.getResources().getResourceEntryName(Cti.nextStartedActivity().getIntExtra("INFO_INT", 0));
	}

	static void parse(String entries) throws Exception {
		// Wraps the entries in an OK reply, shaped like a server reply, and feeds them to the
		// app's ResponseParser.
		SAXParserFactory.newInstance().newSAXParser().parse(
				new InputSource(new StringReader("<reply><response>OK</response>" + entries + "</reply>")), new ResponseParser());
	}

	static String readLine(Socket socket) throws Exception {
		// Ten seconds, so a missing line fails the test instead of hanging it.
		socket.setSoTimeout(10000);
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
	}

	static void send(Socket socket, String xml) throws Exception {
		byte[] body = xml.getBytes(UTF_8);
		// A frame is the body length as 4 little-endian bytes, then the UTF-8 body; 10 bytes of
		// XML get the prefix 0A 00 00 00.
		socket.getOutputStream().write(ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).put(body).array());
	}
}
