/*
 * Runs on the UI thread after ChatAdapter.setMessages posts it, replacing the adapter's message
 * list and then asking attached lists to redraw.
 */
package com.rallenex.fragment;

import java.util.List;

class ChatUpdater implements Runnable {
	
	private final List newMessages;
	final ChatAdapter adapter;
	ChatUpdater(ChatAdapter adapter, List messages) {
		this.adapter = adapter;
		this.newMessages = messages;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		adapter.messages = newMessages;
		adapter.notifyDataSetChanged();					
	}
}
