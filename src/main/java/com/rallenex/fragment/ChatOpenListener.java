package com.rallenex.fragment;

import android.content.Intent;
import android.view.View;

import com.rallenex.RallenexChatActivity;

/**
 * Implementation of the chat open listener for context menu.
 *
 */
class ChatOpenListener implements View.OnClickListener {
	
	final ContactMenuListener menu;
	private final int position;
	
	ChatOpenListener(ContactMenuListener menu, int position) {
		this.menu = menu;
		this.position = position;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(menu.adapter.getActivity(), RallenexChatActivity.class);
		// These extra keys must match what RallenexChatActivity reads.
		intent.putExtra("USERID", menu.adapter.getUserId(position));
		intent.putExtra("USERNAME", menu.adapter.getUserName(position));
		try {
			menu.dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Dismiss failures are ignored
		}				
		menu.adapter.getActivity().startActivity(intent);
	}

}
