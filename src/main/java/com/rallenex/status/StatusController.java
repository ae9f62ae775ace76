/*
 * Sends commands to the command socket service and manages a binding to the status socket service
 * for observers. Commands are built by parsing a "*name:value#" parameter string with
 * CommandProcessor.parseParameters and joining the pairs behind a "CMD,<user>," prefix. They are
 * then sent either as the "STATE" extra through startService, or through
 * CommandProcessor.processCommand and a bound MessageServiceConnection that can carry a reply
 * Message. The listeners map is shared with ControllerReleaseHandler, which releases the status
 * binding 20 seconds after the last listener leaves.
 */
package com.rallenex.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;

import com.rallenex.AppLog;
import com.rallenex.command.EmptyProvider;
import com.rallenex.RallenexApplication;
import com.rallenex.contacts.ContactManager;
import com.rallenex.observer.Observer;
import com.rallenex.socket.RallenexCommandSocketService;
import com.rallenex.socket.RallenexStatusSocketService;
import com.rallenex.util.CommandProcessor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;

public class StatusController {
    @SuppressLint("SimpleDateFormat")
	private final static SimpleDateFormat TIME_FORMAT = 
        new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss");

	public static StatusController INSTANCE = new StatusController();
    final static String TAG = StatusController.class.getSimpleName();
    /**
     * Non-null from the bind in addStatusListener until ControllerReleaseHandler unbinds it.
     */
    StatusServiceConnection statusConnection;
	private Handler commandResultHandler = new CallResultHandler(this);
	/**
	 * Maps each observer to its FilteredStatusListener wrapper; it is also the lock for all
	 * listener and binding changes.
	 */
	HashMap listeners = new HashMap();

	private Handler killTimerHandler = new ControllerReleaseHandler(this);

	private StatusController(){}

	/**
	 * Joins the pairs as name=value with '&'. Example: [["a","1"],["b","2"]] with CTUSERNAME "u"
	 * gives "CMD,u,a=1&b=2".
	 */
	private String buildCommand(String[][] params)
	{
		StringBuffer paramString = new StringBuffer();
		for (int i = 0; i < params.length; ++i)
		{
			BasicNameValuePair p = new BasicNameValuePair(params[i][0],params[i][1]);
			paramString.append(p.toString());
			if (i < params.length - 1)
			{
				paramString.append("&");
			}
			AppLog.instance.log(TAG, p.toString());
		}
		        
		String commandString = "CMD,"+RallenexApplication.settings.getParameter("CTUSERNAME")+","+ paramString.toString();
		return commandString;
	}
	
	private void dispatchCommand(Context context, String command, Message msg)
	{
		command = CommandProcessor.processCommand(command, EmptyProvider.instance, 
				RallenexApplication.dataStore, RallenexApplication.settings, 
				AppLog.instance);
		MessageServiceConnection conn = new MessageServiceConnection(this, context, command, msg);
		// On a failed bind, a non-null reply gets arg1 -1 so the caller learns of the failure,
		// while a null reply drops the command silently.
		if (!context.bindService(new Intent(context, RallenexCommandSocketService.class), conn, Context.BIND_AUTO_CREATE))
		{
			if (msg != null)
			{
				AppLog.instance.log(TAG,"Failed to bind Service!");
				msg.arg1 = -1;
				msg.sendToTarget();
			} 
		}
	}
	
