/*
 * Maps a numeric feature id to its name string from Constants.
 */
package com.rallenex.featurenames;

public class FeatureNames {
	/**
	 * Ids 0 to 17 each map to one name, and any other id keeps UNDEFINED; for example, 9 gives
	 * "groups_specific", while 18 or -1 gives "undefined". The ids do not follow the order of the
	 * constants, so GROUPS_ALL is 3 while GROUPS_SPECIFIC is 9.
	 */
	public static String getFeatureName(int featureId) {
		String name = Constants.UNDEFINED;
		
		switch(featureId) {
		case 0:
			name = Constants.NO_MOTHER;
			break;
		case 1:
			name = Constants.PRESENCE;
			break;
		case 2:
			name = Constants.ALL_CALLS;
			break;
		case 3:
			name = Constants.GROUPS_ALL;
			break;
		case 4:
			name = Constants.GPS;
			break;
		case 5:
			name = Constants.BATTERY;
			break;
		case 6:
			name = Constants.DIAL;
			break;
		case 7:
			name = Constants.EXTERNAL;
			break;
		case 8:
			name = Constants.INTERNAL;
			break;
		case 9:
			name = Constants.GROUPS_SPECIFIC;
			break;
		case 10:
			name = Constants.SOUND;
			break;
		case 11:
			name = Constants.HIDDEN;
			break;
		case 12:
			name = Constants.TWINNING;
			break;
		case 13:
			name = Constants.WIFI;
			break;
		case 14:
			name = Constants.NETWORKCOV;
			break;
		case 15:
			name = Constants.DEVMO;
			break;
		case 16:
			name = Constants.PBXVOICEMAIL;
			break;
		case 17:
			name = Constants.MOBILE_FORWARD;
			break;
		}
		
		return name;
	}
}
