/*
 * Turns each message whose obj is a ConnectionState into action bar updates. The icon is switched
 * only when the state differs from the last one kept in the state field, and the subtitle is
 * refreshed from the CTVIEWGROUP setting on every message. The field starts null, so the first
 * non-null state always counts as a change.
 */
package com.rallenex;

import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rallenex.net.connection.ConnectionState;

public class ActionBarStateHandler extends Handler {
	
	private static final String TAG = ActionBarStateHandler.class.getSimpleName();

    private SherlockFragmentActivity activity;
    private ConnectionState state;
    
    public ActionBarStateHandler(SherlockFragmentActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
    	
    	ActionBar actionBar = activity.getSupportActionBar();
    	
		ConnectionState newState = (ConnectionState)msg.obj;
		if (!newState.equals(state)) {
			
			// The log shows the previous state, because the field is only overwritten after the
			// switch.
			AppLog.instance.log(TAG, "ActionBar: " + actionBar.getTitle() + " " + state);
			
			switch (newState) {
			case CONNECTING:
				actionBar.setIcon(R.drawable.off24);
				break;
			case CONNECTED:
				actionBar.setIcon(R.drawable.on24);
	    			break;
			case DISCONNECTED:
				actionBar.setIcon(R.drawable.off24);
				break;
			default:
				break;
			}
		}
		
		state = newState;
		
		// This runs even when the state is unchanged, so a new CTVIEWGROUP value shows on the next
		// message of any kind.
		actionBar.setSubtitle(RallenexApplication.settings.getParameter("CTVIEWGROUP"));
    }
}