	public void reconnectStatusService() {
    	// Does nothing while the status service is not bound, and a RemoteException is only
    	// printed.
    	if (statusConnection != null && statusConnection.service != null)
    	{
    		try {
				statusConnection.service.updateStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
	}

	public void sendUserStatus(Context context) {
		// Uses its own "USERSTATUS,user,password," prefix followed by the status XML, bypassing
		// buildCommand and CommandProcessor.
		String cmdText = String.format("USERSTATUS,%s,%s,", 
				RallenexApplication.settings.getParameter("CTUSERNAME"), 
				RallenexApplication.settings.getParameter("CTPASSWORD"));
		RallenexStatusResponse response = PresenceManager.buildStatusResponse(context);
		String params = response.toXml();
		cmdText += params;
		if (cmdText != null)
		{
			final Intent intent = 
				new Intent(context, RallenexCommandSocketService.class);
			intent.putExtra("STATE", cmdText);
			context.startService(intent);
		}
	}
	
	public void sendLocation(Context context, double latitude, double longitude, long timestamp)
	{
		String lat = RallenexApplication.settings.getParameter("GPSLAT");
		String lon = RallenexApplication.settings.getParameter("GPSLONG");
		
		String params = RallenexApplication.settings.getParameter("CTLOCATION");
		
		// Appends latitude, longitude and a postvar1 timestamp as "*name:value#" segments to the
		// CTLOCATION text. The names of the first two come from the GPSLAT and GPSLONG settings.
		params = params + "*" + lat +":"+String.valueOf(latitude) + "#";		
		params = params + "*" + lon + ":" + String.valueOf(longitude) + "#";
		
		Calendar cal = Calendar.getInstance();
		// The shared formatter is set to UTC before each format call, so the timestamp does not
		// depend on the device zone.
		TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(timestamp);
		
		params = params + "*" + "postvar1:" + TIME_FORMAT.format(cal.getTime()) + "#";
		
		final String[][] paramHash = CommandProcessor.parseParameters(params);
		if (paramHash == null)
		{
			AppLog.instance.appendLog(TAG, "Failed to decode params="+params);
			return;
		}
		
		final String cmdText = buildCommand(paramHash);
		
		if (cmdText != null)
		{
			// No reply message is passed, so a failed send goes unreported.
			dispatchCommand(context, cmdText, null);
		}
	}
	
	public void postCommand(Context context, Message handler, String post) {
		final String[][] params = CommandProcessor.parseParameters(post);
		if (params == null)
		{
			AppLog.instance.appendLog(TAG, "Failed to decode params="+post);
			// A parse failure is reported through the reply at once, with arg1 -1.
			handler.arg1 = -1;
			handler.sendToTarget();
			return;
		}
		
		
		final String cmdText = buildCommand(params);
		
		if (cmdText != null)
		{
			dispatchCommand(context, cmdText, handler);
		}
		else
		{
			AppLog.instance.appendLog(TAG, "post string was null");
			handler.arg1 = -1;
			handler.sendToTarget();
		}
	}
	
	void removeStatusListener(Context context, Observer listener) {
    	synchronized(listeners)
    	{
    		FilteredStatusListener filter = (FilteredStatusListener) listeners.remove(listener);
    		// Release is delayed by 20 seconds rather than done here, so a listener re-added
    		// within that time keeps the same binding.
    		if (listeners.size() == 0 && statusConnection != null)
            {
                AppLog.instance.log(TAG, "removeStatusLister starting Kill Timer");
                // Start the timeout for the listener without blocking any other listener from being
                // registered or removed.
                Message message = killTimerHandler.obtainMessage();
                killTimerHandler.sendMessageDelayed(message, 1000 * 20);
            }
            // Both this method and addStatusListener lock listeners first and StatusCache.instance
            // second, and that order must stay the same in both.
            synchronized(StatusCache.instance)
            {
                StatusCache.instance.removeObserver(filter);
            }
    		AppLog.instance.log(TAG,"removeStatusListener "+listener.getClass().getSimpleName()+ " " + listeners.size() + " " + (filter != null));
    	}
	}
	
	void addStatusListener(Context context, Observer listener, String uidFilter) {
		final FilteredStatusListener listenerWrapper = new FilteredStatusListener(this, 
				listener, 
				uidFilter);
    	synchronized(listeners)
    	{
    		// An observer that is already registered is ignored, and the new wrapper is discarded.
    		if (!listeners.containsKey(listener))
    		{
    			listeners.put(listener, listenerWrapper);
                synchronized(StatusCache.instance)
                {
                    // The new wrapper is immediately given the responses already cached.
                    StatusCache.instance.addObserverAndNotify(listenerWrapper, StatusCache.instance.getResponses());
                }
    			
    	        // Only the first listener after a release binds the status service.
    	        if (statusConnection == null)
    	        {
    				statusConnection = new StatusServiceConnection(this);
    				Intent i = new Intent(context, RallenexStatusSocketService.class);
    				RallenexApplication.instance.bindService(i, statusConnection, Context.BIND_AUTO_CREATE);        	
    	        }
    			AppLog.instance.log(TAG,"addStatusListener "+listener.getClass().getSimpleName()+ " " + listeners.size());	
    		}
    	}

	}
	
	public void sendCommand(Context context, String cmd) {
		// Sent without a reply, and without CommandProcessor.processCommand, by the same
		// startService route as sendUserStatus.
		String[][] params = CommandProcessor.parseParameters(cmd);
		if (params == null)
		{
			AppLog.instance.appendLog(TAG, "Failed to decode params="+cmd);
			return;
		}
		
		final String cmdText = buildCommand(params);
		
		if (cmdText != null)
		{
			final Intent intent = 
				new Intent(context, RallenexCommandSocketService.class);
			intent.putExtra("STATE", cmdText);
			context.startService(intent);
		}
	}

	public void sendCallStatus(Context context, String extension, int state, boolean callback)
	{
		
		String params = RallenexApplication.settings.getParameter("CTDIALTEXT");
		
		String subtype = "";
		
		// States 1, 2 and 3 pick the hang-up, dialing or ringing subtype; any other state leaves
		// the subtype empty.
		switch (state)
		{
		case 1:
			subtype = RallenexApplication.settings.getParameter("CTHANGUP");
			break;
		case 2:
			subtype = RallenexApplication.settings.getParameter("CTDIALING");
			break;
		case 3:
			subtype = RallenexApplication.settings.getParameter("CTRINGING");
			break;
		}

		if (extension == null)
		{
			extension = "";
		}
		
		extension = PhoneNumberUtils.stripSeparators(extension);
		String contactName = ContactManager.getInstance().findContactName(context.getContentResolver(), extension);
		// Example: subtype "S", CTDIALTEXT "D", number "555-1234" stripped to "5551234" and
		// contact name "N" give "S*D:N/5551234#"; with no contact found it is "S*D:5551234#".
		params = subtype+"*"+params+":";
		
		if (contactName != null)
		{
			params += contactName + "/";
		}
		params += extension.trim() + "#";
		
		final String[][] paramHash = CommandProcessor.parseParameters(params);
		if (paramHash == null)
		{
			AppLog.instance.appendLog(TAG, "Failed to decode params="+params);
			return;
		}
		
		final String cmdText = buildCommand(paramHash);
		
	    Message msg = null;
		if (cmdText != null)
		{
			if (callback)
			{
				// The reply carries the number and state so that CallResultHandler can register
				// them as pending if the send fails.
				msg = commandResultHandler.obtainMessage();
				msg.getData().putString("number", extension);
	            msg.arg2 = state;
			}
			dispatchCommand(context, cmdText, msg);
		}
	}

    public void sendIpCallData(final Context context, final String number,
            final String contactName, final Message reply) {

        final String ipCallData = RallenexApplication.settings
                .getParameter("IPCALLTHRDATA");
        // The number is appended as a postvar3 segment but has no closing "#".
        final String command = ipCallData
                + "*" + "postvar3:" + number;

        final String[][] parms = CommandProcessor.parseParameters(command);
        if (parms == null) {
            AppLog.instance.appendLog(TAG, "Failed to decode params=" + ipCallData);
            reply.arg1 = -1;
            reply.sendToTarget();
            return;
        }

        // Puts the raw number back in case parsing altered it.
        for (String[] nvp : parms) {
            if (nvp[0].equals("postvar3")) {
                nvp[1] = number;
            }
        }

        final String cmdText = buildCommand(parms);

        if (cmdText != null) {
            dispatchCommand(context, cmdText, reply);
        }
    }
	
}
