/*
 * Turns call-state messages (what 0 idle, 1 offhook, 2 ringing; obj the number) into call status
 * reports, and sends each report only while the CTDIAL setting equals "1". state keeps the
 * previous code and lastNumber keeps the number to report on hangup, so messages must arrive in
 * the order the call moves.
 */
package com.rallenex;

import android.os.Handler;
import android.os.Message;

import com.rallenex.status.StatusController;

class CallStateHandler extends Handler {
	/**
	 * Starts at 0, so a hangup before any other message reports nothing.
	 */
	private int state;
	private String lastNumber;

	private void reportRinging(String number) {
		if (RallenexApplication.settings.getParameter("CTDIAL").equals("1")) {
			AppLog.instance.log(RallenexCallStateListener.TAG,"Report Ringing: "+number);
			StatusController.INSTANCE.sendCallStatus(RallenexApplication.instance, number, 3, true);
		}
	}
	
	private void reportCall(String number) {
		if (RallenexApplication.settings.getParameter("CTDIAL").equals("1")) {
			AppLog.instance.log(RallenexCallStateListener.TAG,"Report Call: "+number);
			StatusController.INSTANCE.sendCallStatus(RallenexApplication.instance, number, 2, true);

		}
	}
	private void reportTerm(String number) {
		
		if (RallenexApplication.settings.getParameter("CTDIAL").equals("1")) {
			AppLog.instance.log(RallenexCallStateListener.TAG,"Report Term: "+number);
			StatusController.INSTANCE.sendCallStatus(RallenexApplication.instance, number, 1, true);

		}
	}
	
	// Message codes: 0 = idle, 1 = offhook, 2 = ringing (see CallState)
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case 0:
			AppLog.instance.log(RallenexCallStateListener.TAG,"Onhook hangup call: "+CallState.fromCode(state));
			// Hang up or ringing has ended
			
			switch(state) {
			
			case 0:
				// Already idle, nothing to report
				break;
			// Ringing or offhook followed by hangup sends code 1 for lastNumber, e.g. the sequence
			// 2 then 0.
			default:
				reportTerm(this.lastNumber);
				break;
			}
			
			state = msg.what;			
						
			break;
		
		case 1:
			AppLog.instance.log(RallenexCallStateListener.TAG,"Offhook, commit call: "+CallState.fromCode(state));
			switch (state) {
			
			case 1:
				// State already IN CALL.  DO NOTHING.				
				break;
			default:
				// The number changes only on entering offhook; a second offhook keeps the first
				// number and sends nothing.
				lastNumber = (String)msg.obj;
				reportCall(lastNumber);	
				state = msg.what;
				break;
			}
			
			
			break;
		
		case 2:
			// Incoming call
			lastNumber = (String)msg.obj;
			AppLog.instance.log(RallenexCallStateListener.TAG, "Ringing: "+lastNumber+" "+CallState.fromCode(state));
			
			// Sent on every ringing message, even when the state is already ringing.
			reportRinging(lastNumber);
			state = msg.what;
			break;
		}
		// state only ever takes 0, 1 or 2, so this never logs null; other what values change
		// nothing.
		AppLog.instance.log(RallenexCallStateListener.TAG,"New STATE: "+CallState.fromCode(state));
	}
}
