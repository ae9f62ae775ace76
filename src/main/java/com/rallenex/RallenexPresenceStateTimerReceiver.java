/*
 * Runs one alarm per presence group and posts a notification when it expires. Each alarm time is
 * stored in the private preferences file "com.rallenex.PresenceStateTimer" under "timer" plus the
 * group number, and 0 means no timer. setTimer stores the time and schedules the broadcast.
 * cancelTimer zeroes the time and cancels the alarm. restoreTimers re-arms the stored times, for
 * example after boot. onReceive notifies and then calls cancelTimer, so a fired timer is not
 * restored again. Every PendingIntent uses the group as its request code, so each group has its
 * own alarm.
 */
package com.rallenex;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.rallenex.status.PresenceManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RallenexPresenceStateTimerReceiver extends BroadcastReceiver {
	
    public static final String TAG = RallenexPresenceStateTimerReceiver.class.getSimpleName();
    
    private NotificationCompat.Builder notificationBuilder;

	public  RallenexPresenceStateTimerReceiver() {
			super();
			// The builder is made once per receiver instance from the application context. Tapping
			// the notification opens RallenexStatusActivity, and the notification is dismissed on
			// tap.
			notificationBuilder = new NotificationCompat.Builder(RallenexApplication.instance);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setOnlyAlertOnce(true);
			Intent intent = new Intent(RallenexApplication.instance, RallenexStatusActivity.class);
			notificationBuilder.setContentIntent(PendingIntent.getActivity(RallenexApplication.instance, 0, intent, PendingIntent.FLAG_ONE_SHOT));	
	}
	

    
    static public void restoreTimers(Context context) {
    	  // Scans every stored key. For "timer3" the prefix is removed and 3 is parsed. A
    	  // non-numeric suffix, or a group the config store rejects, marks the key for removal. A
    	  // stored time of 0 is skipped. A time already in the past is still passed to setTimer,
    	  // and AlarmManager delivers a past RTC alarm right away.
    	  SharedPreferences pref = context.getSharedPreferences("com.rallenex.PresenceStateTimer", 
                Context.MODE_PRIVATE);
    	  List<String> erroneousTags = new ArrayList<String>();
    	  Map<String, ?> tags = pref.getAll();
    	  for (String tag : tags.keySet()) {
    		  if (tag.startsWith("timer")) {
    	          try {
       	              int   group = Integer.parseInt(tag.replace("timer", ""));
       	              if (!RallenexApplication.configStore.isValidGroup(group)) {
       	            	  erroneousTags.add(tag);
    	              } else {
          	          long timer = pref.getLong("timer" + group, 0); 
          	          AppLog.instance.log(TAG, "Boot, reconstructing Presence Alarm Timer... " + timer);
          	          if (timer > 0) {
          	               setTimer(context, timer, group);
          	          }
    	              }
    	          } catch (NumberFormatException e) {
    	        	  erroneousTags.add(tag);
    	          }
    		  }
    	    }
    	  // Bad keys are removed in a single commit after the scan, not while the key set is being
    	  // iterated.
    	  if(erroneousTags.size() > 0) {
    		    SharedPreferences.Editor preferencesEditor = pref.edit();
    		    for (String tag : erroneousTags) {
    		    	preferencesEditor.remove(tag);
    		    }
    		    preferencesEditor.commit();
    	  }
    }
    
    static public void cancelTimer(Context context, int group) {
        SharedPreferences pref = context.getSharedPreferences("com.rallenex.PresenceStateTimer", 
                Context.MODE_PRIVATE);
    	// The old time is read before it is zeroed. It decides whether there is an alarm to cancel
    	// and supplies the text for the log.
    	long timer = pref.getLong("timer" + group, 0);	
    	   

		SharedPreferences.Editor preferencesEditor = pref.edit();
		preferencesEditor.putLong("timer" + group, 0);
		preferencesEditor.commit();

	
    	if (timer > 0) {
    		 Calendar calendar = Calendar.getInstance();
    		 calendar.setTimeInMillis(timer);
    		 String timerText =  DateFormat.getDateTimeInstance(DateFormat.SHORT,
                     DateFormat.SHORT).format(calendar.getTime());
             //
             // Cancel the preset alarm timer
             //
             AlarmManager am = (AlarmManager) context
                     .getSystemService(Context.ALARM_SERVICE);
             // This intent lacks the "timer" extra that setTimer adds. PendingIntent matching
             // ignores extras, so with the same component and request code (group) it still finds
             // the alarm that setTimer scheduled.
             Intent i = new Intent(context,
                     RallenexPresenceStateTimerReceiver.class);
             i.putExtra("group", group);
             PendingIntent pi = PendingIntent.getBroadcast(context,
                     group, i, PendingIntent.FLAG_ONE_SHOT);
             
             AppLog.instance.log(TAG, "Cancel Alarm Timer: " + timerText);
             am.cancel(pi);
    	}
    }
    
	static public void setTimer(Context context, long when,  int group) {
        //
        // Remember this alarm timer
        //
    	SharedPreferences pref = context.getSharedPreferences("com.rallenex.PresenceStateTimer", 
                    Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = pref.edit();
		// Overwrites any earlier time for the group, so only the latest call is restored by
		// restoreTimers.
		preferencesEditor.putLong("timer" + group, when);
		preferencesEditor.commit();
		
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(when);
        String timerText =  DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT).format(calendar.getTime());


        //
        // Schedule the preset timer
        //
		AppLog.instance.log(TAG, "Setting up Inexact Alarm Timer: "+ timerText);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, RallenexPresenceStateTimerReceiver.class);
        // The formatted time travels with the alarm only so onReceive can log it.
        i.putExtra("timer", timerText);
        i.putExtra("group", group);

        PendingIntent pi = PendingIntent.getBroadcast(context, group, i,
                PendingIntent.FLAG_ONE_SHOT);
        // RTC_WAKEUP uses wall-clock time and wakes the device. On newer Android versions set may
        // be delivered later than requested.
        am.set(AlarmManager.RTC_WAKEUP, when, pi);
     
 
    }
	

		 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		AppLog.instance.log(TAG, "Alarm Timer Expired: "+ intent.getStringExtra("timer"));
		
		// A missing extra falls back to group 0.
		int group = intent.getIntExtra("group", 0);
		String groupName = PresenceManager.describePresence(context, group);
		int presence = PresenceManager.getPresence(context, group);
		             
		AppLog.instance.log(TAG, "Alarm Notification: " + groupName);

        
		//
        // Display notification
        //
        NotificationManager nm = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);	       
        // The value from getPresence is used directly as the small icon resource id.
        notificationBuilder.setSmallIcon(presence);
        notificationBuilder.setContentTitle(groupName);
        notificationBuilder.setContentText(context.getText(R.string.strexpired));
        notificationBuilder.setWhen(System.currentTimeMillis() + 100);
       
        
        // The group doubles as the notification id, so a new expiry replaces the earlier
        // notification for the same group.
        nm.notify(group, notificationBuilder.build());
        
      // Zeroes the stored time so restoreTimers will not arm this expired timer again.
      cancelTimer(context, group);
	}
	



}
