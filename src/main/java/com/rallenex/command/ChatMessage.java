/*
 * One chat message: its sender, text, timestamp, read flag and sequence number. Text travels
 * hex-encoded, four hex digits per UTF-16 char, so setText decodes its input and sendChatData
 * encodes outgoing text before posting it as a command. Equality, hashing and ordering all use
 * only the sequence number, which lets MessageCache drop repeated messages and keep each list
 * sorted.
 */
package com.rallenex.command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.status.StatusManager;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ChatMessage implements Serializable, Comparable {
	
	// The id the class had before hashCode was added, so that a saved ccache.obj still loads.
	private static final long serialVersionUID = 6947781019216863892L;

	private static final String TAG = ChatMessage.class.getSimpleName();

	/**
	 * The pattern has no zone field; setTimestamp sets this shared formatter to UTC before each
	 * parse.
	 */
	@SuppressLint("SimpleDateFormat") 
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	@SuppressLint("SimpleDateFormat") 
	private static final SimpleDateFormat DAY_NAME_FORMAT = new SimpleDateFormat("EEEE");
	
	private String sender;
	private String text;
	/**
	 * Milliseconds since the epoch, or -1 when the timestamp string could not be parsed.
	 */
	private long timestampMillis;
	private boolean read;
	private long sequence;
	
	/**
	 * Turns each group of four hex digits back into one char, e.g. "00480069" gives "Hi". Input
	 * whose length is not a multiple of four is not decoded; the result is then its length, the
	 * remainder and the raw text joined by colons.
	 */
	private static String hexDecode(CharSequence src) {
		
		AppLog.instance.log(TAG, "StrHex From:" + src);
	
		if (((src.length() % 4) != 0)) {
			
			AppLog.instance.log(TAG, "StrHex To:" + src.length() + ":" + (src.length() % 4) + ":" + src.toString());

			return new StringBuilder()
					.append(src.length())
					.append(":")
					.append(src.length() % 4)
					.append(":")
					.append(src.toString())
					.toString();
			
		}
		
		StringBuilder sb = new StringBuilder();
		
		if (src != null && src.length() > 0) {
			// every four hex digits form one UTF-16 char
			for (int i = 0; i < src.length(); i += 4) {
				sb.append((char) Integer.parseInt(src.subSequence(i, i + 4).toString(), 16));
			}
		}

		AppLog.instance.log(TAG, "StrHex To:" + sb);

		return sb.toString();
		
	}
	
	/**
	 * Builds the command from the configured CTCHATDATA prefix plus the sender as postvar1 and the
	 * hex-encoded text as postvar2, then posts it through StatusManager with the given Message.
	 */
	public static void sendChatData(Context context, Message message, String sender, String text) {
		
		String ctCmd = RallenexApplication.settings.getParameter("CTCHATDATA");
		
		ctCmd += String.format("*postvar1:%s#", sender);
		
		ctCmd += String.format("*postvar2:%s#", hexEncode(text));
		
		StatusManager.instance.postCommand(context, message, ctCmd);

	}
	
	private static String hexEncode(CharSequence s) {
		
		AppLog.instance.log(TAG, "HexStr From:" + s);
		
		StringBuffer sb = new StringBuffer();

		if (s != null && s.length() > 0) {
			for (int i = 0; i < s.length(); i++) {
				// Each char becomes exactly four lowercase hex digits, e.g. "Hi" gives "00480069".
				sb.append(String.format("%04x", (int) s.charAt(i)));
			}
		}
		
		if (sb.length() % 4 != 0) {
			AppLog.instance.appendLog(TAG, "hexConvert failed: '" + s + "'" + sb.length());
		}

		String res = sb.toString();

		AppLog.instance.log(TAG, "HexStr To:" + res.length() + ":" + res);
		
		return res;
		
	}
	
	public int compareBySequence(ChatMessage m) {
		
		return (int)(this.sequence - m.sequence);
		
	}

	public String getSender() {
		return sender;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = hexDecode(text);
	}

	public String getDisplayTime() {
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(this.timestampMillis);
		cal.setTimeZone(Calendar.getInstance().getTimeZone());
		
		long nowTime = Calendar.getInstance().getTimeInMillis();
		
		// Messages over seven days old show a short date, those over one day old the weekday name,
		// and newer ones the time; e.g. one sent 30 hours ago shows its weekday.
		if (nowTime - cal.getTimeInMillis() > 7 * 24 * 60 * 60 * 1000) {
			
			return DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());

		} else if (nowTime - cal.getTimeInMillis() > 24 * 60 * 60 * 1000) {
			
			return DAY_NAME_FORMAT.format(cal.getTime());

		} else {
			
			return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(cal.getTime());

		}
		
	}

	public void setTimestamp(String timestamp) {
		
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			this.timestampMillis = DATE_FORMAT.parse(timestamp).getTime();
		} catch (ParseException e) {
			this.timestampMillis = -1;
		}
	}

	@Override
	public int compareTo(Object arg) {
		
		return compareBySequence((ChatMessage)arg);
		
	}

	public long getSequence() {
		return sequence;
	}

	public void setRead(String read) {
		
		// Only the exact string "1" marks the message read; a null argument throws
		// NullPointerException.
		this.read = read.equals("1");
		
	}
	
	@Override
	public boolean equals(Object o) {
		// Two messages are equal when their sequence numbers match, whatever their text, so
		// MessageCache.addMessages skips a message it already holds.
		return (o instanceof ChatMessage) && sequence == ((ChatMessage)o).sequence;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit sequence into 32 bits the same way Long.hashCode does, consistent with
		// equals.
		return (int)(sequence ^ (sequence >>> 32));
	}

}
