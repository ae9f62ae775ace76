/*
 * Opens a web link when the menu item is tapped, with the link id from setting CTCOLLEGFAVPARA,
 * the activityId from the hosting intent (0 if absent) and EmptyProvider.instance as provider; the
 * click is always reported as handled.
 */
package com.rallenex.fragment;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.rallenex.command.EmptyProvider;
import com.rallenex.RallenexApplication;

class FavoritesMenuClickListener implements OnMenuItemClickListener {
final RallenexStatusColleaguesFragment fragment;

	FavoritesMenuClickListener(RallenexStatusColleaguesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public boolean onMenuItemClick(MenuItem item) {
		String webLinkId = RallenexApplication.settings.getParameter("CTCOLLEGFAVPARA");

		RallenexApplication.instance.openWebLink(fragment.getActivity(),
				webLinkId, fragment.getActivity().getIntent().getIntExtra(
						"activityId", 0), EmptyProvider.instance, false);
        return(true);
    }

}
