/*
 * Runs a chat screen with the user named by the USERID extra. onResume restores an unsent draft
 * from the "chat.prefs" preferences, sets that user as the MessageElementHandler storage key,
 * subscribes the ChatAdapter to MessageCache, and then either shows the cached messages or a
 * progress indicator before calling requestUpdate. onPause undoes this: it clears the current
 * chat, unsubscribes the adapter, saves a non-empty draft and clears the storage key. Between
 * onStart and onStop the fragment is also registered with StatusManager, filtered by the
 * configured username.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.command.MessageCache;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;
import com.rallenex.redial.xml.MessageElementHandler;
import com.rallenex.status.StatusCache;
import com.rallenex.status.StatusManager;

import java.util.List;

public class RallenexChatFragment extends SherlockFragment implements Observer {

	static final String TAG = RallenexChatFragment.class.getSimpleName();
	
	private Button sendButton;
	private Button refreshButton;
	EditText messageInput;
	private TextView nameView;

	private ChatAdapter chatAdapter;

	private ListView chatList;

	/**
	 * Re-read from the intent on every resume; it keys the stored draft, the message cache lookup
	 * and the storage key.
	 */
	String userId;

	/**
	 * Created in onAttach, so it exists before onResume uses it for the progress display and
	 * refresh message.
	 */
	ChatHandler handler;

	/**
	 * StatusManager calls this method when my colleagues' statuses change.
	 */
	@Override
	public void update(Observable observable, Object data) {
		onStatusChanged(observable, (List) data);
	}

	
	/**
	 * StatusManager calls this method when my colleagues' statuses change.
	 */
	public void onStatusChanged(Observable statusManager, List updates) {
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.handler = new ChatHandler(this);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so it survives view recreation; each onCreateView
		// attaches it to the new list.
		this.chatAdapter = new ChatAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		// Inflated with no parent, so the layout root's LayoutParams are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.fragment_chat, null);
		
		sendButton = (Button) view.findViewById(R.id.button);
		sendButton.setOnClickListener(new SendClickListener(this));
		refreshButton = (Button) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new ChatRefreshClickListener(this));

		
		this.messageInput = (EditText) view.findViewById(R.id.message);
		
		nameView = (TextView) view.findViewById(R.id.name);

		chatList = (ListView)view.findViewById(R.id.chat);
		chatList.setAdapter(chatAdapter);
		
		return view;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();

		// Reverses the setCurrentChat and addObserver calls made in onResume.
		MessageCache.INSTANCE.setCurrentChat(null);
		MessageCache.INSTANCE.removeObserver(this.chatAdapter);
		
		// With empty input nothing is written, so any draft already stored for userId stays as it
		// was.
		if (messageInput.getText().length() > 0) {
			SharedPreferences prefs = getActivity().getSharedPreferences("chat.prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();
			
			e.putString(userId, messageInput.getText().toString());
			// commit writes synchronously, so the draft is stored before onPause continues.
			e.commit();
		}
		
		MessageElementHandler.setStorageKey(null);
	}

	@Override
	public void onResume() {		
		this.userId = getActivity().getIntent().getStringExtra("USERID");

		String userName = getActivity().getIntent().getStringExtra("USERNAME");
		// When USERNAME is missing or empty, the name comes from StatusCache for this userId.
		if (userName == null || userName.length() ==0) {
			userName = StatusCache.instance.getNameFor(userId);
		}
		nameView.setText(userName);

		// load previous text from preferences
		SharedPreferences prefs = getActivity().getSharedPreferences("chat.prefs", Context.MODE_PRIVATE);
		String text = prefs.getString(userId, null);
		// Null when no draft was saved, and then the input keeps its current text.
		if (text != null) {
			this.messageInput.setText(text);
		}
		
		// use this userId as the storage key for incoming messages
		MessageElementHandler.setStorageKey(userId);
		
		// Initialize window for this conversation
		MessageCache.INSTANCE.addObserver(this.chatAdapter);
		// Stays null when messages are cached; otherwise it is a handler message with what code
		// 101, passed to requestUpdate together with the progress display.
		Message refreshMessage = null;
		if (MessageCache.INSTANCE.hasMessages(userId)) {
			 this.chatAdapter.setMessages(MessageCache.INSTANCE, MessageCache.INSTANCE.getMessages(userId));
		} else {
			// nothing cached yet: show progress while refreshing
			refreshMessage = handler.obtainMessage(101);
			handler.showProgress(R.string.genrefresh);
		}
		
		
		// request the latest (first page) of messages
		MessageCache.INSTANCE.setCurrentChat(userId);
		
		// Runs in both branches, so a conversation with cached messages is still refreshed,
		// passing 0 and 30.
		MessageCache.requestUpdate(getActivity(), userId, refreshMessage, 0, 30);

		// super.onResume is called only after all of the conversation setup above.
		super.onResume();
	}


	
	@Override
	public void onStart() {
		
		// The filter is the configured username; updates reach onStatusChanged, which has an empty
		// body.
		StatusManager.instance.registerFilteredListener(getActivity(), this, RallenexApplication.settings.getCtUsername());
		super.onStart();
	}

	@Override
	public void onStop() {
		StatusManager.instance.unregisterListener(getActivity(), this);
		super.onStop();
	}

}
