/*
 * String names for features, chosen by numeric id in FeatureNames.getFeatureName, where UNDEFINED
 * is the fallback for unknown ids. The class is final and holds only static constants.
 */
package com.rallenex.featurenames;

public final class Constants {
	/**
	 * This is the only value that contains a space; it is the name for id 0.
	 */
	public final static String NO_MOTHER = "no mother";
	
	public final static String PRESENCE = "presence";
	
	public final static String ALL_CALLS = "all_calls";
	
	public final static String GROUPS_ALL = "groups_all";
	public final static String GROUPS_SPECIFIC = "groups_specific";
	
	public final static String GPS = "gps";
	
	public final static String BATTERY = "battery";
	
	public final static String TWINNING = "twinning";
	
	public final static String DIAL = "dial";
	
	public final static String EXTERNAL = "external";

	public final static String INTERNAL = "internal";
	
	public final static String MOBILE_FORWARD = "mobile_forward";
	
	public final static String SOUND = "sound";
	
	public final static String HIDDEN = "hidden";
	
	public final static String DEVMO = "devmo";
	
	public final static String PBXVOICEMAIL = "pbxvoicemail";
	
	public final static String UNDEFINED = "undefined";

	public final static String WIFI = "wifi";

	public final static String NETWORKCOV = "networkcov";
}
