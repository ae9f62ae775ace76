/*
 * Handles a pick in the chat chooser. The chosen row's label is looked up in the map from names to
 * user ids. When an id is found, RallenexChatActivity is started for that user id and the chooser
 * is dismissed. A label without an id leaves the dialog open and does nothing.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.rallenex.RallenexChatActivity;

import java.util.Map;

class ChatChoiceListener implements DialogInterface.OnClickListener {
	final ChatOpenClickListener parent;
	private final ArrayAdapter adapter;
	private final Map users;
	private final RallenexStatusFragment fragment;

	ChatChoiceListener(final ChatOpenClickListener parent ,final ArrayAdapter adapter,
			final Map users, final RallenexStatusFragment fragment) {
		this.parent = parent;
		this.adapter = adapter;
		this.users = users;
		this.fragment = fragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		String name = (String) adapter.getItem(which);
		String userId = (String) users.get(name);
		if (userId != null) {
			Intent intent = new Intent(fragment.getActivity(),
					RallenexChatActivity.class);
			intent.putExtra("USERID",
					(String) users.get(name));
			fragment.startActivity(intent);
			// The dialog is dismissed only after the activity has started, and an
			// IllegalArgumentException from dismiss is ignored.
			try {
				dialog.dismiss();
			} catch (final IllegalArgumentException e) {

			}

		}

	}
}
