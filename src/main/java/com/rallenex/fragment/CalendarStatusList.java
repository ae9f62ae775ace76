/*
 * Keeps a calendar list of statuses limited to the given username plus the users named in a
 * semicolon-separated list. The constructor resolves each listed name to a cached response, a
 * contact display name or the raw name, records its user id and reports it. onStatusReport sets
 * the connection state from each report's flag, then replaces or appends entries by user id, but
 * only for listed ids. A report whose id equals the CTUSERNAME setting first re-reports every
 * other listed name through addStatuses with that report's flag.
 */
package com.rallenex.fragment;

import android.app.Activity;

import com.rallenex.RallenexApplication;
import com.rallenex.contacts.ContactManager;
import com.rallenex.featurenames.BaseResponse;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusCache;

import java.util.ArrayList;
import java.util.Iterator;

class CalendarStatusList extends StatusAdapter {
	private String userList;
	private String username;
	private boolean loaded;
	private ArrayList listedUserIds;

	 final RallenexCalendarFragment fragment;
	public CalendarStatusList(RallenexCalendarFragment fragment,
			final Activity activity, final String username,
			final String list) {
		super(activity);
		this.fragment = fragment;
		this.username = username;
		listedUserIds = new ArrayList();
		// listedUserIds holds the allowed user ids; only reports for these are shown.
		listedUserIds.add(username);
		// The list is trimmed once as a whole, and each part is trimmed again for lookups but
		// stored untrimmed as the placeholder userId. For example, "a; b" splits into "a" and "
		// b"; the lookup uses "b", but the placeholder id is " b".
		userList = list.trim();
		loaded = false;
		String[] names = userList.split(";");
		for (String name : names) {
			// Resolution has three steps. A cached response is reported as it is. Otherwise the
			// user gets a placeholder flagged true, named after the contact display name or,
			// failing that, the raw name.
			RallenexStatusResponse response = StatusCache.instance.findResponse(name
					.trim());
			if (response != null) {
				// Each id is added to listedUserIds before its report, because onStatusReport
				// drops reports whose ids are not in that list.
				listedUserIds.add(response.userId);
				onStatusReport(response);
			} else {

				String displayName = ContactManager.getInstance().findEmailDisplayName(
						activity.getContentResolver(), name.trim());
				if (displayName != null) {

					response = RallenexStatusResponse.create();
					response.name = displayName;
					response.userId = name;
					response.flag = true;
					listedUserIds.add(response.userId);
					onStatusReport(response);

				} else {
					response = RallenexStatusResponse.create();
					response.name = name;
					response.userId = name;
					response.flag = true;
					listedUserIds.add(response.userId);
					onStatusReport(response);
				}
			}
		}
		loaded = true;
	}

	/**
	 * Re-reports every listed user as a placeholder with the given flag, replacing their current
	 * entries. The configured user is left out: its own report, which calls this, is its entry.
	 */
	private void addStatuses(final boolean flag) {
		String names[] = userList.split(";");
		for (String name : names) {
			// The comparison uses the untrimmed part. With the list "x;me" and CTUSERNAME "me",
			// the part "me" is skipped, but a part " me" would be reported.
			if (name.equals(RallenexApplication.settings.getParameter("CTUSERNAME")))
				continue;

			String displayName = ContactManager.getInstance().findEmailDisplayName(
					activity.getContentResolver(), name.trim());
			RallenexStatusResponse response;
			if (displayName != null) {

				response = RallenexStatusResponse.create();
				response.name = displayName;
				response.userId = name;
				response.flag = flag;
				// A placeholder only stays if its id is already in listedUserIds. During
				// construction, names later in the list are not there yet, so their reports here
				// are dropped.
				onStatusReport(response);

			} else {
				response = RallenexStatusResponse.create();
				response.name = name;
				response.userId = name;
				response.flag = flag;
				onStatusReport(response);
			}
		}
		loaded = true;

	}

	/**
	 * Acts only after a disconnect. It empties the list, marks it empty and not loaded, clears
	 * disconnected and refreshes the view, so the reports that follow rebuild the list from
	 * scratch.
	 */
	protected void onConnectionUp() {
		if (disconnected) {

			loaded = false;
			statuses.clear();
			empty = true;
			this.disconnected = false;
			notifyDataSetChanged();

		}
	}

	@Override
	public void onStatusReport(final RallenexStatusResponse response) {

		// A null report goes to onConnectionDown and adds nothing to the list.
		if (response == null) {
			onConnectionDown();
		} else {
			// The flag of every non-null report sets the connection state before the list is
			// touched. A true flag after a disconnect therefore clears the list first, through
			// onConnectionUp.
			if (response.flag) {
				onConnectionUp();
			} else {
				onConnectionDown();
			}

			// A report for the configured user re-adds all other listed users with its flag.
			if (response.userId.equals(RallenexApplication.settings
					.getParameter("CTUSERNAME"))) {
				addStatuses(response.flag);
			}
			if (listedUserIds.contains(response.userId)) {
				// statuses is locked while it is scanned and changed, and notifyDataSetChanged
				// runs after the lock is released.
				synchronized (statuses) {

					// replace the entry of the same user, or append a new one
					int j = 0;
					for (final Iterator iterator = statuses.iterator(); iterator
							.hasNext();) {
						BaseResponse status = (BaseResponse) iterator
								.next();
						if (status.userId.equals(response.userId)) {
							break;
						}
						j++;
					}
					// When no entry matches, j equals the size and the report is appended; for
					// example, three entries with no match leave j at 3. Otherwise entry j is
					// replaced.
					if (j >= statuses.size()) {
						statuses.add(response);
					} else {
						statuses.set(j, response);
					}

					// After an add or a replace the list holds at least one entry, so this sets
					// empty to false.
					empty = statuses.size() == 0;
				}
				notifyDataSetChanged();
			}
		}
	}
}
