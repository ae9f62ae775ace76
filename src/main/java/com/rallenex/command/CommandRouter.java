/*
 * Maps numeric command ids to app actions. createIntent builds the Intent for ids 4, 5, 6, 7 and 9
 * and returns null for any other id. handleGcmIntent reads the id and its texts from a push
 * message's extras, acts directly on ids 8 and 9, and turns other non-zero ids into a notification
 * that carries the intent from createIntent. handleServerCommand dispatches an already parsed
 * ServerCommand, updating settings, starting activities or a service, or sending the user status.
 */
package com.rallenex.command;

import android.content.Context;
import android.content.Intent;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexChatActivity;
import com.rallenex.RallenexInfoActivity;
import com.rallenex.RallenexInstallActivity;
import com.rallenex.RallenexNotifier;
import com.rallenex.RallenexService;
import com.rallenex.RallenexStatusActivity;
import com.rallenex.gcm.GcmHelper;
import com.rallenex.status.StatusController;

import java.util.ArrayList;

public class CommandRouter {

	private static final String TAG = CommandRouter.class.getSimpleName();
	static final String EMPTY[] = new String[] {};
	
	/**
	 * params must hold at least one element for ids 4, 6 and 9, whose cases read params[0]; ids 5
	 * and 7 ignore params.
	 */
	public static Intent createIntent(Context context, int commandId, String title, String text, String... params) {
		
		AppLog.instance.log(TAG, "Creating intent for: " + commandId);
		
		Intent newActivityIntent = null;
				
		switch (commandId) {
		case 4:
			newActivityIntent = new Intent(context, RallenexChatActivity.class);
			newActivityIntent.putExtra("USERID", params[0]);
			break;
		case 6:
			newActivityIntent = new Intent(context, RallenexStatusActivity.class);
			newActivityIntent.putExtra("edit", true);
			newActivityIntent.putExtra("status", params[0]);
			break;
		case 5:
			int i = RallenexApplication.configStore.findActionId(16, -1);
			newActivityIntent = new Intent(context, RallenexService.class);
			// findActionId gives 0 when the menu has no feature 16; the service skips a negative id.
			newActivityIntent.putExtra("activityId", i == 0 ? -1 : i);
			break;
		case 7:
			newActivityIntent = new Intent(context, RallenexInfoActivity.class);
			newActivityIntent.putExtra("MESSAGE", text);
			newActivityIntent.putExtra("TITLE", title);
			break;
		case 9:
			newActivityIntent = new Intent(context, RallenexInstallActivity.class);
			// Only "1" requests the update mode; any other value passes 0.
			if (params[0].equals("1")) {
				newActivityIntent.putExtra("UPDATE", 1);
			} else {
				newActivityIntent.putExtra("UPDATE", 0);
			}
			// Clearing the task means the install screen opens on a fresh task with nothing behind
			// it.
			newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
	                Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		}
		
		return newActivityIntent;
		
	}
	
	public static void handleGcmIntent(Context context, Intent gcmIntent) {
		
		String s = gcmIntent.getStringExtra("mcommand");
		
		// A missing, empty or non-numeric mcommand leaves the id at 0, which the switch ignores;
		// NumberFormatException is an IllegalArgumentException, so e.g. "abc" is caught.
		int commandId = 0;

		if (s != null && s.length() > 0) {
			try {
				commandId = Integer.parseInt(s);
			} catch (IllegalArgumentException ex) {
				commandId = 0;
			}
		}

		String title = gcmIntent.getStringExtra("mrubrik");
		String text = gcmIntent.getStringExtra("mtext");
		
		String param1 = gcmIntent.getStringExtra("mpara1");
		String param2 = gcmIntent.getStringExtra("mpara2");
		
		for (String key: gcmIntent.getExtras().keySet()) {
			
			AppLog.instance.log(TAG, "GCM Intent data: " + key + " = '" + gcmIntent.getExtras().get(key) + "'");
			
		}

		switch (commandId) {
			case 0:
				break; // ignore
			case 8:
				RallenexApplication.settings.refreshGroupMembers(param1, param2);
				break;
			case 9: 
				// Starts a request of the form "u,<param1>" with no extra parameters.
				RallenexApplication.instance.startRequest(context, "u," + param1, 0, EmptyProvider.instance, false);
				break;
			// Every other id, including 4, 6 and 7, becomes an alert whose tap intent is built
			// with mpara1 and mpara2 as params.
			default:
				RallenexNotifier.getInstance(context).showAlert(context, commandId, title, text,
						CommandRouter.createIntent(context, commandId, title, text, param1, param2));
				break;
		}

	}
	
