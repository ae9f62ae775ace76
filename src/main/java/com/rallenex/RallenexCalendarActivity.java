package com.rallenex;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Calendar screen. The layout holds RallenexCalendarFragment, which reads the USERID and FILTER
 * extras itself.
 */
public class RallenexCalendarActivity extends SherlockFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme must be chosen before super.onCreate and setContentView to take effect.
		if (!RallenexApplication.settings.isDefaultTheme()) {
			// Theme_Sherlock is used when isDefaultTheme is false; otherwise the manifest's theme
			// stays.
			setTheme(R.style.Theme_Sherlock);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
	}
}
