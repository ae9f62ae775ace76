/*
 * Shows a message's string payload as a long toast on the detector's current activity, and does
 * nothing when the payload is null.
 */
package com.rallenex.shake;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {
	final ShakeDetector owner;
	
	ToastHandler(ShakeDetector o){ owner = o; }
	
	@Override
	public void handleMessage(Message msg) { 
		if(msg.obj != null)	Toast.makeText(owner.activity,(String) msg.obj, Toast.LENGTH_LONG).show(); 
	}	
}
