/*
 * Replays a list of status responses into the calendar fragment's adapter when run, making one
 * onStatusReport call per entry in list order.
 */
package com.rallenex.fragment;

import com.rallenex.status.RallenexStatusResponse;

import java.util.ArrayList;

class CalendarRefreshRunnable implements Runnable {
	final RallenexCalendarFragment fragment;
	private final ArrayList statuses;
	
	CalendarRefreshRunnable(RallenexCalendarFragment fragment, ArrayList statuses) {
		this.fragment = fragment;
		this.statuses = statuses;
	}

	public void run() {
		// The raw list is cast while iterating, so any element that is not a
		// RallenexStatusResponse throws a ClassCastException.
		for (RallenexStatusResponse status : (ArrayList<RallenexStatusResponse>) statuses) {

			fragment.adapter.onStatusReport(status);

		}
	}
}