	public static void handleServerCommand(Context context, ServerCommand sc) {
		
		Intent callHandlerActivityIntent = null;

		AppLog.instance.log(TAG, "ServerCmd(GCM) command: " + sc.getCommand() + " " + sc.getParam1() + " " + sc.getParam2() );

		// For items from server e.g. groups
		ArrayList<String> groupNames;
		
		switch(sc.getCommand()) {

		case 1:
	    	GcmHelper.forceReregister(context);
	    	break;
		case 2:
			// Each item is stored under numbered keys starting at 1: its value as GROUP<n> and its
			// name as GROUPDESC<n>, so two items fill GROUP1, GROUP2, GROUPDESC1 and GROUPDESC2.
			for (int i = 0; i < sc.getItemCount();i++) {
				String groupKey = "GROUP"+ (i + 1);
				String descKey = "GROUPDESC"+ (i + 1);
				RallenexApplication.settings.setPreference(groupKey, sc.getItemValue(i));
				RallenexApplication.settings.setPreference(descKey, sc.getItemName(i));
	    	}
	    	break;
		case 3:
			groupNames = new ArrayList<String>();
			for (int i = 0; i < sc.getItemCount();i++) {
				groupNames.add(sc.getItemName(i));
	    	}
			StringBuilder groups = new StringBuilder();
			for (String grp: groupNames) {
				groups.append(",").append(grp);
	    	}
			// Every name is prefixed with a comma and substring(1) drops the first one, so names a
			// and b give "a,b".
			RallenexApplication.settings.setPreference("CTVIEWGROUPS", groups.substring(1));
	    	break;
		case 4:
		case 6:
			callHandlerActivityIntent = CommandRouter.createIntent(context, sc.getCommand(), "", "", sc.getData());
			// Activities started from a non-Activity context need FLAG_ACTIVITY_NEW_TASK.
			callHandlerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callHandlerActivityIntent);
	    	break;
		case 5:
			callHandlerActivityIntent = CommandRouter.createIntent(context, sc.getCommand(), "", "", sc.getData());
			context.startService(callHandlerActivityIntent);
	    	break;
		case 7:
			callHandlerActivityIntent = CommandRouter.createIntent(context, sc.getCommand(), sc.getParam1(), sc.getParam2(), sc.getData());
			callHandlerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callHandlerActivityIntent);
			break;
		case 8:
			RallenexApplication.settings.refreshGroupMembers(sc.getParam1(), sc.getParam2());
			break;
		case 9: 
			// param1 here is the update flag that createIntent reads as params[0]; its intent
			// already carries the new-task flags.
			callHandlerActivityIntent = CommandRouter.createIntent(context, sc.getCommand(), "", "", sc.getParam1());
			context.startActivity(callHandlerActivityIntent);
			break;
		case 11:
			// When param1 is "1", the kill flag is saved before the request named by param2
			// starts.
			if (sc.getParam1().equals("1")) {
				RallenexApplication.settings.setPreference("android.KILL.STATUS.THREAD", "1");
			}
			RallenexApplication.instance.startRequest(context, sc.getParam2(), 0, EmptyProvider.instance, false);
			break;
		case 13:
			StatusController.INSTANCE.sendUserStatus(context);
	    	break;
		default:
			break;
		}
		
	}

}
