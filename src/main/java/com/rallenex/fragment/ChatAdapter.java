/*
 * Shows a list of ChatMessage objects as left or right chat bubbles and refreshes them when its
 * observable reports a new list. An update call goes to setMessages, which posts a ChatUpdater to
 * the UI thread; that runnable replaces the messages field and calls notifyDataSetChanged, after
 * which the list calls getCount and getView again. A message counts as the user's own when its
 * sender equals the username read from settings when the adapter is built.
 */
package com.rallenex.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.command.ChatMessage;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;

import java.util.List;

/**
 *
 * Adapter links chat display list to model.
 *
 */
public class ChatAdapter extends BaseAdapter implements Observer {

	/**
	 * Used only for its activity, which posts UI-thread work and supplies the layout inflater, so
	 * the fragment must be attached whenever an update or a redraw happens.
	 */
	private Fragment fragment;
	/**
	 * Package-private so that ChatUpdater can swap the list on the UI thread; it stays null until
	 * the first update arrives.
	 */
	List messages;
	/**
	 * Read once here, so a username change in settings is not seen by an adapter that already
	 * exists.
	 */
	private String myUserId;
	
	/**
	 * Creates an empty chat adapter.
	 * @param fragment the chat fragment.
	 */
	public ChatAdapter(Fragment fragment) {
		this.fragment = fragment;
		myUserId = RallenexApplication.settings.getCtUsername();
	}
	
	private String getMessageText(int position) {
		return ((ChatMessage) messages.get(position)).getText();
	}
	
	private String getMessageTime(int position) {
		return ((ChatMessage) messages.get(position)).getDisplayTime();
	}
	
	private boolean isOwnMessage(int position) {
		return ((ChatMessage) messages.get(position)).getSender().equals(myUserId);
	}
	
	/**
	 * Implementation of update method, updates the display.
	 * {@inheritDoc}
	 * @see com.rallenex.observer.Observer#update(com.rallenex.observer.Observable, java.lang.Object)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void update(Observable observable, Object data) {
		// The data object must be a List of ChatMessage; setMessages ignores the observable
		// argument.
		setMessages(observable, (List) data);
	}

	/**
	 * Replaces the displayed messages on the UI thread.
	 */
	@SuppressWarnings("rawtypes")
	public void setMessages(Observable chatModel, List messages) {
		// The list is not stored here, so the field and the change notification are both updated
		// on the UI thread, where the list view reads them.
		fragment.getActivity().runOnUiThread(new ChatUpdater(this, messages));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// Before the first update there is no list, so no rows are shown.
		return messages != null ? messages.size() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when a new list replaces the old one.
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ChatViewHolder holder;
		TextView text = null;
		TextView time = null;
		LinearLayout chat = null;
		
		// A row is inflated once and its three child views are kept in a ChatViewHolder set as its
		// tag; recycled rows read them back from the tag without calling findViewById again.
		if (convertView == null) {
			LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.chat_item, null);
			text = (TextView) convertView.findViewById(R.id.text);
			time = (TextView) convertView.findViewById(R.id.time);
			chat = (LinearLayout) convertView.findViewById(R.id.chat);
			holder = new ChatViewHolder(this);
			holder.textView = text;
			holder.timeView = time;
			holder.bubbleLayout = chat;
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
			text = holder.textView;
			time = holder.timeView;
			chat = holder.bubbleLayout;
		}
		
		// Fresh params are built for every row because a recycled bubble may still carry the other
		// side's alignment rule; adding to old params could leave both left and right rules on it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Own messages get margins 10 on the left and 50 on the right, in pixels, so the bubble
		// sits at the left edge with a 50 px gap on the right; other people's messages get the
		// mirror layout.
		if (isOwnMessage(position)) {
			params.setMargins(10, 2, 50, 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			chat.setBackgroundResource(R.drawable.chat_left);
		} else {
			params.setMargins(50, 2, 10, 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chat.setBackgroundResource(R.drawable.chat_right);
		}
		// These are RelativeLayout params, so the bubble's parent in chat_item must be a
		// RelativeLayout for the margins and alignment to apply.
		chat.setLayoutParams(params);
		text.setText(getMessageText(position));
		time.setText(getMessageTime(position));
		return convertView;
	}
}
