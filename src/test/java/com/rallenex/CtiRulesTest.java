package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallenex.command.ChatMessage;
import com.rallenex.command.MessageCache;
import com.rallenex.redial.xml.MessageElementHandler;
import com.rallenex.redial.xml.ResponseParser;
import com.rallenex.status.StatusController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** The rules under the CTI tests: command lines and reply codes, chat text, Message and server command frames. */
@RunWith(RobolectricTestRunner.class)
public class CtiRulesTest {
	/**
	 * Every line the server received, in arrival order.
	 */
	private final List<String> lines = new ArrayList<>();
	/**
	 * Volatile because the server thread reads it on each connection.
	 */
	private volatile String answer;

	@Test
	public void repliesReachTheCallersMessageAndChatTextTravelsAsHex() throws Exception {
		// Port 0 lets the system choose a free port. Resources close in reverse order, so cti logs
		// out while the server still listens.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); Cti cti = new Cti(server.getLocalPort())) {
			// The thread ends once accept() fails, which happens when the try closes the server
			// socket.
			new Thread(() -> serve(server)).start();
			assertEquals("0 null", reply(cti, "<response>OK</response>"));
			assertEquals("-1 Busy", reply(cti, "<response>Busy</response>"));
			assertEquals("0 ,5000", reply(cti, "<UserStatus><extension>,5000</extension></UserStatus>"));
			// With no frame, the server closes without replying and the caller gets arg1 -1 and no
			// obj.
			assertEquals("-1 null", reply(cti, null));
			// Each UTF-16 unit as four hex digits, so no text breaks the command's *name:value# syntax.
			ChatMessage.sendChatData(RuntimeEnvironment.getApplication(), null, "MARIA", "Grüße:€");
			// The four reply() commands came first, so the chat line is the fifth.
			cti.await("the chat line", () -> lines.size() == 5);
			// For example, 'ü' is 00fc and '€' is 20ac.
			assertEquals("CMD,U100,cmd=chat&postvar1=MARIA&postvar2=0047007200fc00df0065003a20ac", lines.get(4));

			// A menu in the reply is saved and opened as the remote menu.
			answer = "<menucommands><node name=\"remote\"><node name=\"g\" label=\"groupsdefaultgroups\" type=\"huntgroup\"/></node></menucommands>";
			RallenexApplication.commandHandler.executeCommand("5,x,*cmd:menu#", 1, RuntimeEnvironment.getApplication(), false);
			Intent[] menu = new Intent[1];
			// Assigned inside the condition because getNextStartedActivity removes the intent it
			// returns.
			cti.await("the remote menu", () -> (menu[0] = Cti.nextStartedActivity()) != null);
			assertEquals(RallenexRemoteMenuActivity.class.getName(), menu[0].getComponent().getClassName());
			assertEquals("Groups", RallenexApplication.configStore.getItemTitle(menu[0].getIntExtra("activityId", -1) + 1));
		}
	}

	@Test
	public void messageFramesReachTheOpenChatSortedWithoutDuplicates() throws Exception {
		Licensed.install();
		MessageCache.INSTANCE.loadCache();
		MessageElementHandler.setStorageKey("MARIA");
		// Stored under the key MARIA whatever the sender, so U100's message joins the list.
		parse(message(2, "MARIA", "0048006a") + message(1, "U100", "0048006500ff"));
		// Id 2 arrives again and is kept once.
		parse(message(3, "MARIA", "003f") + message(2, "MARIA", "0048006a"));
		MessageElementHandler.setStorageKey(null);
		// Without a storage key this message is not stored in MARIA's list.
		parse(message(4, "MARIA", "0021"));
		List<String> shown = new ArrayList<>();
		for (Object message : MessageCache.INSTANCE.getMessages("MARIA")) {
			shown.add(((ChatMessage) message).getSequence() + " " + ((ChatMessage) message).getText());
		}
		// Sorted by id although they arrived as 2, 1, 3. For example, 0048 0065 00ff reads "Heÿ".
		assertEquals("[1 Heÿ, 2 Hj, 3 ?]", shown.toString());
	}

	@Test
	public void aLongMessageIsKeptWholeAndAFieldTheAppDoesNotKnowIsSkipped() throws Exception {
		Licensed.install();
		MessageCache.INSTANCE.loadCache();
		MessageElementHandler.setStorageKey("MARIA");
		// 8400 hex digits: the parser hands them over in several pieces.
		parse(message(1, "MARIA", "0061".repeat(2100)).replace("<chisread>", "<chgroup>Sales</chgroup><chisread>"));
		assertEquals("a".repeat(2100), ((ChatMessage) MessageCache.INSTANCE.getMessages("MARIA").get(0)).getText());
	}

	@Test
	public void theStatusIsTheResponsesOwnTextAndAParserStartsEachDocumentAfresh() throws Exception {
		assertTrue(parse("\n<response>OK\n  <UserStatus><extension>,5000</extension></UserStatus>\n</response>\n").isSuccess());
		assertEquals("Busy & away", parse("<response>Busy &amp; away</response>").getStatus());
		ResponseParser parser = new ResponseParser();
		try {
			// The cut document makes the parse throw partway through. The next parse with the same
			// parser must not see its state.
			parse(parser, "<UserStatus><extension>");
		} catch (SAXException cut) {
		}
		assertTrue(parse(parser, "<response>OK</response>").isSuccess());
	}

	@Test
	public void aServerCommandIsReadWhateverTheCaseOfItsNamesAndTheEntitiesInItsText() throws Exception {
		Licensed.install();
		parse("<ServerClientCommand><SCCommand>2</SCCommand><ctgroups><ctgroup><ctgroupname>R&amp;D</ctgroupname>"
				+ "<groupnumber>7</groupnumber><FloatingExtNumber>510</FloatingExtNumber></ctgroup></ctgroups></ServerClientCommand>");
		assertEquals("510 R&D", RallenexApplication.settings.getParameter("GROUP1") + " " + RallenexApplication.settings.getParameter("GROUPDESC1"));
	}

	private static String message(int id, String from, String hex) {
		return "<Message><chuseridfrom>" + from + "</chuseridfrom><chText>" + hex
				+ "</chText><chTimestamp>2026-12-01T08:00:00</chTimestamp><chisread>1</chisread><chdbid>" + id + "</chdbid></Message>";
	}

	private static ResponseParser parse(String xml) throws Exception {
		return parse(new ResponseParser(), xml);
	}

	private static ResponseParser parse(ResponseParser parser, String xml) throws Exception {
		// Wrapped in <reply> as the server frames are, which also gives several top-level elements
		// one root.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<reply>" + xml + "</reply>")), parser);
		return parser;
	}

	/** Posts a command as the app's callers do; returns arg1 and obj of the Message it gets back. */
	private String reply(Cti cti, String frame) {
		answer = frame;
		String[] got = new String[1];
		// The callback's expression is always true, which marks the Message as handled.
		Handler caller = new Handler(Looper.getMainLooper(), message -> (got[0] = message.arg1 + " " + message.obj) != null);
		StatusController.INSTANCE.postCommand(RuntimeEnvironment.getApplication(), caller.obtainMessage(), "*cmd:x#");
		cti.await(frame, () -> got[0] != null);
		return got[0];
	}

	/** The server's side: one line per connection, answered with the current frame or nothing. */
	private void serve(ServerSocket server) {
		while (true) {
			try (Socket client = server.accept()) {
				// Only the first line is read; the rest of what the client sent is left unread.
				lines.add(new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine());
				if (answer != null) {
					byte[] xml = ("<reply>" + answer + "</reply>").getBytes(StandardCharsets.UTF_8);
					// The frame that Cti.send() reads: a 4-byte little-endian length, then the
					// XML.
					client.getOutputStream().write(ByteBuffer.allocate(4 + xml.length).order(ByteOrder.LITTLE_ENDIAN).putInt(xml.length).put(xml).array());
				}
			} catch (Exception e) {
				// Any failure ends the thread, including accept() after the socket is closed.
				return;
			}
		}
	}
}
