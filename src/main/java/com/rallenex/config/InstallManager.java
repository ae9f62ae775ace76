/*
 * A lazily created singleton with two steps used around reconfiguration. resetApplicationState()
 * clears the installed flag, resets the application initializer and clears the stored presence
 * state. openInstallActivity() starts the install screen.
 */
package com.rallenex.config;

import android.content.Context;
import android.content.Intent;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexInstallActivity;
import com.rallenex.status.PresenceManager;

public class InstallManager {
	private static InstallManager instance = null;
	private InstallManager(){
	}
	
	private static String tag = InstallManager.class.getSimpleName();
	
	public static InstallManager getInstance() {
		if (instance == null) {
			instance = new InstallManager();
		}
		return instance;
	}

	public void resetApplicationState(Context context) {
		AppLog.instance.log(tag, "Clearing application state, Restart ordered, cause: update configuration");
		RallenexApplication.settings.setBooleanValue("android.APPLICATION_INSTALLED", false);
		RallenexApplication.initializer.reset();
		PresenceManager.clearPresenceState(context);
	}

	public void openInstallActivity(Context context, boolean wasInstalled) {
		AppLog.instance.log(tag, "Starting install activity...");
        Intent install = new Intent(context, RallenexInstallActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The UPDATE extra, always 0, is added only for an app that was already installed.
        if(wasInstalled)
        	install.putExtra("UPDATE", 0);
        context.startActivity(install);
	}

}
