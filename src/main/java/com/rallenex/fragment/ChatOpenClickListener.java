/*
 * Opens a chat from the status screen. With an interactive fragment, one linked user opens
 * RallenexChatActivity directly, several linked users get a single-choice dialog handled by
 * ChatChoiceListener, and none does nothing. With a non-interactive fragment, the chat opens only
 * if the fragment's statusId is among the linked user ids.
 */
package com.rallenex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.rallenex.RallenexChatActivity;
import com.rallenex.R;
import com.rallenex.status.StatusCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

class ChatOpenClickListener implements View.OnClickListener {
	/**
	 * The fragment is held weakly, so a click after it is gone opens nothing, although the linked
	 * users are still fetched.
	 */
	private WeakReference fragmentRef;

	public ChatOpenClickListener(final RallenexStatusFragment fragment) {
		fragmentRef = new WeakReference(fragment);
	}

	@Override
	public void onClick(View v) {
		Map users = StatusCache.instance.getLinkedUsers();
		final RallenexStatusFragment fragment = ((RallenexStatusFragment)fragmentRef.get());
		if (fragment != null && fragment.interactive) {
			// Keys are display names and values are user ids: the chooser lists the keys, and
			// ChatChoiceListener maps the chosen key back to its id. With one entry, its single
			// value is the user id.
			if (users.size() == 1) {
				Intent intent = new Intent(fragment.getActivity(),
						RallenexChatActivity.class);
				intent.putExtra("USERID",
						(String) users.values().iterator().next());
				fragment.startActivity(intent);
			}

			else if (users.size() > 0) {

				ArrayList names = new ArrayList(users.keySet());

				ArrayAdapter adapter = new ArrayAdapter(
						fragment.getActivity(),
						android.R.layout.select_dialog_singlechoice, names);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						fragment.getActivity());
				builder.setIcon(R.drawable.me);
				builder.setTitle(R.string.gendefaultselect);
				builder.setNegativeButton(R.string.strcancel,
						new CancelDialogListener(this));
				builder.setAdapter(adapter, new ChatChoiceListener(this,adapter,users,
				fragment));
				builder.show();

			}
		}
		else 
		{
			if (fragment != null && users.containsValue(fragment.statusId)) {
				Intent intent = new Intent(fragment.getActivity(),
						RallenexChatActivity.class);
				intent.putExtra("USERID",
						fragment.statusId);
				fragment.startActivity(intent);

			}
			
		}

	}

}
