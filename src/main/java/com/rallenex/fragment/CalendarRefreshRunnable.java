package com.rallenex.fragment;

import com.rallenex.status.RallenexStatusResponse;

import java.util.ArrayList;

/**
 * Feeds each pending status to the calendar adapter; it runs on whichever thread posts it.
 */
class CalendarRefreshRunnable implements Runnable {
	final RallenexCalendarFragment fragment;
	
	CalendarRefreshRunnable(RallenexCalendarFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		for (RallenexStatusResponse status : (ArrayList<RallenexStatusResponse>) fragment.pendingStatuses) {

			fragment.adapter.onStatusReport(status);

		}
	}
}
