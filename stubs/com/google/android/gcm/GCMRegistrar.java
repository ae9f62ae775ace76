/*
 * Stand-in for the GCM client helper library (gcm.jar), class GCMRegistrar. Push is not rebuilt:
 * register() makes up a registration id, stores it and hands the app's GCMIntentService the same
 * REGISTRATION intent the GCM broadcast receiver would deliver. The registration id and the
 * "registered on the app server" flag live in this app's SharedPreferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		// Only the API level is checked here. The library also throws when the Google Services
		// Framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Checks that the manifest declares the GCM broadcast receiver and the app's intent service
	 * (the class name the receiver forwards to).
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers and services of " + packageName);
		}
		boolean hasReceiver = false;
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
					hasReceiver = true;
				}
			}
		}
		if (!hasReceiver) {
			throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName()
					+ " declared in the manifest of " + packageName);
		}
		boolean hasService = false;
		if (info.services != null) {
			for (ServiceInfo service : info.services) {
				if (intentServiceName(context).equals(service.name)) {
					hasService = true;
				}
			}
		}
		if (!hasService) {
			throw new IllegalStateException("No service " + intentServiceName(context)
					+ " declared in the manifest of " + packageName);
		}
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// No app version is kept here. The library also gives "" once the app version has changed
		// since the id was stored.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers for the given senders: a new registration id is stored and delivered to the app's
	 * GCMIntentService as a REGISTRATION intent with "registration_id". There is no GCM service to
	 * pass the sender ids to, so the id is made up here.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		setRegistrationId(context, regId);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, intentServiceName(context));
		intent.addCategory(context.getPackageName());
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * Stores a registration id ("" for none). A changed id is not yet known to the app server, so
	 * the registered-on-server flag is cleared.
	 */
	static void setRegistrationId(Context context, String regId) {
		SharedPreferences prefs = preferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (!regId.equals(prefs.getString(PROPERTY_REG_ID, ""))) {
			editor.putBoolean(PROPERTY_ON_SERVER, false);
		}
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}

	/** The class the app's GCM intents go to: {@code <package>.GCMIntentService}. */
	static String intentServiceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
