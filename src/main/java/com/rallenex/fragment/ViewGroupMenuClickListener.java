package com.rallenex.fragment;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.status.StatusController;

/**
 * Stores the chosen menu title as the view group, then reconnects the status service so it no
 * longer runs with the old group.
 */
class ViewGroupMenuClickListener implements OnMenuItemClickListener {

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
			AppLog.instance.log(RallenexStatusColleaguesFragment.TAG, "New View Group: " +item.getTitle());
			RallenexApplication.settings.setPreference("CTVIEWGROUP", item.getTitle().toString());
			StatusController.INSTANCE.reconnectStatusService();
			return true;
	}

}
