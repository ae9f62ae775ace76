package com.rallenex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.rallenex.config.ConfigManager;
import com.rallenex.gcm.ServerRegistrar;
import com.rallenex.redial.ServerCommand;
import com.rallenex.resources.ResourceStringResolver;
import com.rallenex.util.CommandProcessor;

/**
 * The application: holds the installation (ConfigManager) and its parts, the command interpreter,
 * and runs the commands of menu items.
 */
public class RallenexApplication extends Application {

	/** Version of the configuration schema; a stored configuration of a lower version is downloaded again. */
	public static final int sessionCount = 1;

	/**
	 * Set in attachBaseContext, before onCreate runs.
	 */
	public static RallenexApplication instance;

	/**
	 * These statics stay null until onCreate assigns them, so receivers created earlier must not
	 * read them.
	 */
	public static ConfigManager initializer;

	public static IniSettings settings;

	public static MenuManager configStore;

	public static ResourceStringResolver dataStore;

	public static ServerCommand commandHandler;

	private boolean suppressed;

	private String dialedNumber;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set as soon as the application has a context, for whatever reads it while being built,
		// such as the manifest's receivers.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is installed first, so an uncaught exception in the setup below reaches
		// CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());

		initializer = new ConfigManager(this);
		// These are parts of the one ConfigManager and are assigned before refreshModules and
		// install use them.
		settings = initializer.settings;
		configStore = initializer.files;
		dataStore = initializer.modules;
		initializer.refreshModules(this);
		// Only an existing installation is deployed at start. A fresh one goes through the install
		// screens.
		if (initializer.isInstalled()) {
			initializer.install();
		}

		commandHandler = new ServerCommand();
		commandHandler.boot(this);
		// Loads ServerRegistrar here, so that its handler runs on the main thread, not on the GCM service's.
		ServerRegistrar.initialize();

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				new RallenexCallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		RallenexPresenceStateTimerReceiver.restoreTimers(this);
	}

	/**
	 * Runs the command of menu item activityId with the given parameters. An item that needs the
	 * network opens the no-connection screen instead while there is none.
	 */
	public void runCommand(Context context, int activityId, ParamsProvider params, boolean backOnCompletion) {
		// Only items the menu marks as server items need a connection.
		if (configStore.isServerItem(activityId) && !isNetworkConnected()) {
			Intent intent = new Intent(context, RallenexNoConnectionActivity.class);
			// The names, values and item id travel with the intent so the no-connection screen can
			// run the command later.
			intent.putExtra("NAMES", params.getNames());
			intent.putExtra("VALUES", params.getValues());
			intent.putExtra("MENU", activityId);
			// Required because context need not be an Activity, for example when called from a
			// receiver.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		executeCommand(context, activityId, params, backOnCompletion);
	}

	/** Runs the command of menu item activityId, without the network check. */
	public void executeCommand(Context context, int activityId, ParamsProvider params, boolean backOnCompletion) {
		// Prepares a presence change for this item; the form's values and the command's result
		// complete it (PresenceStateHandler).
		Message prepare = Message.obtain(commandHandler.statusTracker, 1, activityId, 0);
		prepare.sendToTarget();
		startRequest(context, configStore.getActionTitle(activityId), activityId, params, backOnCompletion);
	}

	/** Opens the web link given by a command template. */
	public void openWebLink(Context context, String link, int activityId, ParamsProvider params, boolean backOnCompletion) {
		startRequest(context, "z," + link, activityId, params, backOnCompletion);
	}

	/**
	 * Expands a command template (%name; from the parameters and the settings, {name; from the
	 * string resources) and hands it to the command interpreter.
	 */
	public void startRequest(Context context, String command, int activityId, ParamsProvider params, boolean backOnCompletion) {
		String expanded = CommandProcessor.processCommand(command, params, dataStore, settings, AppLog.instance);
		// A null result means the template could not be expanded. The user sees the failure toast,
		// and nothing is run.
		if (expanded == null) {
			Toast.makeText(context, R.string.strfail, Toast.LENGTH_LONG).show();
			return;
		}
		commandHandler.executeCommand(expanded, activityId, context, backOnCompletion);
	}

	private boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Marks that the next outgoing call is the app's own and is not to be redialled. */
	public void markSuppressed() {
		suppressed = true;
	}

	/** Remembers the number the app dialled last. */
	public void setDialedNumber(String number) {
		dialedNumber = number;
	}

	public boolean isDebugSigned() {
		// True when the manifest marks the app debuggable, as debug builds are. The signing key is
		// not looked at.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
