/*
 * Holds the checked, plain and struck-through TextViews that one adapter row can show.
 */
package com.rallenex;

import android.widget.TextView;

class ItemViews{
    TextView checkedView;
    TextView enabledView;
    TextView disabledView;
    
    final ButtonListAdapter adapter;

	ItemViews(ButtonListAdapter adapter) {
		this.adapter = adapter;
	}
};
