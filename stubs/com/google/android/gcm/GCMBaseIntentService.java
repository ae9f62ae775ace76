/*
 * Stand-in for the GCM client helper library (gcm.jar), class GCMBaseIntentService: the base of
 * the app's GCMIntentService. It takes the intents GCMBroadcastReceiver (or GCMRegistrar.register)
 * forwards and calls the app back: a REGISTRATION intent with "registration_id" stores the id and
 * calls onRegistered, one with "unregistered" clears it and calls onUnregistered with the old id,
 * one with "error" calls onError; a RECEIVE intent (a push message) calls onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String TAG = "GCMBaseIntentService";

	/** The senders this service takes messages from; they name its worker thread. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				String oldRegId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldRegId);
			} else if (error != null) {
				onError(context, error);
			} else {
				Log.w(TAG, "Registration intent without result: " + intent);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			// Every RECEIVE goes to onMessage here. The library sends one whose message_type is
			// deleted_messages to onDeletedMessages instead.
			onMessage(context, intent);
		} else {
			Log.w(TAG, "Unexpected intent: " + intent);
		}
	}
}
