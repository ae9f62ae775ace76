/*
 * Fragment activity that applies the theme, requests the progress window feature and inflates the
 * activity_myfunc layout. The feature is requested before setContentView, as Android requires.
 */
package com.rallenex;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RallenexMyFuncActivity extends SherlockFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		} 
	    	
	        super.onCreate(savedInstanceState);
	    
		requestWindowFeature(Window.FEATURE_PROGRESS);
	
		setContentView(R.layout.activity_myfunc);
		
	}
    
}
