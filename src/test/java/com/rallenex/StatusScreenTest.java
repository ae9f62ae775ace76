package com.rallenex;

import static com.rallenex.Cti.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallenex.net.connection.ConnectionState;
import com.rallenex.status.PresenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The status screen, the own and a colleague's, and how a status is shown. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
	private Cti cti;

	@After
	public void end() {
		if (cti != null) {
			cti.close();
		}
	}

	@Test
	public void theOwnStatusShowsWhatTheServerHasAndItsDialogsRunTheirCommands() {
		cti = new Cti();
		RallenexStatusActivity own = cti.open(RallenexStatusActivity.class, null);
		cti.awaitState(ConnectionState.CONNECTED);
		Context app = RuntimeEnvironment.getApplication();
		// what the status menu's commands leave once the server has taken them
		PresenceManager.applyTimedState(app, 3, 0, 0, false);
		PresenceManager.applyExtensionState(app, 7, 3, "0301234");
		PresenceManager.applyTimedState(app, 14, 0, 0, false);
		// Command 13 has the app send its own status, which the server pushes back into the
		// sections.
		cti.console("@U100 13");
		cti.await("the own status", () -> sections(own).equals(
				"Presence\nMy status - At lunch\nDiversion\nForward all calls 0301234\nGroups\n501\n502\n"));

		confirm(own, R.id.grp1, "Log out of a group 501");
		// Group commands are dialled, so the started intent's number ends with the code for the
		// group.
		assertTrue(Cti.nextStartedActivity().getData().getSchemeSpecificPart().endsWith("#22*501#"));
		confirm(own, R.id.grpAll, "Remove Log out of all groups");
		assertTrue(Cti.nextStartedActivity().getData().getSchemeSpecificPart().endsWith("*21#"));
		confirm(own, R.id.presenceCommand, "Remove My status - At lunch");
		cti.await("the command's reply", () -> "OK".equals(ShadowToast.getTextOfLatestToast()));
		confirm(own, R.id.fwdCommand1, "Remove Forward all calls 0301234");
		// Waits on the toast count, because the reply text alone could match the earlier OK.
		cti.await("the command's reply", () -> ShadowToast.shownToastCount() == 4);
		cti.console("@U100 13");
		// With the presence and the forward removed, only the groups section still has text.
		cti.await("the new state", () -> sections(own).equals("Groups\n501\n502\n"));
	}

	@Test
	public void aColleaguesStatusShowsTheirStateDeviceCalendarAndPlaceButOffersNoCommands() {
		cti = new Cti();
		RallenexStatusActivity maria = cti.open(RallenexStatusActivity.class, colleague("MARIA"));
		cti.await("Maria's status", () -> sections(maria).endsWith("Sales meeting\n"));
		assertEquals("Maria Holm\n202\n", texts(maria, R.id.user, R.id.phone));
		assertEquals("Presence\nMeeting\nDiversion\nForward all calls 203\nGroups\n1\n2\nCalendar\nSales meeting\n", sections(maria));
		assertEquals("offhook bat1 profsilent", Cti.icons(maria.getWindow().getDecorView(), R.id.contactImage, R.id.bottom3, R.id.bottom2));
		// On another user's screen the command buttons open no dialog.
		maria.findViewById(R.id.grpAll).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		maria.findViewById(R.id.calCommand).performClick();
		Intent calendar = Cti.nextStartedActivity();
		// The calendar button opens the calendar screen with a semicolon-separated address list as
		// FILTER.
		assertEquals(RallenexCalendarActivity.class.getName() + " erik@example.com;jonas@example.com;anna@partner.example",
				calendar.getComponent().getClassName() + " " + calendar.getStringExtra("FILTER"));

		RallenexStatusActivity erik = cti.open(RallenexStatusActivity.class, colleague("ERIK"));
		cti.await("Erik's place", () -> Screen.texts(erik.findViewById(R.id.map)).startsWith("Map\n59.329300, 18.068600 zoom 13\n2026-12-01T08:00:00\n"));
		// A colleague without a picture gets the default contact picture.
		assertEquals(R.drawable.ic_contact_picture, icon(erik.getWindow().getDecorView(), R.id.contactImage));
	}

	@Test
	public void theStatusScreenIsBuiltInTheDarkThemeThatTheConfigurationSets() {
		Licensed.install("type=\"int\">1<", "type=\"int\">0<");
		Activity own = Robolectric.buildActivity(RallenexStatusActivity.class).setup().get();
		int background = shadowOf(own.getWindow().getDecorView().getBackground()).getCreatedFromResId();
		assertEquals("screen_background_selector_dark", own.getResources().getResourceEntryName(background));
	}

	@Test
	public void eachFieldOfAUserStatusHasItsPlaceAndItsHelpOnTheStatusScreen() throws Exception {
		Licensed.install();
		Activity own = Robolectric.buildActivity(RallenexStatusActivity.class).setup().get();
		StatusConnectionTest.parse("<UserStatus><userid>U100</userid><name>Alice</name><extension>100</extension>"
				+ "<presence>Away</presence><presencedetail>till 3</presencedetail><forwardint>555</forwardint>"
				+ "<ForwardIntSubtype>1</ForwardIntSubtype><forwardext>0711</forwardext><ForwardExtSubtype>1</ForwardExtSubtype>"
				+ "<groupsall>1</groupsall><reserved3>Review</reserved3><reserved11>3</reserved11><reserved8>2</reserved8>"
				+ "<latitude>52,37</latitude><longitude>4.89</longitude><lastupdate>09:00</lastupdate><callstate>3</callstate>"
				+ "<reserved9>3</reserved9><battery>5</battery><reserved1>4</reserved1><twinstatus>1</twinstatus><hidnrstatus>2</hidnrstatus></UserStatus>");
		Screen.settle();
		// A decimal comma in the latitude is read as a point: 52,37 shows as 52.370000.
		assertEquals("3\nAlice\n100\nMap\n52.370000, 4.890000 zoom 16\n09:00\nAlice\n09:00\n",
				texts(own, R.id.messagecount, R.id.user, R.id.phone, R.id.map));
		assertEquals("Presence\nAway till 3\nDiversion\nForward internal calls 555\nForward external calls 0711\nGroups\nCalendar\nReview\n", sections(own));
		assertEquals("ringing available3 hiddenoff profnormal batfull twinningon",
				Cti.icons(own.getWindow().getDecorView(), R.id.contactImage, R.id.available, R.id.bottom1, R.id.bottom2, R.id.bottom3, R.id.bottom4));

		own.findViewById(R.id.bottom6).performClick();
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		assertEquals(RallenexService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		StringBuilder help = new StringBuilder();
		// Each long click opens a help page; this order of ids matches the order of the expected
		// page ids.
		for (int id : new int[] {R.id.presence, R.id.fwd, R.id.group, R.id.calendar, R.id.user, R.id.bottom1, R.id.bottom3,
				R.id.bottom4, R.id.bottom2, R.id.available, R.id.bottom6}) {
			own.findViewById(id).performLongClick();
			// substring(9) drops a fixed 9-character prefix of INFO, leaving only the page id.
			help.append(Cti.nextStartedActivity().getStringExtra("INFO").substring(9)).append(' ');
		}
		assertEquals("3_3 3_4 3_5 3_6 3_7 3_8 3_9 3_10 3_11 3_12 3_23 ", help.toString());
		own.findViewById(R.id.fwd).performLongClick();
		assertTrue(Screen.describe(Screen.followStartedActivity()).contains("\nCall forwarding.\n"));
	}

	private static Intent colleague(String id) {
		// edit together with status opens another user's screen, chosen by user id.
		return new Intent(RuntimeEnvironment.getApplication(), RallenexStatusActivity.class).putExtra("edit", true).putExtra("status", id);
	}

	/** The texts of the presence, forward, groups and calendar sections. */
	private static String sections(Activity screen) {
		return texts(screen, R.id.presences, R.id.forwards, R.id.groups, R.id.calendars);
	}

	private static String texts(Activity screen, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(Screen.texts(screen.findViewById(id)));
		}
		return texts.toString();
	}

	/**
	 * Clicks the button, checks that the dialog asks the question, accepts it, and waits for the
	 * work that follows.
	 */
	private static void confirm(Activity screen, int button, String question) {
		screen.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains(question));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.settle();
	}
}
