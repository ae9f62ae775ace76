package com.rallenex;

import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.rallenex.net.connection.ConnectionState;
import com.rallenex.status.StatusCache;

public class RallenexStatusColleagueActivity extends RallenexConnectionStateActivity {
	 
		static final String TAG = RallenexStatusColleagueActivity.class.getSimpleName();

		private ColleagueProgressHandler handler = new ColleagueProgressHandler(this);
	 
		
		@Override
		protected void postStateMessage(ConnectionState state) {
			super.postStateMessage(state);
			
			
			// Colleague status is only refreshed (message 3) once the connection is up and the app
			// is activated.
			if (state.equals(ConnectionState.CONNECTED ) && RallenexApplication.settings.isSipEnabled()) {
			      Message msg = handler.obtainMessage();
			      msg.what = 3;
			      msg.obj = state;
			      msg.sendToTarget();
			}	
		}
 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			if(!  requestWindowFeature(Window.FEATURE_PROGRESS) ){
			
				AppLog.instance.log(TAG, "Unable to get Window Feature");
			}
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_statuscolleaguepicker);
		}
		
		
		@Override
		protected void onStart() {
			// While activated and the status cache holds no colleague yet (getResponses always
			// holds the own entry), a delayed message 2 is posted and monitoring starts. The
			// 10000 ms value works as a timeout.
			if (RallenexApplication.settings.isSipEnabled() && StatusCache.instance.getResponses().size() <= 1) {
			   Message msg = handler.obtainMessage(2);
			     
			   handler.sendMessageDelayed(msg, 10000);
			   handler.startMonitoring();
			}
		     super.onStart();	
		}
		
		@Override
		protected void onStop() {
	 
			super.onStop();
		}

}
