/*
 * Opens RallenexCalendarActivity for one status on click, passing the status's userId as USERID
 * and its reserved7 field as FILTER.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.view.View;

import com.rallenex.RallenexCalendarActivity;
import com.rallenex.featurenames.BaseResponse;

class CalendarClickListener implements View.OnClickListener {
	final RallenexStatusFragment fragment;

	private final BaseResponse status;

	CalendarClickListener(final RallenexStatusFragment fragment,final BaseResponse status) {
		this.fragment = fragment;
		this.status = status;
	 
	}



	@Override
	public void onClick(final View v) {
			Intent intent = new Intent(fragment.getActivity(),
					RallenexCalendarActivity.class);
			intent.putExtra("USERID", status.userId);
			intent.putExtra("FILTER", status.reserved7);
			// The activity is started from the fragment's activity, so getActivity must be
			// non-null when the click arrives.
			fragment.getActivity().startActivity(intent);
	}


}
