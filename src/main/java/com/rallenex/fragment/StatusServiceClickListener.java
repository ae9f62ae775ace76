/*
 * Starts the app service with the CommandRouter intent for command 5, passing null for both
 * remaining arguments, each time the view is tapped.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.view.View;

import com.rallenex.command.CommandRouter;

class StatusServiceClickListener implements View.OnClickListener {

	final RallenexStatusFragment fragment;

	StatusServiceClickListener(RallenexStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		 Intent serviceCommand = CommandRouter.createIntent(fragment.getActivity(),
				 5,
				 null, null);
		 fragment.getActivity().startService(serviceCommand);

	}

}
