/*
 * Turns a selection in an adapter view into a command run. A row with an id above 0 runs the
 * command at the position given to the constructor, not the selected row's position. The fragment
 * is passed along, and the final argument is true.
 */
package com.rallenex.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.rallenex.RallenexApplication;

/**
 * Runs the command bound to this listener when a real function is selected.
 */
class MyFunctionSelectedListener implements AdapterView.OnItemSelectedListener {

	
	final BaseFormFragment fragment;
	private final int position;


	MyFunctionSelectedListener(final BaseFormFragment fragment,final int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onItemSelected(final AdapterView parent, View selectedView,
			final int position, final long id) {
		// Rows with an id of 0 or below run nothing.
		if (id > 0) {

			final RallenexApplication app = ((RallenexApplication) fragment.getActivity().getApplication());
			app.runCommand(fragment.getActivity(), this.position, fragment, true);

			}

		}
		


	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

}
