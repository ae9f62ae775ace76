/*
 * Passes the fragment's activity to AppLog.shareLog when clicked.
 */
package com.rallenex.fragment;

import android.view.View;

import com.rallenex.AppLog;

class ShareLogClickListener implements View.OnClickListener {
	final BaseFormFragment fragment;

	ShareLogClickListener(BaseFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		AppLog.instance.shareLog(fragment.getActivity());

	}

}
