package com.rallenex;

import android.app.Activity;
import android.content.Context;

/**
 * Fetches the license and default configuration (or deploys the one already installed) off the UI
 * thread; the results are routed to the install screens as for a chosen PBX (InstallTask).
 */
class ConfigDownloadTask extends InstallTask {

	ConfigDownloadTask(RallenexInstallActivity act, Activity hostAct) {
		// No PBX has been chosen, so the third argument is null.
		super(act, hostAct, null);
	}

	/**
	 * Runs off the UI thread. The code updateConfig returns becomes the task's result.
	 */
	@Override
	protected Integer doInBackground(Context... theContext) {
		return RallenexApplication.initializer.updateConfig();
	}
}
