/*
 * Base activity subclass that requests the progress window feature and inflates the remote menu
 * layout.
 */
package com.rallenex;

import android.os.Bundle;
import android.view.Window;

public class RallenexRemoteMenuActivity extends RallenexBaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
		      
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_menu_remote);

		
	}
    
}
