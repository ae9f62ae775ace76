package com.rallenex.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;
import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.status.StatusManager;

/**
 * Helper class used to register the device's GCM id with the server.
 */
public final class ServerRegistrar {

    /** Log tag */
    static final String tag = ServerRegistrar.class.getSimpleName();

    /**
     * Empty hook, does nothing.
     */
    static public void initialize() { }
    
    /**
     * Bound to the Looper of the thread that first loads this class; loading it on a thread
     * without a Looper throws.
     */
    static Handler handler = new RegistrationHandler();

    /**
     * Register this device's {@code registrationId} with the server, retrying after a delay on failure.
     */
    static public void register(final Context context, final String regId) {
    	// Skipped when already marked registered, so repeated calls send nothing.
    	if(GCMRegistrar.isRegisteredOnServer(context) == false) {
        	// This message comes back to RegistrationHandler as the result: what 1, arg2 1 for
        	// register, obj the id.
        	Message msg = handler.obtainMessage(1);
        	msg.arg2 = 1;
        	msg.obj = regId;
        	registerWithServer(context, regId, msg);

    	}
   	
    }

    /**
     * Unregister this device's {@code registrationId} from the server, retrying after a delay on failure.
     */
    static public void unregister(final Context context, final String regId) {
    	if(GCMRegistrar.isRegisteredOnServer(context)) {
	        AppLog.instance.log(tag, "unregistering device (regId = " + regId + ")");
        	Message msg = handler.obtainMessage(1);
        	msg.arg2 = 2;
        	msg.obj = regId;
        	unregisterWithServer(context, regId, msg);
    	}
    }
    
    static void registerWithServer(final Context context, final String regId, final Message msg) {
    	// Checked again because delayed retries also enter here. A retry that fires after a
    	// success does nothing, which ends the retry chain.
    	if(GCMRegistrar.isRegisteredOnServer(context) == false) {
	    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    	
	    	if (networkInfo != null && networkInfo.isConnected()) {
	    	    // fetch data
		        AppLog.instance.log(tag, "registering device (regId = " + regId + ")");
		        // The request target is the CTTILEDATA setting with "*postvar1:" and the id
		        // appended.
		        String url = RallenexApplication.settings.getParameter("CTTILEDATA");
		        url += "*postvar1:"+regId;
		        StatusManager.instance.postCommand(context, msg, url);
	    	} else {
	    		// No network: report the failure so that the handler retries later
	    		msg.arg1 = 1;
	    		msg.sendToTarget();
	    	}
    	}

    }

    static void unregisterWithServer(Context context, final String regId, final Message msg) {
        // Sends only while marked registered; otherwise the call and any retry chain stop here.
        if(GCMRegistrar.isRegisteredOnServer(context)) {
	        AppLog.instance.log(tag, "unregistering device (regId = " + regId + ")");
	        
	        String url = RallenexApplication.settings.getParameter("CTTILEDATA");
	        url += "*postvar1:";
	        AppLog.instance.log(tag, "registering (regId = " + regId + ")");
	        StatusManager.instance.postCommand(context, msg, url);
        }
    }
}
