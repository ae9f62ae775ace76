/*
 * Handles taps on calendar rows. A row whose adapter phone number is non-empty opens
 * RallenexStatusActivity in edit mode for that row's user id, and any other row does nothing.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rallenex.RallenexStatusActivity;

class CalendarItemClickListener implements AdapterView.OnItemClickListener {
	 
	final RallenexCalendarFragment fragment;
	
	CalendarItemClickListener(RallenexCalendarFragment fragment) {
		this.fragment = fragment;
	}

	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
		// A null number and a zero-length number both skip the row.
		if (fragment.adapter.getPhoneNumber(position) != null
				&& fragment.adapter.getPhoneNumber(position).length() > 0) {
			Intent intent = new Intent(fragment.getActivity(),
					RallenexStatusActivity.class);
			intent.putExtra("edit", true);
			intent.putExtra("status", fragment.adapter.getUserId(position));
			fragment.startActivity(intent);
		}
	}

}
