/*
 * Stand-in for Google Play services (common library), class "b" under its obfuscated name as
 * RallenexInfoActivity calls it. b(Context) gives the licence text the info screen shows. This
 * build carries no Google library, so the text only says so.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class b {

	private b() {
	}

	public static String b(Context context) {
		return "Google Play services: this build uses a stand-in written for this app in place of "
				+ "the Google Play services and GCM libraries. It contains no third-party code, so "
				+ "no third-party licence text applies.";
	}
}
