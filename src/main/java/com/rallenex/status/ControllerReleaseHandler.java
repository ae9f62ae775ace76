/*
 * Runs the delayed release of StatusController's status-service binding: removeStatusListener
 * posts here 20 seconds after the last listener leaves, and the binding is dropped only if the map
 * is still empty then.
 */
package com.rallenex.status;

import android.os.Handler;
import android.os.Message;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;

import java.lang.ref.WeakReference;

class ControllerReleaseHandler extends Handler {
	/**
	 * Held weakly, so a cleared referent turns the delayed message into a no-op.
	 */
	private WeakReference controllerRef;
	
    /**
     * Constructor.
     * 
	 * @param controller
	 * 		The <code>StatusController</code> that this handler releases.
	 */
	public ControllerReleaseHandler(StatusController controller)
	{
		controllerRef = new WeakReference(controller);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		StatusController controller = (StatusController) controllerRef.get();
		if (controller != null) {
        	// Unbind only if no listener was added in the meantime.
    		synchronized(controller.listeners)
    		{
	            if (controller.listeners.size() == 0 && 
	                    controller.statusConnection != null &&
	                    controller.statusConnection.service != null)
	            {
	                AppLog.instance.log(StatusController.TAG, "UnBind on Status Connection");
	                RallenexApplication.instance.unbindService(controller.statusConnection);
	                // Nulling the field makes the next addStatusListener create and bind a new
	                // connection.
	                controller.statusConnection = null;
	            }
    		}
		}
	}
}
