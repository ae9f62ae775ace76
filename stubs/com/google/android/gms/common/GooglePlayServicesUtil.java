/*
 * Stand-in for Google Play services (common library), class GooglePlayServicesUtil. Nothing here
 * depends on the Play services app: the maps and push stand-ins are compiled into this app, so the
 * check always reports success (0, the code PlayServicesChecker compares with). getErrorDialog
 * gives a plain AlertDialog that names the code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	/** The code callers compare with: services available. */
	private static final int SUCCESS = 0;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/**
	 * A dialog telling the user that the services are unavailable. The request code would start a
	 * resolution activity in the real library; the stand-in has none to start.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are not available (code " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
