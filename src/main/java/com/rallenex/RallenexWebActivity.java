/*
 * Screen that shows the web layout. It requests the window progress feature on creation and only
 * logs when the window refuses it.
 */
package com.rallenex;

import android.os.Bundle;
import android.view.Window;

/**
 * Activity that shows the web layout.
 */
public class RallenexWebActivity extends RallenexBaseActivity {

    private static final String TAG = RallenexWebActivity.class.getSimpleName();

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView. This call returns false when
        // the feature cannot be granted.
        if (!requestWindowFeature(Window.FEATURE_PROGRESS)) {
            AppLog.instance.log(TAG, "Unable to get Window Feature");
        }

        setContentView(R.layout.activity_web);
    }
}
