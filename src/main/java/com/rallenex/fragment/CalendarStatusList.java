package com.rallenex.fragment;

import android.app.Activity;

import com.rallenex.RallenexApplication;
import com.rallenex.contacts.ContactManager;
import com.rallenex.featurenames.BaseResponse;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusCache;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Calendar adapter listing a user and a semicolon-separated list of other users, filled from the
 * cache or contacts.
 */
class CalendarStatusList extends StatusAdapter {
	private String statusList;
	private String username;
	private boolean loaded;
	private ArrayList statuses2;

	 final RallenexCalendarFragment fragment;
	public CalendarStatusList(RallenexCalendarFragment fragment,
			final Activity activity, final String username,
			final String list) {
		super(activity);
		this.fragment = fragment;
		this.username = username;
		statuses2 = new ArrayList();
		// statuses2 holds the allowed user ids; only reports for these are shown.
		statuses2.add(username);
		// Trimmed, then split on ";" so "a; b" gives "a" and " b", each trimmed before lookup.
		statusList = list.trim();
		loaded = false;
		String[] names = statusList.split(";");
		for (String name : names) {
			RallenexStatusResponse response = StatusCache.instance.findResponse(name
					.trim());
			// A user missing from the cache gets a placeholder named by contact display name, else
			// by the raw name.
			if (response != null) {
				statuses2.add(response.userId);
				onStatusReport(response);
			} else {

				final ContactManager cli = ContactManager
						.getInstance();
				String dispname = cli.findEmailDisplayName(
						activity.getContentResolver(), name.trim());
				if (dispname != null) {

					response = RallenexStatusResponse.create();
					response.name = dispname;
					// userId keeps the untrimmed name, while lookups used the trimmed one.
					response.userId = name;
					response.flag = true;
					statuses2.add(response.userId);
					onStatusReport(response);

				} else {
					response = RallenexStatusResponse.create();
					response.name = name;
					response.userId = name;
					response.flag = true;
					statuses2.add(response.userId);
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
		String names[] = statusList.split(";");
		for (String name : names) {
			if (name.equals(RallenexApplication.settings.getParameter("CTUSERNAME")))
				continue;

			final ContactManager cli = ContactManager
					.getInstance();
			String dispname = cli.findEmailDisplayName(
					activity.getContentResolver(), name.trim());
			RallenexStatusResponse response;
			if (dispname != null) {

				response = RallenexStatusResponse.create();
				response.name = dispname;
				response.userId = name;
				response.flag = flag;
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
	 * After a disconnect, clears the list and marks it empty so the next reports rebuild it.
	 */
	protected void onConnectionUp() {
		boolean bld = disconnected;
		if (bld) {

			loaded = false;
			statuses.clear();
			empty = true;
			this.disconnected = false;
			notifyDataSetChanged();

		}
	}

	@Override
	public void onStatusReport(final RallenexStatusResponse response) {

		if (response == null) {
			onConnectionDown();
		} else {
			// A true flag counts as connected; false or a null response counts as disconnected.
			if (response.flag) {
				onConnectionUp();
			} else {
				onConnectionDown();
			}

			// A report for the configured user re-adds all other listed users with its flag.
			boolean bl = response.userId.equals(RallenexApplication.settings
					.getParameter("CTUSERNAME"));

			if (bl) {
				addStatuses(response.flag);
			}
			if (statuses2.contains(response.userId)) {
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
					// j equals size when no match was found, so the entry is appended; otherwise
					// replaced in place.
					if (j >= statuses.size()) {
						statuses.add(response);
					} else {
						statuses.set(j, response);
					}

					empty = statuses.size() == 0;
				}
				notifyDataSetChanged();
			}
		}
	}
}
