/*
 * Configuration screen for a newly placed 1x4 widget. onCreate marks the result cancelled, reads
 * the widget id from the launch intent and binds three spinners and the apply button.
 * applySettings turns the three spinner positions into menu item ids, saves them, redraws the
 * widget and returns RESULT_OK with the id. The static helpers read, write and delete the three
 * per-widget keys and are also used by RallenexAppWidget1x4. Its preferences file differs from the
 * 1x2 screen's, so the same key names in both never clash.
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
 * Configuration screen for the 1x4 widget. It stores the menu items of three spinners per widget, under
 * "item_A_<id>", "item_B_<id>" and "item_C_<id>".
 */
public class RallenexAppWidget1x4Activity extends WidgetConfigActivityBase {

    static final String TAG = RallenexAppWidget1x4Activity.class.getSimpleName();

    /**
     * All three spinners get the same inherited adapter, so each offers the same list of items.
     */
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;

    static void deleteSettings(Context context, int appWidgetId) {

        // A separate file from the 1x2 widget's, so the item_A keys of the two widget sizes live
        // apart; widget 7 here uses item_A_7, item_B_7 and item_C_7.
        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // Values are logged before removal, and a slot that was never saved shows as -1.
        AppLog.instance.log(TAG, "Deleted AppWidget data: item_A_" + appWidgetId + " = " +
            prefs.getInt("item_A_" + appWidgetId, -1));
        AppLog.instance.log(TAG, "Deleted AppWidget data: item_B_" + appWidgetId + " = " +
            prefs.getInt("item_B_" + appWidgetId, -1));
        AppLog.instance.log(TAG, "Deleted AppWidget data: item_C_" + appWidgetId + " = " +
            prefs.getInt("item_C_" + appWidgetId, -1));

        // All three keys go into one editor, so the single commit removes them together; removing
        // an absent key has no effect.
        prefsEditor.remove("item_A_" + appWidgetId);
        prefsEditor.remove("item_B_" + appWidgetId);
        prefsEditor.remove("item_C_" + appWidgetId);

        prefsEditor.commit();
    }

    static void saveSelections(Context context, int appWidgetId, int shortcutKey1, int shortcutKey2, int shortcutKey3) {

        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("item_A_" + appWidgetId, shortcutKey1);
        prefsEditor.putInt("item_B_" + appWidgetId, shortcutKey2);
        prefsEditor.putInt("item_C_" + appWidgetId, shortcutKey3);

        // commit is synchronous, so the updateWidget call in applySettings reads the three new
        // values back from this file.
        prefsEditor.commit();
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_A_" + appWidgetId + " = " + shortcutKey1);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_B_" + appWidgetId + " = " + shortcutKey2);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_C_" + appWidgetId + " = " + shortcutKey3);
    }

    static int loadFirstSelection(Context context, int appWidgetId) {

        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget data: item_A_" + appWidgetId + " = " + prefs.getInt("item_A_" + appWidgetId, -1));
        // Each loader falls back to -1 for a slot with no saved value, and the widget skips that
        // slot unless hasItem accepts -1.
        return prefs.getInt("item_A_" + appWidgetId, -1);
    }

    static int loadSecondSelection(Context context, int appWidgetId) {

        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget data: item_B_" + appWidgetId + " = " + prefs.getInt("item_B_" + appWidgetId, -1));
        return prefs.getInt("item_B_" + appWidgetId, -1);
    }

    static int loadThirdSelection(Context context, int appWidgetId) {

        SharedPreferences prefs =
            context.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget data: item_C_" + appWidgetId + " = " + prefs.getInt("item_C_" + appWidgetId, -1));
        return prefs.getInt("item_C_" + appWidgetId, -1);
    }

    @Override
    protected void applySettings() {
        // These are spinner positions, not item ids; getVisibleId below converts each one.
        int index1 = spinner1.getSelectedItemPosition();
        // finish() does not stop this method, so with a -1 position the code below still runs.
        if (index1 == -1) {
            finish();                   // this should never happen
        }
        // The three checks are independent, so finish() may be called more than once before the
        // method ends.
        int index2 = spinner2.getSelectedItemPosition();
        if (index2 == -1) {
            finish();                   // this should never happen
        }
        int index3 = spinner3.getSelectedItemPosition();
        if (index3 == -1) {
            finish();                   // this should never happen
        }

        AppLog.instance.log(TAG, "User selected indexes = " + index1 + " " + index2 + " " + index3);

        // Items are stored in spinner order. spinner1 maps to item_A and the second shortcut
        // button, spinner2 to item_B and the third, and spinner3 to item_C and the fourth.
        saveSelections(this, appWidgetId, RallenexApplication.configStore.getVisibleId(index1),
                RallenexApplication.configStore.getVisibleId(index2), RallenexApplication.configStore.getVisibleId(index3));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redrawing here is needed because the host does not call onUpdate for a widget placed
        // through a configuration activity.
        RallenexAppWidget1x4.updateWidget(this, appWidgetManager, appWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        setContentView(R.layout.appwidgetconfiguration4);

        // Cancelled by default, so leaving without pressing apply makes the host discard the new
        // widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // The view ids shortcut1 to shortcut3 come from the appwidgetconfiguration4 layout set
        // above, so setContentView must run first.
        spinner1 = (Spinner)findViewById(R.id.shortcut1);
        spinner1.setAdapter(adapter);
        spinner2 = (Spinner)findViewById(R.id.shortcut2);
        spinner2.setAdapter(adapter);
        spinner3 = (Spinner)findViewById(R.id.shortcut3);
        spinner3.setAdapter(adapter);
        Button applyButton = (Button)findViewById(R.id.applyappwidget);
        applyButton.setOnClickListener(applyListener);

        super.onCreate(icicle);
    }

}
