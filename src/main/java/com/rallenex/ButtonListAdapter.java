/*
 * Shows MenuManager actions as ListView rows titled by each action's title path. getView builds
 * three TextViews per row and picks one. It uses the checked view when the ListView reports the
 * position checked, the struck-through view when isEnabled refuses the row, and the plain view
 * otherwise. It records the checked flag for isChecked. Disabled rows come from settings named
 * through the profile's disablingKeys entry, whose values hold action ids mapped back to positions
 * by findPosition. Data-set observers are not kept.
 */
package com.rallenex;

import android.database.DataSetObserver;
import android.graphics.Paint;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TreeMap;

class ButtonListAdapter implements ListAdapter {
    
    private MenuManager dataSource;
	private LayoutInflater inflater;
    /**
     * Maps Integer positions to Boolean and is written only in getView, so isChecked reflects rows
     * already drawn.
     */
    private TreeMap checkedStates;
    private ListView listView;
    private int[] disablingKeys;

	public ButtonListAdapter(	MenuManager dataSource,
						    	LayoutInflater inflater,
						    	ListView listView,
						    	String profileKey) {
    	
        this.dataSource = dataSource;
		this.inflater = inflater;
        this.listView = listView;
        this.checkedStates = new TreeMap();
        
        // When several profile keys match, the last match wins; with no match disablingKeys stays
        // null and every row is enabled.
        for (int ip = 0; ip < FormViewFactory.profileKeys.length; ip++) {
        	if (FormViewFactory.profileKeys[ip].equals(profileKey)) {
        		disablingKeys = FormViewFactory.disablingKeys[ip];
        	}
        }
	}

	/**
	 * Scans linearly and returns the first match, so with ids [5, 9, 5] findPosition(5) gives 0;
	 * an absent id gives -1.
	 */
	public int findPosition(int actionId) {
		for (int i = 0; i < getCount(); i++) {
			if(getItemValue(i) == actionId) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Returns false as soon as any disabling setting is non-empty, even if none of its ids match a
	 * row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
        if (disablingKeys == null) {
        	return true;
        }
        
        for (int i = 0; i < disablingKeys.length; i++) {
        	// Each entry of disablingKeys indexes profileKeys; a non-empty setting under that key
        	// means at least one row may be disabled.
        	String disabledValue = RallenexApplication.settings.getParameter(FormViewFactory.profileKeys[disablingKeys[i]]);
        	if (disabledValue != null && disabledValue.length() > 0) {
        		return false;
        	}    
        }
        
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
        if (disablingKeys != null) {
	        for (int i = 0; i < disablingKeys.length; i++) {
	        	String disabledValue = RallenexApplication.settings.getParameter(FormViewFactory.profileKeys[disablingKeys[i]]);
	        	if (disabledValue != null && disabledValue.length() > 0) {
	        		// A value starting with '.' holds several dot-separated ids
		        	if (disabledValue.startsWith(".")) {
		        		// The substring drops the leading '.' and the final character, so
		        		// ".12.40." becomes "12.40" and disables the rows for ids 12 and 40. A
		        		// non-numeric part throws NumberFormatException.
		        		for (String disabledElement : disabledValue.substring(1, disabledValue.length()-1).split("\\.")) {
				        	if (findPosition(Integer.valueOf(disabledElement)) == position) {
				        		return false;
				        	}
		        		}
	        		} else {
			        	// A single id such as "12". An id not in the list yields -1, which never
			        	// equals a real position.
			        	if (findPosition(Integer.valueOf(disabledValue)) == position) {
			        		return false;
			        	}
	        		}
	        	}
	        }
        }
        
        return true;
	}

	public int getItemValue(int position) {
		return dataSource.getActionId(position);
	}

	public boolean isChecked(int position) {
		// Unboxes the value getView stored for this position.
		return (Boolean) checkedStates.get(position);
	}

	@Override
	public int getCount() {
		return dataSource.getActionCount();
    }

    private String getButtonText(int position) {
    	AppLog.instance.log(FormViewFactory.tag, "getButtonText[" + position + "]");
    	return dataSource.getTitlePath(getItemValue(position));
    }
    
	@Override
	public Object getItem(int position) {
		// Returns the action id boxed as an Integer, the same value getItemValue returns.
		return dataSource.getActionId(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AppLog.instance.log(FormViewFactory.tag, "getView[" + position + "]");
		
		TextView btn;
		
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		
		ItemViews views;
		if (convertView == null) {
			// All three views carry the same holder as their tag, so whichever one comes back as
			// convertView leads to the same set.
			views = new ItemViews(this);
			views.checkedView = (TextView) inflater.inflate(android.R.layout.simple_list_item_checked, null);
			views.enabledView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
			views.disabledView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
			views.disabledView.setPaintFlags(views.disabledView.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
			views.checkedView.setTag(views);
			views.enabledView.setTag(views);
			views.disabledView.setTag(views);
		} else {
			views = (ItemViews) convertView.getTag();
		}
    	
		// The checked state is tested first, so a checked row shows as checked even if its id is
		// disabled.
		if (checked.get(position)) {
			btn = views.checkedView;
			checkedStates.put(position, true);
		} else {
		    if (isEnabled(position)) {
		    	btn = views.enabledView;
		    } else {
		    	btn = views.disabledView;
		    }
		    checkedStates.put(position, false);
		}
		
		btn.setText(getButtonText(position));
		return btn;
	}
	

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while the action list does not change.
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when getCount is 0.
		return false;
	}
}
