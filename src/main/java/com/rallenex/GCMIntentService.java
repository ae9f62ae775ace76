package com.rallenex;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.rallenex.command.CommandRouter;
import com.rallenex.gcm.ServerRegistrar;

/**
 * Receives the GCM callbacks: a new or dropped registration id is sent to (or removed from) the
 * server, a push message is handed to the command router.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/** Log tag */
	private static final String tag = GCMIntentService.class.getSimpleName();

	public GCMIntentService() {
		// The sender id GcmHelper registers with.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppLog.instance.log(tag, "Device registered with GCM (regId = " + registrationId + ")");
		// Hands the new id to the server so that pushes can reach this device.
		ServerRegistrar.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		AppLog.instance.log(tag, "Device unregistered from GCM (regId = " + registrationId + ")");
		// Removes the dropped id from the server.
		ServerRegistrar.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Every push message goes to the router unchanged.
		CommandRouter.handleGcmIntent(context, intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		// The error is only logged; nothing retries here.
		AppLog.instance.logError(tag, "GCM error: " + errorId);
	}
}
