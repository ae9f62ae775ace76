/*
 * Configuration screen for the 2x4 widget. onCreate reads the widget id from the launching intent
 * and binds seven spinners to the shared ItemSpinnerAdapter. It hooks the apply button to
 * applySettings through the base class listener. applySettings turns each spinner position into an
 * item index and saves the seven indexes under per-widget keys. It then redraws the widget at once
 * and returns RESULT_OK with the widget id. The static load methods read the same keys back for
 * RallenexAppWidget2x4.updateWidget.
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
import com.rallenex.MenuManager;
import com.rallenex.RallenexApplication;
import com.rallenex.R;

/**
 * Configuration activity enables to set shortcuts and automatic running service
 * on widget clicking.
 */
public class RallenexAppWidget2x4Activity extends WidgetConfigActivityBase {

    static final String TAG = RallenexAppWidget2x4Activity.class.getSimpleName();

    // view elements
    private Spinner spinner1, spinner2, spinner3, spinner4, spinner5, spinner6,
            spinner7;

    // get shortcut for item2 button in AppWidget
    static int loadItemA(final Context context, final int appWidgetId) {
        // Reads key "item_A_" + widget id; -1 comes back when nothing is stored, for example
        // before configuration or after onDeleted removed the entry. The log and the return each
        // call getInt separately.
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget A data: item_A_" + appWidgetId + " = "
                + prefs.getInt("item_A_" + appWidgetId, -1));
        return prefs.getInt("item_A_" + appWidgetId, -1);
    }

    // saves shortcuts to preferences logging new data
    static void saveItems(final Context context, final int appWidgetId,
            final int itemA, final int itemB, final int itemC, final int itemD,
            final int itemE, final int itemF, final int itemG) {
        // All seven keys are put on one editor and written by a single commit, so the widget's
        // slots are stored together. The values must already be item indexes, not spinner
        // positions.
        final SharedPreferences.Editor prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE).edit();
        prefs.putInt("item_A_" + appWidgetId, itemA);
        prefs.putInt("item_B_" + appWidgetId, itemB);
        prefs.putInt("item_C_" + appWidgetId, itemC);
        prefs.putInt("item_D_" + appWidgetId, itemD);
        prefs.putInt("item_E_" + appWidgetId, itemE);
        prefs.putInt("item_F_" + appWidgetId, itemF);
        prefs.putInt("item_G_" + appWidgetId, itemG);
        prefs.commit();
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_A_"
                + appWidgetId + " = " + itemA);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_B_"
                + appWidgetId + " = " + itemB);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_C_"
                + appWidgetId + " = " + itemC);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_D_"
                + appWidgetId + " = " + itemD);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_E_"
                + appWidgetId + " = " + itemE);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_F_"
                + appWidgetId + " = " + itemF);
        AppLog.instance.log(TAG, "Saved new AppWidget data: item_G_"
                + appWidgetId + " = " + itemG);
    }

    // get shortcut for item3 button in AppWidget
    static int loadItemB(final Context context, final int appWidgetId) {
        // Same pattern as loadItemA with key "item_B_" + widget id; the result feeds button item3.
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget B data: item_B_" + appWidgetId + " = "
                + prefs.getInt("item_B_" + appWidgetId, -1));
        return prefs.getInt("item_B_" + appWidgetId, -1);
    }

    // get shortcut for item4 button in AppWidget
    static int loadItemC(final Context context, final int appWidgetId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget C data: item_C_" + appWidgetId + " = "
                + prefs.getInt("item_C_" + appWidgetId, -1));
        return prefs.getInt("item_C_" + appWidgetId, -1);
    }

    // get shortcut for item5 button in AppWidget
    static int loadItemD(final Context context, final int appWidgetId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget D data: item_D_" + appWidgetId + " = "
                + prefs.getInt("item_D_" + appWidgetId, -1));
        return prefs.getInt("item_D_" + appWidgetId, -1);
    }

    // get shortcut for item6 button in AppWidget
    static int loadItemE(final Context context, final int appWidgetId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget E data: item_E_" + appWidgetId + " = "
                + prefs.getInt("item_E_" + appWidgetId, -1));
        return prefs.getInt("item_E_" + appWidgetId, -1);
    }

    // get shortcut for item7 button in AppWidget
    static int loadItemF(final Context context, final int appWidgetId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget F data: item_F_" + appWidgetId + " = "
                + prefs.getInt("item_F_" + appWidgetId, -1));
        return prefs.getInt("item_F_" + appWidgetId, -1);
    }

    // get shortcut for item8 button in AppWidget
    static int loadItemG(final Context context, final int appWidgetId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.rallenex.appwidget.AppWidgetProvider4", Context.MODE_PRIVATE);
        AppLog.instance.log(TAG, "Get AppWidget G data: item_G_" + appWidgetId + " = "
                + prefs.getInt("item_G_" + appWidgetId, -1));
        return prefs.getInt("item_G_" + appWidgetId, -1);
    }

    /**
     * Runs from the apply button through ApplyClickListener.
     */
    @Override
    protected void applySettings() {
        // Spinner positions are stored as the items ItemSpinnerAdapter shows for them
        // (configStore.getVisibleId).
        final int itemIndex2 = spinner1.getSelectedItemPosition();
        // A position of -1 means the spinner has no selection; the value still flows into
        // getVisibleId below.
        if (itemIndex2 == -1) {
            // finish() only schedules closing, so execution goes on below.
            finish();
        }
        final int itemIndex3 = spinner2.getSelectedItemPosition();
        if (itemIndex3 == -1) {
            finish();
        }
        final int itemIndex4 = spinner3.getSelectedItemPosition();
        if (itemIndex4 == -1) {
            finish();
        }
        final int itemIndex5 = spinner4.getSelectedItemPosition();
        if (itemIndex5 == -1) {
            finish();
        }
        final int itemIndex6 = spinner5.getSelectedItemPosition();
        if (itemIndex6 == -1) {
            finish();
        }
        final int itemIndex7 = spinner6.getSelectedItemPosition();
        if (itemIndex7 == -1) {
            finish();
        }
        final int itemIndex8 = spinner7.getSelectedItemPosition();
        if (itemIndex8 == -1) {
            finish();
        }
        AppLog.instance.log(TAG, "User selected indexes = " + itemIndex2 + " "
                + itemIndex3 + " " + itemIndex4);
        final MenuManager menu = RallenexApplication.configStore;
        // Each spinner position is mapped through getVisibleId before saving, so updateWidget and
        // the service receive item indexes. Example: if getVisibleId(2) were 5, choosing row 2
        // stores 5.
        saveItems(RallenexAppWidget2x4Activity.this, appWidgetId, menu.getVisibleId(itemIndex2),
                menu.getVisibleId(itemIndex3), menu.getVisibleId(itemIndex4), menu.getVisibleId(itemIndex5),
                menu.getVisibleId(itemIndex6), menu.getVisibleId(itemIndex7), menu.getVisibleId(itemIndex8));
        final AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(RallenexAppWidget2x4Activity.this);
        // Drawing here shows the chosen icons on the widget as soon as settings are saved, without
        // waiting for an onUpdate broadcast.
        RallenexAppWidget2x4.updateWidget(RallenexAppWidget2x4Activity.this,
                appWidgetManager, appWidgetId);

        // setting result
        final Intent resultValue = new Intent();
        // The widget host keeps a newly placed widget only when the configuration activity returns
        // RESULT_OK with EXTRA_APPWIDGET_ID; otherwise the RESULT_CANCELED set in onCreate stands.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // set the layout
        setContentView(R.layout.appwidgetconfiguration8);
        // default result is "canceled" in case user exits
        setResult(RESULT_CANCELED);
        // Find the widget id from the intent.
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // The field starts at 0, which equals INVALID_APPWIDGET_ID, so a missing extras bundle
        // also ends in the finish() below.
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The spinner and button setup below still runs before the activity closes.
            finish();
        }
        // All seven spinners share one adapter from the base class, so each lists the same rows in
        // the same order, and a row number maps to the same item in every spinner.
        spinner1 = (Spinner) findViewById(R.id.shortcut1);
        spinner1.setAdapter(adapter);
        spinner2 = (Spinner) findViewById(R.id.shortcut2);
        spinner2.setAdapter(adapter);
        spinner3 = (Spinner) findViewById(R.id.shortcut3);
        spinner3.setAdapter(adapter);
        spinner4 = (Spinner) findViewById(R.id.shortcut4);
        spinner4.setAdapter(adapter);
        spinner5 = (Spinner) findViewById(R.id.shortcut5);
        spinner5.setAdapter(adapter);
        spinner6 = (Spinner) findViewById(R.id.shortcut6);
        spinner6.setAdapter(adapter);
        spinner7 = (Spinner) findViewById(R.id.shortcut7);
        spinner7.setAdapter(adapter);
        ((Button) findViewById(R.id.applyappwidget)).setOnClickListener(applyListener);
        // The base onCreate is called after the views are bound.
        super.onCreate(savedInstanceState);
    }
}
