/*
 * Applies confirmed presence changes to per-group entries in one SharedPreferences file, then
 * cancels or sets the group timer, shows a notification and pushes fresh status lists to every
 * registered observer. applyTimedState covers plain, time and date presence; applyExtensionState
 * covers presence tied to an extension or a comma-separated extension list. Some groups touch
 * others: a group 3 change also writes or clears group 9, and setting group 2 clears groups 7 and
 * 8. buildStatusResponse, getDisplayValue and getPresenceLabel read the same entries back for the
 * outgoing user status and for observers added through addListener.
 */
package com.rallenex.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexNotifier;
import com.rallenex.RallenexPresenceStateTimerReceiver;
import com.rallenex.observer.Observer;
import com.rallenex.featurenames.FeatureNames;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Singleton that keeps presence per group in the "com.rallenex.PresenceState" preferences, under
 * keys "state", "presence", "format", "time" and "extension" with the group number appended, and
 * pushes status lists to registered observers.
 */
public class PresenceManager {
	private static final String TAG = PresenceManager.class.getSimpleName();
	public static PresenceManager INSTANCE = new PresenceManager();
	/**
	 * Maps each observer to its uid filter (null means no filter); notifyAllListeners walks this
	 * map.
	 */
	private HashMap listeners = new HashMap();

	private PresenceManager(){}
	
