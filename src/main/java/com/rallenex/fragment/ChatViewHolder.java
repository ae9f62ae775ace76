/*
 * Holds a chat row's text, time and bubble views, stored by ChatAdapter.getView as the row's tag.
 */
package com.rallenex.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

class ChatViewHolder {
	final ChatAdapter adapter;
	ChatViewHolder(ChatAdapter adapter) {
		this.adapter = adapter;
	}
	TextView textView;
	TextView timeView;
	LinearLayout bubbleLayout;
}
