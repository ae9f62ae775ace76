/*
 * Runs a group search when a group is picked. For a row id above 0, it writes the GROUP setting
 * for that id into the search field. It then runs the fragment's activityId command if the inputs
 * validate, or shows a wrong-input toast when showWarnings is set.
 */
package com.rallenex.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.rallenex.RallenexApplication;
import com.rallenex.R;

class SearchGroupSelectedListener implements AdapterView.OnItemSelectedListener {
	final BaseFormFragment fragment;
	private final EditText searchText;

	SearchGroupSelectedListener(final BaseFormFragment fragment, final EditText wpinput) {
		this.fragment = fragment;
		searchText = wpinput;
	}

	@Override
	public void onItemSelected(final AdapterView parent, final View selectedView,
			final int position, final long id) {
		if (id > 0) {

			// The key is built from the row id, not its position; for example, id 2 reads the
			// GROUP2 setting.
			String query = RallenexApplication.settings.getParameter("GROUP" + id);
			searchText.setText(query);

			final RallenexApplication app = ((RallenexApplication) fragment.getActivity()
					.getApplication());
			if (fragment.validateInputs()) {

				app.runCommand(fragment.getActivity(), fragment.activityId, fragment,
						true);

			} else if (fragment.showWarnings) {
				// With showWarnings off, invalid input is dropped without any notice.
				final Toast toast = Toast.makeText(fragment.getActivity(),
						fragment.getText(R.string.alertdefaultwronginputtryagain), Toast.LENGTH_LONG);
				toast.show();

			}

		}

	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

}
