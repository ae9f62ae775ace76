/*
 * Stand-in for the GCM client helper library (gcm.jar), class GCMBroadcastReceiver, the receiver
 * the manifest declares for com.google.android.c2dm.intent.RECEIVE and REGISTRATION. It forwards
 * each intent to the app's {@code <package>.GCMIntentService}. Nothing in this build sends these
 * broadcasts except a test or a run that plays the GCM service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, GCMRegistrar.intentServiceName(context));
		// No wake lock is held, unlike the library.
		context.startService(service);
	}
}
