/*
 * Lets the user pick the shortcut for a newly placed 1x2 widget and keeps the choice in a private
 * preferences file. onCreate marks the result cancelled, reads the widget id from the launch
 * intent, and wires the spinner to the inherited adapter and the apply button to the inherited
 * applyListener. applySettings turns the spinner position into a menu item id through
 * getVisibleId, saves it, redraws the widget and returns RESULT_OK with the id. The static helpers
 * are also what RallenexAppWidget1x2 uses to read and delete the choice.
 */
package com.rallenex.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Spinner;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;

/**
 * Configuration screen for the 1x2 widget. It stores the menu item of one spinner per widget under
 * "item_A_<id>".
 */
public class RallenexAppWidget1x2Activity extends WidgetConfigActivityBase {

    static final String TAG = RallenexAppWidget1x2Activity.class.getSimpleName();

    Spinner spinner;

    static void deleteSettings(Context context, int appWidgetId) {
        // All three helpers share this file, keyed per widget; widget id 7 uses key item_A_7, and
        // a missing key reads as -1.
        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider", Context.MODE_PRIVATE);

        AppLog.instance.log(TAG, "Deleted AppWidget data: item_A_" + appWidgetId + " = "
            + prefs.getInt("item_A_" + appWidgetId, -1));

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove("item_A_" + appWidgetId);
        prefsEditor.commit();
    }

    static void saveSelection(Context context, int appWidgetId, int shortcutKey) {
        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("item_A_" + appWidgetId, shortcutKey);
        // commit is synchronous, so the updateWidget call in applySettings reads back the new
        // value.
        prefsEditor.commit();
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_A_" + appWidgetId + " = " + shortcutKey);
    }

    static int loadSelection(Context context, int appWidgetId) {
        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider", Context.MODE_PRIVATE);

        AppLog.instance.log(TAG, "Get AppWidget data: item_A_" + appWidgetId + " = " +
            prefs.getInt("item_A_" + appWidgetId, -1));
        return prefs.getInt("item_A_" + appWidgetId, -1);
    }

    @Override
    protected void applySettings() {
        int index1 = spinner.getSelectedItemPosition();
        // finish() does not return, so with -1 the code below still runs.
        if (index1 == -1) {
            finish();                   // this should never happen
        }

        AppLog.instance.log(TAG, "User selected index = " + index1);

        // What is stored is the item id from getVisibleId, which the provider later checks with
        // hasItem.
        saveSelection(this, appWidgetId, RallenexApplication.configStore.getVisibleId(index1));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The host does not run onUpdate for a widget placed through a configuration activity, so
        // the widget is drawn here.
        RallenexAppWidget1x2.updateWidget(this, appWidgetManager, appWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        setContentView(R.layout.appwidgetconfiguration);

        // Set first so that leaving the screen without applying reports cancellation and the host
        // drops the widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // finish() only schedules closing, so the spinner setup below still runs for an invalid
        // id.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        spinner = (Spinner)findViewById(R.id.shortcut1);
        spinner.setAdapter(adapter);
        Button applyButton = (Button)findViewById(R.id.applyappwidget);
        applyButton.setOnClickListener(applyListener);

        super.onCreate(icicle);
    }

}
