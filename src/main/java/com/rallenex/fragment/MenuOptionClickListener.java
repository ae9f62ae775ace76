/*
 * Runs the command for menuId with the menu fragment itself when its inputs pass validateInputs;
 * otherwise shows the invalid-input toast, but only while the fragment's showWarnings is true.
 */
package com.rallenex.fragment;

import android.view.View;
import android.widget.Toast;

import com.rallenex.RallenexApplication;
import com.rallenex.R;

class MenuOptionClickListener implements View.OnClickListener {

	final RallenexMenuFragment fragment;
	private final int menuId;

	MenuOptionClickListener(RallenexMenuFragment f, int menuId) {
		fragment = f;
		this.menuId = menuId;
	}

	@Override
	public void onClick(View view) {
			RallenexApplication app = (RallenexApplication) fragment.getActivity().getApplication();
			if (fragment.validateInputs())
				app.runCommand(fragment.getActivity(), menuId, fragment,
						true);
			else if (fragment.showWarnings)
				Toast.makeText(fragment.getActivity(),
						fragment.getText(R.string.alertdefaultwronginputtryagain),
						Toast.LENGTH_LONG).show();
		}
	}
