/*
 * Long-press handler that opens RallenexInfoActivity with the given help text in its "INFO" extra.
 */
package com.rallenex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class InfoLongClickListener implements View.OnLongClickListener {

    private String info;
    private Context context;

    public InfoLongClickListener(final Context context, final String info) {
        this.info = info;
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        Intent infoIntent = new Intent(this.context, RallenexInfoActivity.class);
        infoIntent.putExtra("INFO", this.info);
        this.context.startActivity(infoIntent);
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }

}
