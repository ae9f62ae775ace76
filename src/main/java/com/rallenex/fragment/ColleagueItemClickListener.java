/*
 * Handles taps in the colleague list by the fragment's viewMode: mode 2 opens the status screen in
 * edit mode for the tapped user's id, mode 1 returns the tapped phone number as the EXTENSION
 * extra with RESULT_OK and finishes, and other modes ignore the tap.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rallenex.RallenexStatusActivity;

	class ColleagueItemClickListener implements
			AdapterView.OnItemClickListener {
		final RallenexStatusColleaguesFragment fragment;

		ColleagueItemClickListener(RallenexStatusColleaguesFragment f) {
			fragment = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			switch (fragment.viewMode) {
			case 2:

				Intent intent = new Intent(fragment.getActivity(),
						RallenexStatusActivity.class);
				intent.putExtra("edit", true);
				intent.putExtra("status",
						fragment.adapter.getUserId(position));
				fragment.startActivity(intent);
				break;
			case 1:
				Intent result = new Intent();
				result.putExtra(
						"EXTENSION",
						fragment.adapter
								.getPhoneNumber(position));
				fragment.getActivity().setResult(Activity.RESULT_OK, result);
				fragment.getActivity().finish();
				break;
			default:
				break;
			}

		}
	}
