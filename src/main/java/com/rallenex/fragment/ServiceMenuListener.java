/*
 * Starts the intent tied to a menu item, either as a service or as an activity, and always reports
 * the click as handled.
 */
package com.rallenex.fragment;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.rallenex.AppLog;
import com.rallenex.RallenexService;

/**
 * Implementation of the menu listener that starts a service or an activity.
 *
 */
class ServiceMenuListener implements MenuItem.OnMenuItemClickListener {
	final RallenexMenuFragment fragment;
	private final Intent intent;
	ServiceMenuListener(RallenexMenuFragment fragment, Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		AppLog.instance.log(RallenexMenuFragment.TAG, intent.getComponent().getShortClassName());
		// The service case is detected by short class name; getShortClassName gives
		// ".RallenexService" only when the class sits directly in the component's package, and any
		// other target is started as an activity.
		if (intent.getComponent().getShortClassName().equals("." + RallenexService.class.getSimpleName())) {
			fragment.getActivity().startService(intent);
		} else 	{
			fragment.getActivity().startActivity(intent);
		}
		return true;
	}
}
