/*
 * Handles a tap in the contact-number picker. The tapped row's text is shown briefly as a toast,
 * then returned to the caller as the contact extra, together with the index given at construction,
 * as a RESULT_OK result before the picker closes.
 */
package com.rallenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final RallenexSelectContactNumberActivity activity;
    private final int index;

    ContactItemClickListener(RallenexSelectContactNumberActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onItemClick(AdapterView list, View view, int position, long id) {
        Intent returnIntent = new Intent();
        Context context = activity.getApplicationContext();
        // The row view is cast to TextView, so each row of this list must itself be a TextView.
        CharSequence text = ((TextView) view).getText();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        returnIntent.putExtra("contact", ((TextView) view).getText());
        // This is the value fixed at construction, not the tapped position; position and id are
        // not read.
        returnIntent.putExtra("index", index);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
