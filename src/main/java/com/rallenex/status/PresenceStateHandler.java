/*
 * Builds up one presence change over several messages and applies it through PresenceManager when
 * it is confirmed. what=1 stores the presence code, the prepare time and, unless what=3 already
 * ran, the format. what=3 stores a target time, date or extension together with its format. what=2
 * confirms: it checks the menu state and a minimum delay given in arg1, then calls applyTimedState
 * or applyExtensionState. The fields carry this state between messages on the handler's thread.
 */
package com.rallenex.status;

import android.os.Handler;
import android.os.Message;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;

import java.text.DateFormat;
import java.util.Calendar;

public class PresenceStateHandler extends Handler {
	private static final String TAG = PresenceStateHandler.class.getSimpleName();


	private int presenceCode;
	/**
	 * Set by what=3 and cleared only after a successful confirm; while it is set, what=1 keeps the
	 * format chosen by what=3.
	 */
	private boolean hasPrepared;
	private String extension;
	private long prepareTime;
	private long timeValue;
	private int format;
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			presenceCode = msg.arg1;
			if (!hasPrepared)
			{
				format = msg.arg2;
			}
			prepareTime = System.currentTimeMillis();
			AppLog.instance.log(TAG,"Presence State Prepare: "+format+" "+(((presenceCode == 0) ? "In Office" : "Out of Office "+presenceCode)));
			break;
		case 2:
			{
				final long timeNow = System.currentTimeMillis();
				// A negative arg1 ignores the confirm. 0 skips both the menu check and the delay
				// check. Example: prepareTime 10000 and arg1 3000 discard a confirm at 12000 and
				// apply one at 13000.
				if (msg.arg1 >= 0) 
					{
						if (msg.arg1 > 0 &&
								RallenexApplication.settings.isMenuActive())
							{
								AppLog.instance.log(TAG,"Presence State Cancel, Menu encountered...");
							}
						else if (msg.arg1 > 0 && timeNow < (prepareTime + msg.arg1))
							{
								AppLog.instance.log(TAG,"Presence State Confirm but too early, discarding "+timeNow+" "+prepareTime);
							}
						else
						{
							AppLog.instance.log(TAG,"Presence State Confirm: "+presenceCode+" = "+timeValue+"/"+extension+" "+format);
							// Format 0 applies plain presence with no time; 1 and 2 need a
							// prepared time, and 2 marks it as a date; 3 needs a prepared
							// extension.
							switch (format)
							{
							case 0:
								PresenceManager.applyTimedState(RallenexApplication.instance, presenceCode, format, 0, false);
								break;
							case 1:
								if (timeValue != 0)
								{
									PresenceManager.applyTimedState(RallenexApplication.instance, presenceCode, format, timeValue, false);
								}
								else
								{
									AppLog.instance.log(TAG,"ERROR Time: "+timeValue);
									// These early returns leave hasPrepared and the fields
									// unchanged, and they also skip super.handleMessage.
									return;
								}
								break;
							case 2:
							    if (timeValue != 0)
								{
									PresenceManager.applyTimedState(RallenexApplication.instance, presenceCode, format, timeValue, true);
								}
								else
								{
									AppLog.instance.log(TAG,"ERROR Time: "+timeValue);
									return;
								}
								break;
							case 3:
								if (extension != null)
								{
									AppLog.instance.log(TAG,"To Extension: "+extension);
									PresenceManager.applyExtensionState(RallenexApplication.instance, presenceCode, format, extension);
								}
								else
								{
									AppLog.instance.log(TAG,"ERROR Extension: "+extension);
									return;
								}
								break;
							default:
								AppLog.instance.log(TAG,"Invalid setup: "+timeValue+" ");
								return;
							}
							
							hasPrepared = false;
						}
					}
			}
			break;
		case 3:
			{
				switch (msg.arg2)
				{
				// arg1 is a number of minutes from now for both time and date. Example: arg1 90 at
				// 10:00 gives 11:30, and a date two days ahead needs 2880.
				case 1:
					{
							Calendar cal = Calendar.getInstance();
							DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
							
							AppLog.instance.log(TAG,"Now: "+df.format(cal.getTime()));
							
							cal.add(Calendar.MINUTE, msg.arg1);
							AppLog.instance.log(TAG,"To time: "+timeValue+" = "+df.format(cal.getTime()));
						
							timeValue = cal.getTimeInMillis();
					}
					break;
				case 2:
					{
						Calendar cal = Calendar.getInstance();
						DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
						
						AppLog.instance.log(TAG,"Now: "+df.format(cal.getTime())+" "+msg.arg1);
						
						cal.add(Calendar.MINUTE, msg.arg1);
						AppLog.instance.log(TAG,"To date: "+msg.arg1+" = "+df.format(cal.getTime()));
					
						timeValue = cal.getTimeInMillis();
					}
					break;
				case 3:
					AppLog.instance.log(TAG,"To number: "+msg.obj);
					extension = (String) msg.obj;
					break;
				}
				
				// Any arg2 is stored here, even one with no case above; the later confirm then
				// reaches the default branch and applies nothing.
				format = msg.arg2;
				hasPrepared = true;
				
				AppLog.instance.log(TAG,"Presence State Prepare Time/Ext: "+" = "+timeValue+"/"+extension+" format="+format);
			}
			break;
		}
		
		super.handleMessage(msg);
	}


}
