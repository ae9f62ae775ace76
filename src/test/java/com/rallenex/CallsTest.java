package com.rallenex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.rallenex.command.EmptyProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Calls, call-through and call-state reports and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	/**
	 * The connection is kept in a field so that end() closes it even when an assertion fails
	 * partway through.
	 */
	private Cti cti;

	@After
	public void end() {
		if (cti != null) {
			cti.close();
		}
	}

	@Test
	public void dialFromTheContactMenuCallsThroughTheServerAndTheCallLogKeepsTheNumberCalled() {
		// Call-through goes from 0 to 1 and IS from 4 to 2, so the three-digit 202 is long enough
		// to go through the server.
		cti = new Cti(conf("IPCALLTHROUGH\">0", "IPCALLTHROUGH\">1", "IS\">4", "IS\">2"));
		ListView list = (ListView) cti.open(RallenexStatusColleagueActivity.class, null).findViewById(R.id.list);
		cti.await("the colleagues", () -> Screen.texts(list).contains("Maria Holm"));
		// Opens the contact menu of the second row.
		list.getChildAt(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dial).performClick();
		assertEquals("0301234500,202", awaitCall().getData().getSchemeSpecificPart()); // the switchboard, then 202 as DTMF
		assertTrue(got("cmd=ipcallthrough&postvar3=202"));

		ContentValues row = new ContentValues(); // the phone logs the call it made
		row.put(CallLog.Calls.NUMBER, "0301234500,202");
		row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
		// Lets the app rewrite the new log entry. The assertion expects the switchboard and the
		// comma gone, leaving only 202.
		Screen.settle();
		try (Cursor log = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			log.moveToFirst();
			assertEquals("202", log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
		}
	}

	@Test
	public void anAnsweredCallIsReportedRingingInCallAndHungUp() {
		cti = new Cti();
		phone().setCallState(TelephonyManager.CALL_STATE_RINGING, "0401234567");
		cti.await("ringing", () -> got("cmd=ringing&number=0401234567"));
		// Off-hook carries no number, so the dialing report reuses the number from ringing.
		phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		cti.await("in call", () -> got("cmd=dialing&number=0401234567"));
		phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
		cti.await("hung up", () -> got("cmd=hangup&number=0401234567"));
	}

	@Test
	public void aMissedCallAndACallTheAppDialledAreReportedWithTheirNumbersOnceAndOnlyWhileCtdialIs1() {
		cti = new Cti();
		phone().setCallState(TelephonyManager.CALL_STATE_RINGING, "0401111111");
		// Ringing goes straight to idle and never off-hook, so this is a missed call. It is still
		// reported as a hangup with its number.
		phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
		cti.await("the missed call", () -> got("cmd=hangup&number=0401111111"));
		RallenexApplication.instance.startRequest(RuntimeEnvironment.getApplication(), "w,0402222222", 0, EmptyProvider.instance, false);
		awaitCall();
		phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // the phone gives no number for its outgoing call
		// A repeated off-hook must not send a second dialing report; the count below checks that
		// there is exactly one.
		phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
		cti.await("the call", () -> got("cmd=hangup&number=0402222222"));
		assertEquals(1, cti.server.got.stream().filter(line -> line.endsWith("cmd=dialing&number=0402222222")).count());

		// With CTDIAL at 0 the ringing goes unreported. Setting it back to 1 before idle shows
		// that the hangup still carries the number.
		RallenexApplication.settings.setPreference("CTDIAL", "0");
		phone().setCallState(TelephonyManager.CALL_STATE_RINGING, "0403333333");
		Screen.settle();
		RallenexApplication.settings.setPreference("CTDIAL", "1");
		phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
		cti.await("the next report", () -> got("cmd=hangup&number=0403333333"));
		// Ringing that arrived while CTDIAL was 0 is not sent late once CTDIAL returns to 1.
		assertFalse(got("cmd=ringing&number=0403333333"));
	}

	@Test
	public void theCallThroughReplyGivesTheNumberDialledAndAFailureDialsTheNumberItself() throws Exception {
		// The server listens on loopback only, and the 10 s timeout makes accept fail instead of
		// hanging.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			cti = new Cti(server.getLocalPort(), conf("IPCALLTHROUGH\">0", "IPCALLTHROUGH\">1", "DTMFAVSL\">0", "DTMFAVSL\">1"));
			// a leading comma: the switchboard, the pause (DTMFP), the code after the last comma and MEXAVSLDTMF
			assertEquals("0301234500,77#", dialThrough(server, "<UserStatus><extension>,,77</extension></UserStatus>"));
			// An extension without a comma is dialled exactly as given.
			assertEquals("0709", dialThrough(server, "<UserStatus><extension>0709</extension></UserStatus>"));
			// An OK reply with no extension dials the switchboard alone.
			assertEquals("0301234500", dialThrough(server, "<response>OK</response>"));
			// Any other response dials the number itself and toasts the response text.
			assertEquals("0401234567", dialThrough(server, "<response>Busy</response>"));
			assertEquals("Internet response error.Busy", ShadowToast.getTextOfLatestToast());
			RallenexApplication.commandHandler.redial(Uri.parse("tel:1234"), "1234"); // not longer than IS: direct
			assertEquals("1234", awaitCall().getData().getSchemeSpecificPart());
			RallenexApplication.settings.setPreference("IPCALLTHRDATA", "*cmd:ip:callthrough#"); // no request can be made of it
			// With no server, no socket is accepted, yet a call must still start.
			assertEquals("0401234567", dialThrough(null, null));
		}
	}

	/** Dials 0401234567 with call-through; the server, if any, answers the request with the reply. */
	private String dialThrough(ServerSocket server, String reply) throws Exception {
		RallenexApplication.commandHandler.redial(Uri.parse("tel:0401234567"), "0401234567");
		Screen.settle();
		if (server != null) {
			// Each redial is answered on a connection of its own, closed after the reply.
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(10000);
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
				assertEquals("CMD,U100,cmd=ipcallthrough&postvar3=0401234567", line);
				byte[] body = ("<reply>" + reply + "</reply>").getBytes(UTF_8);
				// The reply frame is a 4-byte little-endian length followed by the body.
				// "<reply><response>OK</response></reply>" is 38 bytes, so its header is 26 00 00
				// 00.
				socket.getOutputStream().write(ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).put(body).array());
				return awaitCall().getData().getSchemeSpecificPart();
			}
		}
		return awaitCall().getData().getSchemeSpecificPart();
	}

	private boolean got(String command) {
		// An exact match on the whole line the server received, including the CMD and user prefix.
		return cti.server.got.contains("CMD,U100," + command);
	}

	static ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
	}

	private Intent awaitCall() {
		Intent[] call = new Intent[1];
		// A one-element array lets the lambda keep the intent. Every started activity that is not
		// ACTION_CALL is taken off the queue and dropped.
		cti.await("a call", () -> (call[0] = Cti.nextStartedActivity()) != null && Intent.ACTION_CALL.equals(call[0].getAction()));
		return call[0];
	}

	/** Replacement pairs of conf.xml texts, each given without its leading <confvalue name=". */
	static String[] conf(String... pairs) {
		// Changes the given array in place and returns it. For example, "IS\">4" becomes
		// "<confvalue name=\"IS\">4".
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = "<confvalue name=\"" + pairs[i];
		}
		return pairs;
	}
}
