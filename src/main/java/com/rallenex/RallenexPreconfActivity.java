/*
 * Fragment activity that applies the theme, requests the progress window feature before any
 * content is set, and inflates the activity_preconf layout.
 */
package com.rallenex;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RallenexPreconfActivity extends SherlockFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		
		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		} 
 
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_PROGRESS);
	    setContentView(R.layout.activity_preconf);

	}
}
