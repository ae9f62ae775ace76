/*
 * Static checks that classify a number as voicemail or emergency. Each check asks the platform
 * first and then falls back to numbers from the application settings. Voicemail compares against
 * the device voicemail number, then the VM setting. Emergency uses PhoneNumberUtils, then the
 * #-separated EMERGENCYNUMBERS setting. Matches are exact string comparisons, so a space or a
 * leading + makes two numbers differ.
 */
package com.rallenex;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

public class PhoneNumbers {

    public PhoneNumbers() {
        super();
    }

    /**
     * @param context
     * @param number
     * @return true if the number is the voice mail number of the device
     */
    public static boolean isVoiceMailNumber(Context context, String number) {
        boolean isVoiceMail = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String voiceMailNumber = telephonyManager.getVoiceMailNumber();
        // A null number is never voicemail. A null device voicemail number just fails this equals,
        // and the check falls through to the VM setting.
        if (number != null && number.equals(voiceMailNumber)) {
            isVoiceMail = true;
        } else {
            voiceMailNumber = RallenexApplication.settings.getParameter("VM");
            if (voiceMailNumber != null && number != null) {
                isVoiceMail = number.equals(voiceMailNumber);
            }
        }
        return isVoiceMail;
    }

    /**
     * @param number
     * @return true if the number is in the emergency numbers setup in Rallenex
     */
    public static boolean isEmergencyCall(String number) {
        boolean isEmergencyCall = PhoneNumberUtils.isEmergencyNumber(number);
        if (!isEmergencyCall) {
            String emergencyNumbers = RallenexApplication.settings.getParameter("EMERGENCYNUMBERS");
            if (emergencyNumbers != null) {
                // Example: "112#911#999" splits into three entries, and "911" matches the second
                // one. Entries are not trimmed, so "112 # 911" yields " 911", which does not match
                // "911".
                String[] numbers = emergencyNumbers.split("#");
                for (int i = 0; i < numbers.length; i++) {
                    if (numbers[i].equals(number)) {
                        isEmergencyCall = true;
                        break;
                    }
                }
            }
        }
        return isEmergencyCall;
    }

}
