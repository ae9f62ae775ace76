/*
 * Handles the chat fragment's send button. Empty input shows a long toast and nothing is sent.
 * Otherwise a progress indicator is shown, and the fragment's user id and typed text are handed to
 * ChatMessage.sendChatData.
 */
package com.rallenex.fragment;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.rallenex.R;
import com.rallenex.command.ChatMessage;

/**
 * Implementation of the send button listener.
 *
 */
class SendClickListener implements View.OnClickListener {
	
	final RallenexChatFragment fragment;
	
	SendClickListener(RallenexChatFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void onClick(View v) {
		if (fragment.messageInput.getText().length() == 0) {
			Toast.makeText(
					fragment.getActivity(),
					R.string.alertdefaultwronginputtryagain,
					Toast.LENGTH_LONG).show();
		} else {
			// A handler message with what 100 is passed along with the data to sendChatData; the
			// input field is not cleared here.
			Message msg = fragment.handler.obtainMessage(100);
			fragment.handler.showProgress(R.string.local_send_message);
			ChatMessage.sendChatData(fragment.getActivity(), msg, fragment.userId, fragment.messageInput.getText().toString());
		}
	}
}
