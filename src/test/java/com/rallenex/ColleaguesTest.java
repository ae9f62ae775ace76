package com.rallenex;

import static com.rallenex.Cti.names;
import static com.rallenex.Cti.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallenex.fragment.StatusAdapter;
import com.rallenex.status.RallenexStatusResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** The colleagues page and the colleague picker. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {
	private Cti cti;

	@After
	public void end() {
		if (cti != null) {
			cti.close();
		}
	}

	@Test
	public void theColleaguesPageListsTheServersUsersAndOpensTheirStatusContactMenuAndFavourites() throws Exception {
		cti = new Cti();
		RallenexActivity main = cti.open(RallenexActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Page 2 of the pager is the colleagues page.
		pager.setCurrentItem(2);
		ListView list = (ListView) pager.findViewById(R.id.list);
		cti.await("the colleagues", () -> Screen.texts(list).contains("Jonas Ek\nHoliday\n"));
		cti.send("CMD,ERIK,cmd=chat&postvar1=U100&postvar2=0048"); // Erik's phone writes "H"
		// The unread count of 1 appears as the third text line of Erik's row.
		cti.await("the unread count", () -> Screen.texts(row(list, 0)).equals("Erik Lund\nAt my desk\n1\n"));
		// The message mark shows only on a row with unread messages.
		assertEquals("img_presence img_groups img_position img_profile message", marks(row(list, 0)));
		View maria = row(list, 1);
		assertEquals("img_presence img_forward img_groups img_profile", marks(maria));
		assertEquals("available2 profsilent offhook", Cti.icons(maria, R.id.img_available, R.id.img_profile, R.id.itemimage));

		// Position 0 is Erik, whose status opens in edit mode.
		list.performItemClick(null, 0, 0);
		Intent status = Cti.nextStartedActivity();
		assertEquals(RallenexStatusActivity.class.getName() + " ERIK true",
				status.getComponent().getClassName() + " " + status.getStringExtra("status") + " " + status.getBooleanExtra("edit", false));

		list.getChildAt(1).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("Maria Holm", shadowOf(menu).getTitle());
		// Only enabled entries are listed, so contact and map are disabled for Maria. Erik's map
		// entry is enabled and is used below.
		assertEquals("chat dial dialdesk", names(menu.getWindow().getDecorView(), View::isEnabled, R.id.contact, R.id.map, R.id.chat, R.id.dial, R.id.dialdesk));
		menu.findViewById(R.id.chat).performClick();
		assertEquals("MARIA", Cti.nextStartedActivity().getStringExtra("USERID"));
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.map).performClick();
		// The position appears twice, as the centre and as the query, so that a map app marks it.
		assertEquals("geo:59.3293,18.0686?q=59.3293,18.0686", Cti.nextStartedActivity().getDataString());

		Cti.optionsMenu(main).performIdentifierAction(R.id.favorites, 0);
		// Favourites opens on the host and port of the connected server.
		assertEquals("http://127.0.0.1:" + cti.server.port + "/favorites", Cti.nextStartedActivity().getDataString());
	}

	@Test
	public void aFormsColleagueButtonFillsInTheExtensionOfTheColleaguePicked() {
		cti = new Cti();
		Intent internalForward = new Intent(RuntimeEnvironment.getApplication(), RallenexActivity.class).putExtra("activityId", 8);
		RallenexActivity form = cti.open(RallenexActivity.class, internalForward);
		form.findViewById(R.id.f_en_colleaguepick).performClick();
		Intent pick = Cti.nextStartedActivity();
		RallenexStatusColleagueActivity picker = cti.open(RallenexStatusColleagueActivity.class, pick);
		ListView list = (ListView) picker.findViewById(R.id.list);
		cti.await("the colleagues", () -> Screen.texts(list).contains("Maria Holm"));

		// Picking row 1, Maria, must return her extension 202 to the form.
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// The result is handed back with the same intent that started the picker.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("202", ((EditText) form.findViewById(R.id.f_en_input)).getText().toString());
	}

	@Test
	public void thePickerWaitsForTheServerBehindAProgressDialogAndGivesUpAfter10s() throws Exception {
		int nobody;
		// Binds a free port and closes it at once, so nothing listens there and connecting fails.
		try (ServerSocket free = new ServerSocket(0)) {
			nobody = free.getLocalPort();
		}
		cti = new Cti(nobody);
		RallenexStatusColleagueActivity picker = cti.open(RallenexStatusColleagueActivity.class, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(Screen.describe(picker), Screen.describe(picker).contains("-- dialog\nGetting status...\n"));

		// Advances the main looper's clock by 10 s instead of sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Internet error.", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
		assertFalse(progress.isShowing());
	}

	@Test
	public void aReconnectReportedFirstAboutTheUserThemselvesEmptiesTheListOnScreen() {
		Licensed.install();
		// The adapter is tested on its own, with no connection and no status screen.
		StatusAdapter adapter = new StatusAdapter(Robolectric.buildActivity(Activity.class).get());
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		adapter.onStatusReport(report("ERIK"));
		adapter.onStatusReport(report("MARIA"));
		adapter.onStatusReport(null); // the connection drops
		// The first report after the drop is about U100 itself. It empties ERIK and MARIA from the
		// list, leaving one row.
		adapter.onStatusReport(report("U100"));
		assertEquals(1, list.getCount());
	}

	/** A colleague's status as the connection reports it while up. */
	static RallenexStatusResponse report(String user) {
		RallenexStatusResponse report = RallenexStatusResponse.create();
		report.userId = user;
		report.flag = true;
		return report;
	}

	/**
	 * Names of the visible marks, in the order the ids are given here.
	 */
	private static String marks(View row) {
		return names(row, v -> v.getVisibility() == View.VISIBLE,
				R.id.img_presence, R.id.img_forward, R.id.img_groups, R.id.img_position, R.id.img_profile, R.id.message);
	}
}
