/*
 * Opens the in-app web screen on the SENDCLIENTINFO setting's URL with device and license details
 * appended as query parameters. These are the imei string, a fixed osversion of 5, the license id,
 * the trimmed manufacturer and model, and the session count.
 */
package com.rallenex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

class SendClientInfoListener implements View.OnClickListener {
    final RallenexSplash activity;
    private final String imei;

    SendClientInfoListener(RallenexSplash rallenexSplash, String imei) {
        this.activity = rallenexSplash;
        this.imei = imei;
    }

    @Override
    public void onClick(View v) {
        String url = RallenexApplication.settings.getParameter("SENDCLIENTINFO");
        // The imei value goes into the query exactly as given, while licid, manufacturer and model
        // pass through Uri.encode.
        String licid = RallenexApplication.settings.getParameter("MYLICID");
        // The query values are URL-encoded; a null MYLICID becomes the text "null", and
        // progversion carries the session count.
        url += String.format("?imei=%s&osversion=5&licid=%s&dmanufacturer=%s&dmodel=%s&progversion=%d",
                imei,
                Uri.encode(licid),
                Uri.encode(Build.MANUFACTURER.trim()),
                Uri.encode(Build.MODEL.trim()),
                RallenexApplication.sessionCount);

        Intent webIntent = new Intent(activity, RallenexWebActivity.class);
        webIntent.putExtra("URL", url);
        activity.startActivity(webIntent);
    }


}
