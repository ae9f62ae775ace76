package com.rallenex.fragment;

import android.content.Intent;
import android.view.View;

import com.rallenex.RallenexApplication;

/**
 * Starts the configured intent for a menu entry button, or runs its command when none exists.
 */
class MenuEntryClickListener implements View.OnClickListener {
	final BaseFormFragment fragment;

	private final int position;

	/**
	 * position is the menu position used both for the intent lookup and for the command.
	 */
	MenuEntryClickListener(final BaseFormFragment fragment, final int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onClick(final View v) {

		final Intent intent = RallenexApplication.configStore.createIntent(
				fragment.getActivity(), position);

		// A null intent means the position is handled by running a command instead.
		if (intent != null) {
			fragment.startActivity(intent);
		} else {
			// This call passes false, where the spinner listener passes true.
			RallenexApplication.instance.runCommand(fragment.getActivity(),
					position, fragment, false);
		}
	}

}
