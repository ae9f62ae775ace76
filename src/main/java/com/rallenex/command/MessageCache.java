/*
 * Keeps recent chat messages per sender in a singleton HashMap from sender to a list of
 * ChatMessage sorted by sequence, and saves it to the private file ccache.obj. loadCache must run
 * first, since addMessages, getMessages and getLatestTime use the map without a null check.
 * addMessages merges incoming messages, sorts and notifies observers with the sender's list;
 * saveCache trims each list before writing. currentChat marks the open conversation, so
 * notifyNewMessage either fetches new messages for it or shows a notification.
 */
package com.rallenex.command;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexNotifier;
import com.rallenex.R;
import com.rallenex.observer.ObservableBase;
import com.rallenex.status.StatusCache;
import com.rallenex.status.StatusManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageCache extends ObservableBase {

	private static final String TAG = MessageCache.class.getSimpleName();
	
	public static MessageCache INSTANCE = new MessageCache();
	
	private HashMap cache;
	private String currentChat;
	
	private MessageCache() {
		
	}
	
	/**
	 * Appends postVal1, postVal2 and the user as postvar1 to postvar3 to the configured CTGETCHATS
	 * command and posts it through StatusManager.
	 */
	public static void requestUpdate(Context context, String user, Message message, long postVal1, int postVal2) {

		String ctCmd = RallenexApplication.settings.getParameter("CTGETCHATS");
		
		ctCmd += String.format("*postvar1:%d#", postVal1);
		ctCmd += String.format("*postvar2:%d#", postVal2);
		ctCmd += String.format("*postvar3:%s#", user);
		
		AppLog.instance.log(TAG, "Requesting Update " + ctCmd);
		
		StatusManager.instance.postCommand(context, message, ctCmd);

	}

	@SuppressWarnings("unchecked")
	public void loadCache() {
		
		synchronized (this) {

			try (ObjectInputStream cacheFile = new ObjectInputStream(RallenexApplication.instance.openFileInput("ccache.obj"))) {


				this.cache = (HashMap)(cacheFile.readObject());

				AppLog.instance.log(TAG, "Loaded Message Cache: " + this.cache.size());

				cacheFile.close();
				
				// Returning here skips the fallback below; any read failure instead leaves an
				// empty map.
				return;

			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
			
			this.cache = new HashMap();
			
		}
		
	}
	
	public void notifyNewMessage(int noOfMsg, String sender) {
		
		// For the open chat, fetches new messages with postvar1 0 and postvar2 30 instead of
		// notifying.
		if (this.currentChat != null && this.currentChat.equals(sender)) {
			
			MessageCache.requestUpdate(RallenexApplication.instance, sender, null, 0L, 30);
			
		} else {
		
			// Messages the user sent are not announced; an unknown sender's name falls back to an
			// empty title.
			if (!sender.equals(RallenexApplication.settings.getCtUsername())) {
				String senderName = StatusCache.instance.getNameFor(sender);
				if (senderName == null) { senderName = ""; }
				Intent intent = CommandRouter.createIntent(RallenexApplication.instance, 4, "", "", sender);
				RallenexNotifier.getInstance(RallenexApplication.instance).showAlert(RallenexApplication.instance, 4, senderName, RallenexApplication.instance.getString(R.string.strnewmessage), intent);
			}
			
		}
		
	}
	
	public void setCurrentChat(String currentChat) {
		this.currentChat = currentChat;
	}
	
	public void addMessages(String sender, List messages) {
		
		List cached = null;
		
		if (cache.containsKey(sender)) {
		
			cached = (List)cache.get(sender);

			AppLog.instance.log(TAG, "Updating Message Cache: " + sender + " " + cache.size() + " cSize=" + cached.size() + " iSize=" + messages.size());
			Iterator itr = messages.iterator();
			while (itr.hasNext()) {
				ChatMessage msg = (ChatMessage)itr.next();
				// contains uses ChatMessage.equals, so a message whose sequence is already cached
				// is skipped.
				if (!cached.contains(msg)) {
					cached.add(msg);
				}
			}
			
		} else {
			
			// A new sender gets its own copy of the incoming list, so later merges never change
			// the caller's list.
			cached = new ArrayList(messages);
			AppLog.instance.log(TAG, "Adding Message Cache: " + sender + " " + cache.size() + " cSize=" + cached.size() + " iSize=" + messages.size());
			cache.put(sender, cached);
			
		}
		
		Collections.sort(cached);
		
		close();
		// Observers get the same list object that stays in the cache.
		notifyObservers(cached);
		
	}
	
	public void saveCache() {
		
		 // Any earlier file is removed before the new one is written.
		 RallenexApplication.instance.deleteFile("ccache.obj");
		
		try (ObjectOutputStream cacheFile = new ObjectOutputStream(RallenexApplication.instance.openFileOutput("ccache.obj", Context.MODE_PRIVATE))) {

			synchronized (this) {

				for (Iterator itr = cache.keySet().iterator(); itr.hasNext(); ) {
					String k = (String)itr.next();
					// Keeps the last 30 entries of each sorted list, which are the highest
					// sequence numbers.
					if (((List)cache.get(k)).size() > 30) {
						// copy the view so the trimmed list stays serializable
						List messages = (List)cache.get(k);
						// Replacing the value of a key that is already present does not
						// structurally change the HashMap, so the key iterator goes on; e.g. a
						// list of 45 keeps indices 15 to 44.
						cache.put(k, new ArrayList(messages.subList(messages.size() - 30, messages.size())));
					}
				}

				AppLog.instance.log(TAG, "Saving Message Cache: " + this.cache.size());

				cacheFile.writeObject(this.cache);
			}

			cacheFile.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
		
	public boolean hasMessages(String sender) {
		
		if (cache != null && cache.containsKey(sender)) { 
			return true;
		}
		
		return false;
		
	}
	
	public List getMessages(String sender) {
		
		// Gives null for a sender with no cached list.
		return (List)cache.get(sender);
		
	}

	public long getLatestTime(String sender) {
		
		// Highest sequence cached for the sender, or 0 when there is none; e.g. sequences 3, 9 and
		// 5 give 9.
		long maxSeq = 0;
		
		if (cache.containsKey(sender)) {
			
			Iterator itr = ((List)cache.get(sender)).iterator();
			
			while (itr.hasNext()) {
				
				ChatMessage m = (ChatMessage)itr.next();
				
				if (m.getSequence() > maxSeq) {
					maxSeq = m.getSequence();
				}
				
			}
			
		}
		
		return maxSeq;
		
	}
	
}
