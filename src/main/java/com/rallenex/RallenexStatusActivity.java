/*
 * Status screen built on the connection-state activity. The progress feature is requested before
 * super.onCreate and the layout is set after it. Each onStart reads the "edit" extra. When it is
 * true, touches go to a GestureDetector with a SwipeNavigationListener. Otherwise onTouchEvent
 * returns false and leaves the touch unhandled.
 */
package com.rallenex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

public class RallenexStatusActivity extends RallenexConnectionStateActivity {
 
	private static final String TAG = RallenexStatusActivity.class.getSimpleName();
	private GestureDetector gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if(! requestWindowFeature(Window.FEATURE_PROGRESS) ){
			
			AppLog.instance.log(TAG, "Unable to get Window Feature");
		}
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.status);
	}
	
	
	@Override
	protected void onStart() {
		Intent intent = getIntent();
		super.onStart();
		if (!intent.getBooleanExtra("edit", false)) {
			// Cleared rather than kept, so a later start without the flag does not reuse a
			// detector from an earlier one.
			gestureDetector = null;
		} else {
		      gestureDetector = new GestureDetector(this, new SwipeNavigationListener(this, null), new Handler());
		}
	}
	
	@Override
	protected void onStop() {
	 
		super.onStop();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
		        return gestureDetector.onTouchEvent(event);
		}
		return false;
    }
    


}
