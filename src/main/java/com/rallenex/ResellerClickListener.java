/*
 * Opens the reseller page in the in-app web screen. The URL is the SHOWRESELLERURL setting with
 * the MYLICID setting appended as a licid query parameter.
 */
package com.rallenex;

import android.content.Intent;
import android.view.View;

class ResellerClickListener implements View.OnClickListener {
    final RallenexSplash activity;

    ResellerClickListener(RallenexSplash rallenexSplash) {
        this.activity = rallenexSplash;
    }

    @Override
    public void onClick(View v) {
        String url = RallenexApplication.settings.getParameter("SHOWRESELLERURL");
        String licid = RallenexApplication.settings.getParameter("MYLICID");
        // The id is inserted without encoding, and "?" is appended unconditionally, so the base
        // URL must have no query of its own. Example: a base URL with id 42 gives base?licid=42.
        url += String.format("?licid=%s", licid);
        Intent webIntent = new Intent(activity, RallenexWebActivity.class);
        webIntent.putExtra("URL", url);
        activity.startActivity(webIntent);
    }

}
