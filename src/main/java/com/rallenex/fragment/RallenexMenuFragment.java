/*
 * Builds an options menu from the config store's item names for activityId once the app is
 * installed, pairing each name with the intent at the same index and a ServiceMenuListener. The
 * "msystemutilites" item is remembered, and onPrepareOptionsMenu shows it only while a system
 * login is active. The "gendefaultedit" item is hidden when SETTINGSLOCKED is "1" and otherwise
 * shown as an action with an icon. Bound buttons get a MenuOptionClickListener, and the last one
 * bound becomes the pick button.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rallenex.RallenexApplication;
import com.rallenex.R;

public class RallenexMenuFragment extends BaseFormFragment {
	static final String TAG = RallenexMenuFragment.class.getSimpleName();
	
	protected Button button;
	private MenuItem utilitiesItem;

	@Override
	public void bindButtonAction(Button button, int buttonId) {
		// showWarnings is inherited and is turned on as soon as any button is bound.
		showWarnings = true;
		MenuOptionClickListener listener = new MenuOptionClickListener(this, buttonId);
		button.setOnClickListener(listener);
		// Each call overwrites this field, so getPickButton returns the button bound last.
		this.button = button;
	}

	@Override
	protected Button getPickButton() {
		return this.button;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Reset so onPrepareOptionsMenu does nothing until a menu containing the utilities item
		// has been built.
		utilitiesItem = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		if (RallenexApplication.initializer.isInstalled()) {
			String[] items = RallenexApplication.configStore.getItemNames(activityId);
	
			if (items != null) {
				Intent[] intents = RallenexApplication.configStore.createIntents(getActivity(), activityId);
		
				for (int i = 0; i < items.length; i++) {
					String itemName = items[i];
					// intents must run parallel to items: intents[i] belongs to items[i], and a
					// shorter array throws ArrayIndexOutOfBoundsException.
					Intent itemIntent = intents[i];
					MenuItem item = menu.add(RallenexApplication.dataStore.getResource(itemName));
					if (itemName.equals("msystemutilites")) {
						utilitiesItem = item;
					}
					if(itemName.equals("gendefaultedit")){
						if(RallenexApplication.settings.getParameter("SETTINGSLOCKED").equals("1")){
							item.setVisible(false);
						}
						else {
							item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
							item.setIcon(R.drawable.egendef);
						}
					}
					item.setOnMenuItemClickListener(new ServiceMenuListener(this, itemIntent));
				}
				
				// The legal notice entry is added only for activityId 0, and only when the item
				// list is non-null.
				if (activityId == 0) {
					menu.add(R.string.legalnotice).setOnMenuItemClickListener(new MenuInfoClickListener(this));
				}
				
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Called before each display of the menu, so the item's visibility follows the current
		// login state.
		if (utilitiesItem != null) {
			if (RallenexApplication.settings.isSystemLoggedIn()) {
				utilitiesItem.setVisible(true);
			} else {
				utilitiesItem.setVisible(false);				
			}
		}
	}
	
}