    /**
     * Reads the stored presence code for the group, 0 when none was saved, and maps it to a widget
     * drawable value through the config store.
     */
    public static int getPresence(Context context, int group) {
		  SharedPreferences prefs = context.getSharedPreferences(
				  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
		  final int presenceInt = prefs.getInt("presence"+group, 0);
		  return RallenexApplication.configStore.getWidgetDrawable(presenceInt);
    }
    
	/**
	 * Clears the whole preferences file, including the saved latitude and longitude, not just the
	 * group keys.
	 */
	public static void clearPresenceState(Context context)
	{
		  SharedPreferences prefs = context.getSharedPreferences(
				  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
		  SharedPreferences.Editor ed = prefs.edit();
		  ed.clear();
		  ed.commit();
	}
	
	/**
	 * The group is the config store's action type for presenceInt, and type 0 does nothing at all.
	 * A flagged code resets the group; any other code saves it and, when timeValue is positive,
	 * arms a timer for it. Both paths end with a status notification and a push to every observer.
	 */
	public static void applyTimedState(Context context, int presenceInt, int format, long timeValue, boolean formatDate)
	{
		final int group = RallenexApplication.configStore.getActionType(presenceInt);
		switch (group)
		{
		case 0:
			break;
		default:
			AppLog.instance.log(TAG, "stateChangeT: "+presenceInt+
					 " "+FeatureNames.getFeatureName(group)+" "+timeValue);
			
			// Flagged codes reset: the group's keys are removed and its timer cancelled, and
			// nothing is saved.
			if (RallenexApplication.configStore.isFlagged(presenceInt))
			{
			  // back in office
			  SharedPreferences prefs = context.getSharedPreferences(
					  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
			  clearGroupState(prefs, group);
			  
			  switch (group)
			  {
			  // Group 3's list of groups is kept under group 9, so resetting group 3 also removes
			  // group 9.
			  case 3:
				  clearGroupState(prefs, 9);
				  break;
			  }
			  
			  AppLog.instance.log(TAG, "Out Of Office:"+describePresence(context, group));
			  RallenexPresenceStateTimerReceiver.cancelTimer(context, group);
			}
			else
			{
			  // Out of office
			  SharedPreferences prefs = context.getSharedPreferences(
					  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
			  
			  String extensions = "";
			  
			  // Saved before the switch, so group 3's own entry always gets an empty extension
			  // string; its group list goes into group 9 below.
			  saveGroupState(prefs, group, presenceInt, format, timeValue, extensions);
	
			  switch (group)
			  {
			  // Setting group 2 removes whatever groups 7 and 8 had stored.
			  case 2:
				  clearGroupState(prefs, 7);
				  clearGroupState(prefs, 8);
				  break;
				  
			  case 3:

				// Set All Groups on specific state.
				  for (int i = 1; i <= 4; ++i)
				  {
					
					try {
						// A missing or non-numeric GROUPn throws NumberFormatException and is
						// skipped, and Integer.valueOf normalises the text. Example: GROUP1 "12",
						// GROUP2 "x", GROUP3 "030", GROUP4 "7" gives "12,30,7,".
						Integer allGroup = Integer.valueOf(RallenexApplication.settings.getParameter("GROUP"+i));
						extensions = extensions + allGroup.toString() + ",";
					} catch (NumberFormatException e) {
						AppLog.instance.log(TAG, "Group "+i+" is not numeric");
					}
				  }
	
				  // The group 9 entry is saved with format 3, so getDisplayValue returns the list
				  // as text; a non-positive start id leaves group 9 untouched.
				  int specificGroup = RallenexApplication.configStore.getStartActionId();
				  if (specificGroup > 0)
				  {
					  // Drops the trailing comma ("12,30,7," becomes "12,30,7"); with no numeric
					  // groups the string stays empty and is saved as "".
					  int end = extensions.lastIndexOf(',');
					  if (end >= 0)
					  {
						  extensions = extensions.substring(0, end);
					  }
					  saveGroupState(prefs, 9, specificGroup, 3, 0, extensions);
				  }
				  else
				  {
					  AppLog.instance.log(TAG, "Could not locate Specific group menu...");
				  } 
					  			             
				  break;
			  default:
				  break;
			  }
	
			  AppLog.instance.log(TAG, "Out Of Office:"+describePresence(context, group));
			  // The old timer is cancelled first, so only the latest time stays armed; timeValue
			  // 0, as sent for format 0, leaves no timer.
			  RallenexPresenceStateTimerReceiver.cancelTimer(context, group);
			  if (timeValue > 0)
			  {
	    		  RallenexPresenceStateTimerReceiver.setTimer(context, timeValue, group);
			  }
			}
			
			RallenexNotifier.getInstance(RallenexApplication.instance).
				showStatusNotification(RallenexApplication.instance, group, presenceInt, timeValue, formatDate);
			
			INSTANCE.notifyAllListeners(context);
		}
	}
	
	/**
	 * Same group lookup as applyTimedState, but the value is an extension. For group 9 the stored
	 * value is a comma-separated list that flagged codes shrink and other codes extend; other
	 * groups store the single trimmed extension. The notification gets the resulting list for
	 * group 9.
	 */
	public static void applyExtensionState(Context context, int presenceInt, int format, String extension)
	{
		final int group = RallenexApplication.configStore.getActionType(presenceInt);
		switch (group)
		{
		case 0:
			break;
		default:
			AppLog.instance.log(TAG, "stateChangeE: "+presenceInt+
					 " "+FeatureNames.getFeatureName(group)+" "+extension);
			
			if (RallenexApplication.configStore.isFlagged(presenceInt))
			{
			  // Remove Single from list of unavailable extensions
			  SharedPreferences prefs = context.getSharedPreferences(
					  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
			  
			  switch (group)
			  {
			  // Resetting group 3 also drops the group 9 list it owns.
			  case 3:
				  clearGroupState(prefs, 9);
				  clearGroupState(prefs, group);
				  break;
			  case 9:
				  {
						String extList = prefs.getString("extension"+group, null);
						
						if (extList != null)
						{
							String newList = "";
							extList.trim();
							String[] exts = extList.split(",");
							for (String ext : exts)
							{
								// Entries are trimmed before comparison, but the incoming
								// extension is not, so " 102" would not match "102". Example:
								// stored "101, 102,103" with extension "102" builds "101,103,".
								ext = ext.trim();
								if (!ext.equals(extension))
								{
									newList = newList + ext + ",";
								}
							}

							// An empty result means the last entry was removed, so the group is
							// cleared rather than saved as "".
							if (newList.length() > 0)
							{
								int end = newList.lastIndexOf(',');
								newList = newList.substring(0, end);

								saveGroupState(prefs, group, presenceInt, format, 0, newList);
								// The notification then shows the remaining list instead of the
								// removed entry.
								extension = newList;
							}
							else
							{
								clearGroupState(prefs, group);
							}
						}
				  }
				  break;
			  default:
				  clearGroupState(prefs, group);
				  break;
			  }
		  
			  AppLog.instance.log(TAG, "Back in Office:"+describePresence(context, group)+
					  " "+presenceInt);
			}
			else
			{
			  // Add Single to list of unavailable extensions
			  SharedPreferences prefs = context.getSharedPreferences(
					  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
			  
			  switch (group)
			  {
			  case 9:
			  {
					String extList = prefs.getString("extension"+group, null);
		
						// The first entry starts the list, and later ones are appended after a
						// comma with no duplicate check. Example: "101" plus "102" gives
						// "101,102".
						if (extList == null)
						{
							extList = extension.trim();
						}
						else
						{
							extList += "," + extension.trim();
						}
						
						saveGroupState(prefs, group, presenceInt, format, 0, extList);
						extension = extList;
			  }
			  	break;
			  default:
					saveGroupState(prefs, group, presenceInt, format, 0, extension.trim());
					break;
			  }
		  
			  AppLog.instance.log(TAG, "Out Of Office:"+describePresence(context, group)+
					  " "+presenceInt);
			}
			
			RallenexNotifier.getInstance(RallenexApplication.instance).
				showColleagueNotification(RallenexApplication.instance, group, presenceInt, extension);
			
			INSTANCE.notifyAllListeners(context);
		}

	}
	
	/**
	 * Stored as strings and read by buildStatusResponse only while the LOCATIONON setting is "1".
	 */
	public static void saveLocation(Context context, Location loc)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("latitude", String.valueOf(loc.getLatitude()));
		ed.putString("longitude", String.valueOf(loc.getLongitude()));
		ed.commit();
	}
	
	/**
	 * Removes all five keys for the group, and each call commits on its own.
	 */
	private static void clearGroupState(SharedPreferences prefs, int group)
	{
		AppLog.instance.log(TAG, "clear groupState: "+FeatureNames.getFeatureName(group));
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove("state"+group);
		ed.remove("presence"+group);
		ed.remove("format"+group);
		ed.remove("time"+group);
		ed.remove("extension"+group);
		ed.commit();
	}
	
	private static void saveGroupState(SharedPreferences prefs, int group, int presenceInt, int format, long timeValue, String extension)
	{
		SharedPreferences.Editor ed = prefs.edit();
		AppLog.instance.log(TAG, "add groupState: "+presenceInt+
				 " "+FeatureNames.getFeatureName(group)+" t="+timeValue+" e="+extension);
		// state 1 marks the group as set; getDisplayValue and getPresenceLabel return null unless
		// it is 1.
		ed.putInt("state"+group, 1);
		ed.putInt("presence"+group, presenceInt);
		ed.putInt("format"+group, format);
		ed.putLong("time"+group, timeValue);
		ed.putString("extension"+group, extension);
		ed.commit();
	}

	/**
	 * Starts from RallenexStatusResponse.collect() and fills only those fields whose group key
	 * exists in preferences. Groups 2, 7 and 8 each give a display value and their raw presence
	 * code, group 1 its label and display value, group 9 its list text, and group 3 just a flag.
	 */
	static RallenexStatusResponse buildStatusResponse(Context context)
	{
		final RallenexStatusResponse response = RallenexStatusResponse.collect();
		response.reserved9 = 4;
		response.reserved8 = 2;
		
		SharedPreferences prefs = context.getSharedPreferences(
				  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
		
		// Forward
		if (prefs.contains("presence2"))
		{
			final int code = prefs.getInt("presence2", 0);
			response.forward = getDisplayValue(context, 2);
			response.forwardIntId = code;
		}
		
		// Forward Ext
		if (prefs.contains("presence7"))
		{
			final int code = prefs.getInt("presence7", 0);
			response.forwardExt = getDisplayValue(context, 7);
			response.forwardSubtypeId = code;
		}
		
		// Forward Int
		if (prefs.contains("presence8"))
		{
			final int code = prefs.getInt("presence8", 0);
			response.forwardInt = getDisplayValue(context, 8);
			response.forwardExtId = code;
		}
		
		// Office
		if (prefs.contains("presence1"))
		{
			response.presence = describePresence(context, 1);
			response.presenceParams = getDisplayValue(context, 1);
		}
		
		// Specific Groups
		if (prefs.contains("presence9"))
		{
			response.groupsSpecific = getDisplayValue(context, 9);
		}
		
		// All Groups
		if (prefs.contains("presence3"))
		{
			// Only a flag is sent for group 3; the list of groups itself travels as groupsSpecific
			// from group 9.
			response.groupsAll = 1;
		}
		
		// Location
		if ("1".equals(RallenexApplication.settings.getParameter("LOCATIONON")))
		{
			response.latitude = prefs.getString("latitude", null);
			response.longitude = prefs.getString("longitude", null);
		}
		else
		{
			response.latitude = null;
			response.longitude = null;
		}
		
		return response;
	}
	
	/**
	 * Returns null unless the group's state is 1. Format 1 gives the stored time as "HH:mm", for
	 * example "14:05"; format 2 gives a short locale date; format 3 gives the stored extension
	 * text. Format 0, any other format, or a stored time of 0 gives null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDisplayValue(Context context, int group)
	{
		String retval = null;
	    SharedPreferences prefs = context.getSharedPreferences(
	  		  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
	  
		  final int state = prefs.getInt("state"+group, 0);
		  if (state == 1)
		  {
			  final int format = prefs.getInt("format"+group, 0);
			  switch (format)
			  {
			  // Formats 1 and 2 share the stored time read, and the inner switch then picks the
			  // pattern.
			  case 2:						
			  case 1:
					final long dateCode = prefs.getLong("time"+group, 0);
					if (dateCode != 0)
					{
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(dateCode);
						
						final Date date = cal.getTime();
						switch (format)
						{
						case 2:						
							{
								final DateFormat df = 
									DateFormat.getDateInstance(DateFormat.SHORT);
							    retval = df.format(date);
			            	    AppLog.instance.log(TAG,"Date set is: "+retval);
							}
							break;
						case 1:
							{
								final SimpleDateFormat f = 
									new SimpleDateFormat("HH:mm");
								retval = f.format(date);
			            	    AppLog.instance.log(TAG,"Time set is: "+retval);
							}
							break;
						}
					}
				  break;
			  case 3:
					retval = prefs.getString("extension"+group, null);
	            	AppLog.instance.log(TAG,"Extension set is: "+retval);
				  break;
			  }
		  }
		  return retval;
	}
	
	/**
	 * If the filter is null or is not the user's own CT username, builds one response per EXTn
	 * setting, starting at EXT1 and stopping at the first missing index. With EXT1 and EXT2 set
	 * and EXT3 missing, EXT4 is never read. A filter such as "EXT2" keeps just that entry. A
	 * filter equal to the username sends the user's own status instead.
	 */
	private void notifyListener(Observer observer, String uidFilter)
	{
		int userIndex = 1;
		
		final ArrayList retval = new ArrayList();
		
        if (uidFilter == null || !uidFilter.equals(RallenexApplication.settings.getCtUsername()))
        {
          // Get colleague presence from EXTnnn settings
          while (RallenexApplication.settings.getParameter("EXT"+userIndex) != null)
          {
            String idName = "EXT"+userIndex;
            
            if (uidFilter == null || uidFilter.equals(idName))
            {
              RallenexStatusResponse response = RallenexStatusResponse.create();
              
              response.extension = RallenexApplication.settings.getParameter(idName);
              response.name = RallenexApplication.settings.getParameter("EXT"+userIndex+"DESC");
              response.userId = idName;
              response.reserved9 = 4;
              response.reserved8 = 2;
              
              retval.add(response);
            }
            
            ++userIndex;
          }
        }
        else
        {
        	retval.add(PresenceManager.buildStatusResponse(RallenexApplication.instance));
        }
		
		// The observer always gets a list, which can be empty when no EXT1 exists or no id
		// matches.
		observer.update(null, retval);
	}
	
	public static String describePresence(Context context, int group){
		return getPresenceLabel(context, group);
	}
	
	private void notifyAllListeners(Context context) {
		// Each observer gets a list rebuilt with its own filter.
		Set<Observer> keys = listeners.keySet();
		for (Observer listener : keys)
		{
			notifyListener(listener, (String) listeners.get(listener));
		}
	}

	/**
	 * Maps the group's stored presence code to its title path through the config store, or returns
	 * null when the group is not set.
	 */
	private static String getPresenceLabel(Context context, int group)
	{
		String retval = null;
		  SharedPreferences prefs = context.getSharedPreferences(
				  "com.rallenex.PresenceState", Context.MODE_PRIVATE);
		  final int state = prefs.getInt("state"+group, 0);
		  if (state == 1)
		  {
	  
		  final int presenceInt = prefs.getInt("presence"+group, 0);
		  retval = RallenexApplication.configStore.getTitlePath(presenceInt);
		  
		  }
		  else
		  {
			  AppLog.instance.log(TAG,"Office Resource 2: null");
			  retval = null;
		  }
		return retval;
	}

	void removeListener(Observer listener) {
		listeners.remove(listener);
	}

	/**
	 * Putting an existing observer again replaces its filter, and it is notified at once with the
	 * current list.
	 */
	void addListener(Observer listener, String uid) {
		listeners.put(listener, uid);
		notifyListener(listener, uid);
	}
}
