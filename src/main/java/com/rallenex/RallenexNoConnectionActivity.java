/*
 * Screen shown when there is no data connection. It holds the parameters of a pending command so
 * they can be retried. onResume takes "NAMES", "VALUES" and the "MENU" id from the intent and
 * exposes the two arrays through ParamsProvider. It gives the id to the retry listener on OK, and
 * the cancel button gets a close listener.
 */
package com.rallenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

public class RallenexNoConnectionActivity extends SherlockActivity implements ParamsProvider {
	
	private static final String TAG = RallenexNoConnectionActivity.class.getSimpleName();

	
	private String[] names;
	private String[] values;

	
	   @Override
	    public String[] getNames() {
	        return names;
	    }

	    @Override
	    public String[] getValues() {
	        return values;
	    }

	private Button okButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		} 

		super.onCreate(savedInstanceState);
		if(! requestWindowFeature(Window.FEATURE_PROGRESS) ){
			
			AppLog.instance.log(TAG, "Unable to get Window Feature");
		}

		setContentView(R.layout.activity_nodataconn);
		
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);



	}
	
	@Override
	protected void  onResume() {
		Intent intent = getIntent();
		
		names = intent.getStringArrayExtra("NAMES");
		values = intent.getStringArrayExtra("VALUES");
		
		int activityId = intent.getIntExtra("MENU", -1);
		
		// finish() only schedules closing. The listeners below are still set, even with the -1 id
		// or null arrays, which getNames and getValues then return.
		if ((names == null) || (values == null) ||(activityId == -1)) {
			finish();
		}
		
		okButton.setOnClickListener(new  NoConnectionRetryListener(this, activityId));
		cancelButton.setOnClickListener(new NoConnectionCloseListener(this));

		super.onResume();
	}
	
	

}
