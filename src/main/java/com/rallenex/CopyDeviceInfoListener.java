/*
 * When clicked, copies a plain-text block describing the device to the clipboard: the imei string
 * given at construction, manufacturer and model, build id and incremental, Android release and SDK
 * level. The SDK level picks which clipboard class to use. Both paths skip the copy when no
 * clipboard service comes back.
 */
package com.rallenex;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.view.View;

class CopyDeviceInfoListener implements View.OnClickListener {
    final RallenexSplash activity;
    private final String imei;

    CopyDeviceInfoListener(RallenexSplash rallenexSplash, String imei) {
        this.activity = rallenexSplash;
        this.imei = imei;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Each part ends with a newline. For example, the firmware line is "Firmware version: "
        // followed by Build.ID, a dot and Build.VERSION.INCREMENTAL.
        String clipText = "imei:" + imei + "\n"
                + "Device: " + android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL + "\n" + "Firmware version: "
                + android.os.Build.ID + "."
                + android.os.Build.VERSION.INCREMENTAL + "\n"
                + "Android version: "
                + android.os.Build.VERSION.RELEASE + "\n"
                + "Android SDK version: "
                + android.os.Build.VERSION.SDK_INT + "\n";
        // android.content.ClipboardManager and ClipData exist only from API 11, which is why this
        // branch and the NewApi suppression go together.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
                clipboard.setText(clipText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
                clipboard.setPrimaryClip(ClipData.newPlainText("text", clipText));
        }
    }

}
