/*
 * On click, shows the refresh progress dialog and calls MessageCache.requestUpdate for the
 * fragment's user. The call passes a what-101 message from the fragment's handler and the user's
 * latest cached time.
 */
package com.rallenex.fragment;

import android.os.Message;
import android.view.View;

import com.rallenex.R;
import com.rallenex.command.MessageCache;

class ChatRefreshClickListener implements View.OnClickListener {
	final RallenexChatFragment fragment;

	ChatRefreshClickListener(RallenexChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// ChatHandler's 101 branch dismisses the progress dialog shown next and toasts only
		// failures.
		final Message msg = fragment.handler
				.obtainMessage(101);

		fragment.handler.showProgress(R.string.genrefresh);

		MessageCache.requestUpdate(fragment.getActivity(),
				fragment.userId, msg,
				MessageCache.INSTANCE.getLatestTime(fragment.userId),
				30);

	}

}
