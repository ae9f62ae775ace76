/*
 * Shared base for widget configuration activities. It holds the widget id, one ItemSpinnerAdapter
 * for all spinners and the apply listener that calls the subclass's applySettings.
 */
package com.rallenex.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.SpinnerAdapter;

public abstract class WidgetConfigActivityBase extends Activity {

    /**
     * Built during field initialisation with this activity, whose layout inflater is used only
     * later, when spinner rows are drawn.
     */
    protected final SpinnerAdapter adapter = new ItemSpinnerAdapter(
            this);

    protected final View.OnClickListener applyListener = new ApplyClickListener(
            this);

    // contains AppWidget id
    protected int appWidgetId;

    /**
     * Called by ApplyClickListener when the apply button is tapped.
     */
    protected abstract void applySettings();
}
