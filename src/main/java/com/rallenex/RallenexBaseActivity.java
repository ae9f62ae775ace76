/*
 * Base for the app's activities. It applies the Sherlock theme before the view hierarchy exists
 * when the settings ask for a non-default theme. It also attaches the shared shake detector to the
 * accelerometer only while the activity is in the foreground. onResume registers the detector when
 * any shake orientation is enabled and records that in listening. onPause unregisters only when
 * that flag is set, so the two calls stay paired.
 */
package com.rallenex;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rallenex.shake.ShakeDetector;

/**
 * Supports re-theming the activity at start time and listens for shakes while resumed
 */
public class RallenexBaseActivity extends SherlockFragmentActivity {

    /**
     * Fetched in onCreate, which onResume and onPause rely on having run first.
     */
    private SensorManager sensorManager;

    private boolean listening = false;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and before any content view, or the theme
        // does not reach this activity's views.
        if (!RallenexApplication.settings.isDefaultTheme()) {
            setTheme(R.style.Theme_Sherlock);
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (listening) {
            sensorManager.unregisterListener(ShakeDetector.getInstance(this));
            listening = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so a resume with shaking disabled leaves nothing for onPause to
        // unregister.
        listening = false;
        if (ShakeDetector.isAnyOrientationEnabled()) {
            listening = true;
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(ShakeDetector.getInstance(this), accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

}
