/*
 * Feeds each status response in the shared list to the colleague adapter, in list order. It holds
 * the list's lock while iterating, so code changing the list under that lock cannot interleave;
 * the size logged first is read before the lock is taken.
 */
package com.rallenex.fragment;

import com.rallenex.AppLog;
import com.rallenex.status.RallenexStatusResponse;

import java.util.Iterator;
import java.util.List;

class StatusUpdateRunnable implements Runnable {

	final RallenexStatusColleaguesFragment fragment;
	private final List statuses;
	StatusUpdateRunnable(RallenexStatusColleaguesFragment fragment, List statuses) {
		this.fragment = fragment;
		this.statuses = statuses;
	}
	@Override
	public void run() {
		AppLog.instance.log(RallenexStatusColleaguesFragment.TAG,
				"Status Changed UI: " + statuses.size());
		synchronized (statuses) {
			for (Iterator i = statuses.iterator(); i.hasNext();) {
				RallenexStatusResponse response = (RallenexStatusResponse) i.next();
				AppLog.instance.log(RallenexStatusColleaguesFragment.TAG,
						"Status Report: " + response.flag + " " + response.name);
				fragment.adapter.onStatusReport(response);
			}
		}
	}

}
