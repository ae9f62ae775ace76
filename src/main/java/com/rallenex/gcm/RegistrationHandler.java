/*
 * Drives server registration retries with two kinds of message: what 1 is the result of a request,
 * and what 2 is a 20-second backoff timer that has run out. In both, arg2 picks register (1) or
 * unregister (2). A success stores the registered state. A failure schedules a what 2 message.
 * When that message arrives, the request is sent again with a new what 1 message for its result,
 * so each failure leads to another attempt.
 */
package com.rallenex.gcm;

import android.os.Handler;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;
import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;

class RegistrationHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			// Result of a server (un)registration request; arg1 == 0 means success
			if(msg.arg1 == 0) {
		        AppLog.instance.log(ServerRegistrar.tag, "(un)registering(1/2) (regId = " + msg.obj + ") " + msg.arg2);
				// arg2 1 (register) marks the device as registered on the server; arg2 2
				// (unregister) marks it as not registered.
				GCMRegistrar.setRegisteredOnServer(RallenexApplication.instance, (msg.arg2 == 1));
				return;
			}

	        // Backoff timer
	        AppLog.instance.log(ServerRegistrar.tag, "Backoff Timer, retrying Registration in 20 seconds.");
	        // Retry in 20 seconds.
	        switch(msg.arg2) {
	        case 1:
	        	Message sMsg = ServerRegistrar.handler.obtainMessage(2);
	        	sMsg.arg2 = 1;
	        	// The reply's obj is the server's result, no longer the id: register the stored one.
	        	sMsg.obj = GCMRegistrar.getRegistrationId(RallenexApplication.instance);
	        	ServerRegistrar.handler.sendMessageDelayed(sMsg, 20000L);
	        	break;
	        case 2:
	        	sMsg = ServerRegistrar.handler.obtainMessage(2);
	        	sMsg.arg2 = 2;
	        	// For an unregister, obj is passed on unchanged.
	        	sMsg.obj = msg.obj;
	        	ServerRegistrar.handler.sendMessageDelayed(sMsg, 20000L);
	        	break;
	        default:
	        }
			
			break;
		case 2:
			// Backoff timer expired
	        AppLog.instance.log(ServerRegistrar.tag, "Backoff Timer done, retrying Registration.");

	        switch(msg.arg2) {
	        case 1:
	        	Message sMsg = ServerRegistrar.handler.obtainMessage(1);
	        	sMsg.arg2 = 1;
	        	sMsg.obj = msg.obj;
	        	// The new what 1 message is the reply, so its result comes back to this handler.
	        	ServerRegistrar.registerWithServer(RallenexApplication.instance, (String) msg.obj, sMsg);
	        	break;
	        case 2:
	        	sMsg = ServerRegistrar.handler.obtainMessage(1);
	        	sMsg.arg2 = 2;
	        	sMsg.obj = msg.obj;
	        	ServerRegistrar.unregisterWithServer(RallenexApplication.instance, (String) msg.obj, sMsg);
	        	break;
	        default:
	        }
			break;
		}
	}
}
