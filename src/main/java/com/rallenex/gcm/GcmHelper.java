package com.rallenex.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.rallenex.AppLog;

public class GcmHelper {
	
    /** Log tag */
    private static final String tag = GcmHelper.class.getSimpleName();
    
    /**
     * Registers with GCM if no id is stored yet; otherwise makes sure the stored id is registered
     * with the server. A new GCM id arrives later, not from this call.
     */
    static public void checkRegistration(Context context) {
		GCMRegistrar.checkDevice(context);
		
		GCMRegistrar.checkManifest(context);
		
		// Obtain the current registration id for the Client Application
		String regId = GCMRegistrar.getRegistrationId(context);

		// GCMRegistrar returns an empty string, not null, when no id is stored.
		if (regId.equals("")) {
	      GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		    
		} else {
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				AppLog.instance.log(tag, "Already registered with GCM");
			    
			} else {
			    // Registered with GCM but not with the server: register there again.
				AppLog.instance.log(tag, "Try re-register with server GCM");
				ServerRegistrar.register(context, regId);
			    
			}
		}
    }
    
    static public void forceReregister(Context context) {
    	// Clearing the flag makes checkRegistration send the stored id to the server again.
    	GCMRegistrar.setRegisteredOnServer(context, false);
    	checkRegistration(context);
    }

}
