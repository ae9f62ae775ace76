package com.rallenex;

import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listens to the phone's call state and hands every change to one CallStateHandler, as a Message
 * whose what is the CallState code and whose obj is the number of the call. TelephonyManager
 * numbers the states IDLE 0, RINGING 1, OFFHOOK 2, while CallState numbers them IDLE 0, OFFHOOK 1,
 * RINGING 2, so every state is translated here. The phone gives no number for an outgoing call,
 * so the number of a call the app places itself is set here before it dials.
 */
public class RallenexCallStateListener extends PhoneStateListener {

	static String TAG = RallenexCallStateListener.class.getSimpleName();

	/** The current state as a CallState code. */
	private static int callState = CallState.IDLE.getCode();
	/** The number of the call the app dials next; it is reported when the phone goes off hook. */
	private static String dialedNumber;
	/**
	 * Set for a call-through: the next outgoing call is the app's own dial for the recorded number,
	 * so the digits the phone dials are not reported as a new call's number.
	 */
	private static boolean skipNext;
	/** The number of the current call, kept from ringing to answering. */
	private static String lastNumber;

	private final CallStateHandler handler;

	public RallenexCallStateListener() {
		super();
		// CallStateHandler keeps the call state between messages, so this one instance gets them
		// all, on the Looper of the thread that creates the listener.
		handler = new CallStateHandler();
	}

	/**
	 * The number the app is dialling, or the number a call-through is placed for; it is reported
	 * for the outgoing call that follows, instead of the switchboard number actually dialled.
	 */
	public static synchronized void setDialedNumber(String number) {
		dialedNumber = number;
	}

	/**
	 * The next outgoing call is the app's own redial of the recorded number: it keeps the recorded
	 * number and is not reported under the number the phone gives for it.
	 */
	public static synchronized void skipNextCall() {
		skipNext = true;
	}

	/**
	 * The current call state in the numbering of the call-status reports, which the status screens
	 * read: 1 no call, 2 in a call, 3 ringing.
	 */
	public static synchronized int getCallStateCode() {
		// Maps each CallState code to its report code: IDLE 0 gives 1, OFFHOOK 1 gives 2, RINGING
		// 2 gives 3.
		return callState + 1;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// The message is filled inside the lock and sent after it is released.
		Message msg = handler.obtainMessage();
		// Locks the class, as the static synchronized setters do, so setDialedNumber and
		// skipNextCall cannot change the state halfway through.
		synchronized (RallenexCallStateListener.class) {
			String number = incomingNumber;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				msg.what = CallState.RINGING.getCode();
				// The number is kept in case the answer reports none.
				lastNumber = number;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				msg.what = CallState.OFFHOOK.getCode();
				if (callState == CallState.RINGING.getCode()) {
					// An answered call keeps the number it rang with when the phone gives none.
					if (number == null || number.length() == 0) {
						number = lastNumber;
					}
				} else if (callState == CallState.IDLE.getCode()) {
					// An outgoing call: the number the app dialled, if it placed the call.
					if (dialedNumber != null && (skipNext || number == null || number.length() == 0)) {
						// With skipNext set, the recorded number replaces even a number the phone
						// gave.
						number = dialedNumber;
					}
					// Both are cleared so that they apply to one outgoing call only.
					dialedNumber = null;
					skipNext = false;
				}
				lastNumber = number;
				break;
			// IDLE and any state this code does not list are reported as IDLE, with whatever
			// number the phone gave.
			default:
				msg.what = CallState.IDLE.getCode();
				break;
			}
			AppLog.instance.log(TAG, "Call state " + state + " -> " + CallState.fromCode(msg.what) + ": " + number);
			// This is updated only after the branches above, because they compare against the
			// previous state.
			callState = msg.what;
			msg.obj = number;
		}
		msg.sendToTarget();
	}
}
