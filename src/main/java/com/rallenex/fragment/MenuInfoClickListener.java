/*
 * Starts the info activity from the menu fragment's hosting activity when the menu item is tapped,
 * and returns true so the menu treats the click as consumed.
 */
package com.rallenex.fragment;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.rallenex.RallenexInfoActivity;

class MenuInfoClickListener implements OnMenuItemClickListener {

	final RallenexMenuFragment fragment;


	MenuInfoClickListener(RallenexMenuFragment f) {
		fragment = f;
	}


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent(fragment.getActivity(), RallenexInfoActivity.class);
        fragment.getActivity().startActivity(intent);
        return(true);
    }
}
