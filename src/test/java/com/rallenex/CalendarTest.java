package com.rallenex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallenex.featurenames.BaseResponse;
import com.rallenex.fragment.StatusAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

/** A colleague's meeting: the calendar screen opened from her status. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	@Test
	public void theMeetingShowsItsHeaderAndAttendeesKnownAndUnknownAndFollowsTheirStatus() throws Exception {
		// The connection is closed even when an assertion fails.
		try (Cti cti = new Cti()) {
			Intent maria = new Intent(RuntimeEnvironment.getApplication(), RallenexStatusActivity.class)
					.putExtra("edit", true).putExtra("status", "MARIA");
			Activity status = cti.open(RallenexStatusActivity.class, maria);
			cti.await("Maria's status", () -> Screen.describe(status).contains("Sales meeting"));

			status.findViewById(R.id.calCommand).performClick();
			Activity calendar = cti.follow();
			// The four header fields are joined with "|" so that one assertion shows which field
			// differs.
			String header = text(calendar, R.id.calhead) + "|" + text(calendar, R.id.time) + "|" + text(calendar, R.id.location)
					+ "|" + text(calendar, R.id.caldesc);
			assertEquals("Sales meeting|13:00-14:00|Room 4|Quarterly figures", header);
			// Colleagues known to the server with their status, an outside attendee by address.
			assertEquals("[Erik Lund: At my desk, Jonas Ek: Holiday, Maria Holm: Back at two, anna@partner.example: ]", rows(calendar));

			// Erik's phone reports a new status; the open calendar follows.
			cti.send("USERSTATUS,ERIK,pw,<UserStatus><userid>ERIK</userid><reserved2>On the phone</reserved2></UserStatus>");
			// The first argument is evaluated once, so a timeout reports the rows as they were
			// before the status report.
			cti.await(rows(calendar), () -> rows(calendar).contains("Erik Lund: On the phone"));
		}
	}

	@Test
	public void theAttendeesShowAtOnceTheUserAmongThemTooAndAReconnectRedrawsTheList() {
		// No connection is opened here, so the rows must come from the FILTER extra without
		// waiting for any status report.
		Licensed.install();
		assertEquals("[anna@partner.example: ]", rows(calendar("anna@partner.example")));
		// FILTER is split on ";", and the user's own id U100 is kept as a row.
		Activity calendar = calendar("U100;anna@partner.example");
		assertEquals("[U100: , anna@partner.example: ]", rows(calendar));

		ListView list = (ListView) calendar.findViewById(R.id.cal_attende_list);
		((StatusAdapter) list.getAdapter()).onStatusReport(null);
		((StatusAdapter) list.getAdapter()).onStatusReport(ColleaguesTest.report("ERIK"));
		// A null report followed by a report about another user leaves one row, so the reconnect
		// cleared the list before ERIK was added.
		assertEquals(1, list.getCount());
	}

	/** The calendar screen as built, before it listens for statuses. */
	private static Activity calendar(String filter) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexCalendarActivity.class).putExtra("USERID", "MARIA");
		return Robolectric.buildActivity(RallenexCalendarActivity.class, intent.putExtra("FILTER", filter)).create().get();
	}

	/** The attendee rows: name and status text, in alphabetical order. */
	private static String rows(Activity calendar) {
		ListAdapter list = ((ListView) calendar.findViewById(R.id.cal_attende_list)).getAdapter();
		// A TreeSet sorts the rows, so the adapter's own order does not matter. It also folds
		// identical rows into one.
		Set<String> rows = new TreeSet<>();
		for (int i = 0; i < list.getCount(); i++) {
			BaseResponse row = (BaseResponse) list.getItem(i);
			// An attendee the server does not know has an empty reserved2, not a null one, or the
			// row would end in "null".
			rows.add(row.name + ": " + row.reserved2);
		}
		return rows.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
