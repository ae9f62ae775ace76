/*
 * Checks Google Play services availability for the activity; for any non-zero status it shows the
 * library's error dialog for that code, using request code 0.
 */
package com.rallenex;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesChecker {


    public static void checkPlayServices(Activity act) {
        int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        switch (errCode) {
            case 0:
                break;
            default:
                final Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(errCode, act,
                        0);
                errDialog.show();
                break;
        }
    }
}
