/*
 * Handles StatusController call-status replies: an arg1 of -1 marks a failed send, so the stored
 * number and the call state in arg2 are registered as pending.
 */
package com.rallenex.status;

import android.os.Handler;
import android.os.Message;

import com.rallenex.NetworkStateReceiver;

class CallResultHandler extends Handler{
    final StatusController controller;
    
    CallResultHandler(StatusController controller)
    {
    	this.controller = controller;
    }
    
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.arg1)
		{
		case -1:
			NetworkStateReceiver.registerPending(msg.getData().getString("number"), msg.arg2);
			break;
		}
	}

}
