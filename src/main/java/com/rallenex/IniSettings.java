/*
 * Keeps the app's configuration in a private SharedPreferences file and seeds it from a downloaded
 * settings file, rallenex.ini, which is parsed as XML first and as "%KEY:value;" lines if that
 * yields nothing. saveSettingsFile writes that file; isInstalled only checks that it exists, so it
 * must be written before initialize. On first run, initialize loads the settings, checks the
 * device id and the DTMF strings, and marks the app installed. On later runs it compares the
 * stored config version with RallenexApplication.sessionCount. setPreference stores single values
 * and starts side effects such as the location service, status reconnects and receivers, and the
 * other methods are typed getters and flag setters over the same prefs.
 */
package com.rallenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.rallenex.util.LogSink;
import com.rallenex.util.ParameterLookup;
import com.rallenex.config.ConfigManager;
import com.rallenex.location.RallenexLocationService;
import com.rallenex.preset.PresetStore;
import com.rallenex.status.StatusController;
import com.rallenex.widgets.RallenexAppWidget1x1;
import com.rallenex.widgets.RallenexAppWidget1x2;
import com.rallenex.widgets.RallenexAppWidget1x4;
import com.rallenex.widgets.RallenexAppWidget2x4;
import com.rallenex.widgets.RallenexAppWidgetStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves ParameterLookup straight from prefs, so every lookup sees the latest committed value.
 */
public class IniSettings implements ParameterLookup {
	
	static final String TAG = IniSettings.class.getSimpleName();
	
	/**
	 * Used as the SharedPreferences file name, both here and when initialize reopens prefs.
	 */
	private static final String packageName = IniSettings.class.getPackage().getName();
	
	/**
	 * Each component pairs the application package with a widget provider class, so
	 * AppWidgetManager can list that provider's placed widgets, as setMexEnabled does for the
	 * first four.
	 */
	public static ComponentName widget1x1Component = new ComponentName(RallenexApplication.class.getPackage().getName(), RallenexAppWidget1x1.class.getName()); 
	public static ComponentName widget1x2Component = new ComponentName(RallenexApplication.class.getPackage().getName(), RallenexAppWidget1x2.class.getName());
	public static ComponentName widget1x4Component = new ComponentName(RallenexApplication.class.getPackage().getName(), RallenexAppWidget1x4.class.getName());
	public static ComponentName widget2x4Component = new ComponentName(RallenexApplication.class.getPackage().getName(), RallenexAppWidget2x4.class.getName());
	public static ComponentName widgetStatusComponent = new ComponentName(RallenexApplication.class.getPackage().getName(), RallenexAppWidgetStatus.class.getName());
	
	/**
	 * Opened when the object is created and opened again at the start of initialize.
	 */
	SharedPreferences prefs = RallenexApplication.instance.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	/**
	 * When set, showToast posts through this activity's UI thread instead of toasting with the
	 * application context.
	 */
	Activity activity = null;

	/**
	 * Returns true only when the file parses and the handler reports at least one value. Parser
	 * and I/O errors are logged and give false, which makes initializeSettings fall back to the
	 * text format. The handler writes into the caller's editor, and nothing is committed here.
	 */
	private boolean loadSettingsFromXml(Editor editor, LogSink logger, boolean overwrite) {
		boolean result = false;
			
		AppLog.instance.log(TAG, "Loading default Settings!");
			
		try {
			// The stream is opened only to check that the file exists. The parse below opens a
			// second stream.
			InputStream check = openSettingsStream();
			if(check == null) {
				AppLog.instance.log(TAG, "could not locate Settings!");
			}
			else {
				check.close();
				// The encoding is forced to UTF-8 rather than taken from the XML declaration.
				InputSource is = new InputSource(openSettingsStream());
				is.setEncoding("UTF-8");
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				ConfigXmlHandler handler = new ConfigXmlHandler(this, editor, logger, overwrite);
				saxParser.parse(is, handler);
				
				if(handler.getCount() == 0) {
					logger.log(TAG, "No 'confvalue' tags located in conf.xml.");
				}
				else {
					result = true;	
				}
			}
		}
		catch(ParserConfigurationException e) {
			logger.log(TAG, e.getMessage());
		}
		catch(SAXException e1) {
			logger.log(TAG, e1.getMessage());
		}
		catch(IOException e2) {
			logger.log(TAG, e2.getMessage());
		}	
		
		return result;
	}
	
	/**
	 * Reads the file line by line and takes only lines starting with '%'. Values go into the
	 * caller's uncommitted editor. It returns true only if at least one key was stored, so a file
	 * without any '%' lines gives false.
	 */
	private boolean loadSettingsFromText(Editor editor, boolean overwrite) {
		boolean result = true;
		InputStream in = null;
		
		AppLog.instance.log(TAG, "Loading default Settings!");
		
		try {
			in = openSettingsStream();
		
			if(in == null) {
				AppLog.instance.log(TAG, "could not locate Settings!");
				return false;
			}
			
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
			String line;
			int counter = 0;
	        while ((line = reader.readLine()) != null) {
	        	if(line.startsWith("%")) {
	        		// lines look like %KEY:value;
	        		String[] parts = line.split(":");
	        		
	        		// The key is the text before the first colon with every '%' removed, so
	        		// "%DTMFP:p;" gives "DTMFP".
	        		String key = parts[0].replaceAll("%", "");
	        		
	        		// When not overwriting, keys that already exist keep their value, except
	        		// CLIENT, which is always taken from the file.
	        		if(!overwrite && prefs.contains(key) && !isClientName(key)) {
	        			continue;
	        		}
	        		
	        		String value = null;
	        		// A line with no colon, or nothing after it, holds no value and is skipped.
	        		if(parts.length < 2) {
	        			continue;
	        		}
	        		if(parts.length != 2) {
	        			String joined = "";
	        			for(int i = 1; i < parts.length; i++) {
	        				joined += parts[i] + ":";
	        			}
	        			// Joins the pieces after the first colon, so a value that itself holds
	        			// colons is kept whole. The trailing ":" and then a trailing ";" are cut
	        			// off; for "%URL:a:b;" this gives "a:b".
	        			value = joined.substring(0, joined.length() - 1);
	        			if (value.endsWith(";")) {
	        				value = value.substring(0, value.length() - 1);
	        			}
	        		}
	        		else {
	        			// A value without the trailing ';' is taken whole.
	        			value = parts[1];
	        			// lastIndexOf cuts at the final ';' only, so "%NAME:Bob;" gives "Bob" and
	        			// "%X:a;b;" gives "a;b".
	        			if (parts[1].endsWith(";")){
	        				value = parts[1].substring(0, parts[1].lastIndexOf(";"));
	        			}
		        		editor.putString(key, value);
	        		}
	        		
	        		// This trimmed put runs last, so it replaces the untrimmed entry written in
	        		// the two-part branch whenever the key has no surrounding spaces. LIGTHTHEME
	        		// is stored as the int that the XML form stores, as the theme is read as one.
	        		if(key.trim().equals("LIGTHTHEME")) {
	        			// A non-numeric LIGTHTHEME makes parseInt throw NumberFormatException,
	        			// which is not caught in this method and reaches the caller.
	        			editor.putInt(key.trim(), Integer.parseInt(value.trim()));
	        		}
	        		else {
	        			editor.putString(key.trim(), value.trim());
	        		}
	        		// Counts only keys actually written; skipped lines do not count toward the
	        		// result.
	        		counter++;
	        	}
	        }
	        result = (counter > 0) ? true : false;
		}
		catch(FileNotFoundException e) {
			result = false;
		}
		catch(IOException e1) {
			result = false;
		}
		finally {
			if(in != null) {
				try{
					in.close();
				}
				catch(IOException e){}
			}
		}
		return result;
	}

	/**
	 * Loads the settings file into prefs, then validates it. It returns false if nothing loaded,
	 * the IMEI does not match, or the DTMF1 check fails. The overwrite flag defaults to true and
	 * is set to false by initialize once a newer config version is seen, so later loads keep
	 * values that already exist.
	 */
	private boolean initializeSettings(LogSink logger) {
		boolean result = false;
		Editor editor = prefs.edit();
		boolean overwrite = prefs.getBoolean("android.OVERWRITE.SETTINGS", true);
		
		boolean loadedConfiguration = loadSettingsFromXml(editor, logger, overwrite);
		
		if(!loadedConfiguration) {
			loadedConfiguration = loadSettingsFromText(editor, overwrite);	
		}
			
		if(loadedConfiguration) {
			// Any fresh configuration load resets the logged-in state.
			editor.putBoolean("android.SYSTEM_LOGGEDIN", false);
			
			if(overwrite) {
				// Clearing the valid mark makes validateDtmf1 check the newly loaded DTMF1 again
				// instead of skipping it.
				editor.putString("android.DTMF1_VALID", "0");
			}
			
			editor.commit();
			
			// The theme is read from prefs, so it must follow the commit that stores LIGTHTHEME.
			editor.putInt("android.update.configuration.theme", prefs.getInt("LIGTHTHEME", 1));
			editor.commit();
			
			result = validateImei();	
			if(!result) {
				// Reported to the installer as well, which shows it instead of downloading again.
				logger.log(TAG, getParameter("CLIENT") + " " + RallenexApplication.instance.getText(R.string.imeiincorrect));
			}
			if(result) {
				// validateDtmfConfig returns true on every path as shown, so validateDtmf1 runs
				// whenever the IMEI passed.
				result = validateDtmfConfig() && validateDtmf1();	
			}
			
			// Presets are cleared whenever a configuration was loaded, whether validation passed
			// or not.
			PresetStore.getInstance(RallenexApplication.instance).clearAll();
		}
		
		return result;
	}
	
	public static boolean isClientName(String key) {
		return key.equals("CLIENT");
	}

	/**
	 * Lets code off the UI thread show a long toast: with an activity set, the toast goes through
	 * runOnUiThread.
	 */
	private void showToast(String msg) {
		if (activity != null) {
			activity.runOnUiThread(new ToastRunnable(this, msg));
		} else {
			Toast.makeText(RallenexApplication.instance, msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Only logs the stored and current version pair, then overwrites the stored pair with the
	 * installed package's versionName and versionCode.
	 */
	private void loadReleaseInfo() {
		try {

			PackageManager pm = RallenexApplication.instance.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(getClass().getPackage().getName(), 0);

			AppLog.instance.log(TAG, "Loading Release Info! " + prefs.getBoolean("android.APPLICATION_INSTALLED", false));

			String releaseOld = prefs.getString("android.BUILD.ID", null);
			String releaseInternalOld = prefs.getString("android.INTERNAL.BUILD.ID", null);
			
			String releaseNew = pInfo.versionName;
			String releaseInternalNew = String.valueOf(pInfo.versionCode);

			AppLog.instance.log(TAG, "Loaded Release Info: " + releaseOld + ":"	+ releaseInternalOld + " == " + releaseNew + ":" + releaseInternalNew);
			
			Editor editor = prefs.edit();
			editor.putString("android.BUILD.ID", releaseNew);
			editor.putString("android.INTERNAL.BUILD.ID", releaseInternalNew);
			editor.commit();			
		} catch (NameNotFoundException e) {
			AppLog.instance.log(TAG, "This should not fail!!!!");
		}
	}

	/**
	 * Opens the app-private file. A missing file surfaces as FileNotFoundException, which both
	 * loaders catch and turn into false.
	 */
	private InputStream openSettingsStream() throws FileNotFoundException {
		return RallenexApplication.instance.openFileInput("rallenex.ini");
	}
	
	/**
	 * Runs when DTMFP is set and its first character is not a post-dial start character. It
	 * rewrites DTMFP to 'p', or to ',' if the platform accepts only that, and then uploads the log
	 * to EXTURL. The result is true on every path, so a bad prefix never fails initialization.
	 */
	private boolean validateDtmfConfig() {
		boolean result = true;
		
		boolean invalidConfig = false;
		
		String dtmfPrefix = prefs.getString("DTMFP", null);
		// An empty DTMFP makes charAt(0) throw StringIndexOutOfBoundsException.
		if((dtmfPrefix != null) && !PhoneNumberUtils.isStartsPostDial(dtmfPrefix.charAt(0))) {
			
			if(PhoneNumberUtils.isStartsPostDial('p')) {
				
				// Debug mode is left off after each of these messages, whatever it was before.
				AppLog.instance.setDebugMode(true);
				AppLog.instance.log(TAG, "Invalid Configuration DTMF: " +dtmfPrefix + " reconfiguring to 'p'");
				AppLog.instance.setDebugMode(false);
				
				Editor editor = prefs.edit();
				editor.putString("DTMFP", "p");
				editor.commit();
				
				invalidConfig = true;
			}
			else if(PhoneNumberUtils.isStartsPostDial(',')){
				AppLog.instance.setDebugMode(true);
				AppLog.instance.log(TAG, "Invalid Configuration DTMF: " +dtmfPrefix + " reconfiguring to ','");
				AppLog.instance.setDebugMode(false);
				
				Editor editor = prefs.edit();
				editor.putString("DTMFP", ",");
				editor.commit();
				
				invalidConfig = true;
			}
			else {
				AppLog.instance.setDebugMode(true);
				AppLog.instance.log(TAG, "Invalid Configuration DTMF: " +dtmfPrefix + " seems like phone does not like ',' or 'p' either...");							
				AppLog.instance.setDebugMode(false);
				invalidConfig = true;
			}
		}
		if(invalidConfig) {
			AppLog.instance.uploadInBackground(getParameter("EXTURL"));
		}
		return result;
		
	}

	@Override
	public String getParameter(String name) {
		return prefs.getString(name, null);
	}
	
	@Override
	public int getIntParameter(String name) {
		int result = 0;
		String value = getParameter(name);
		if(value != null) {
			try {
				result = Integer.parseInt(value);
			}
			catch(NumberFormatException nfe) {
				AppLog.instance.log(TAG, "Preference " + name + " is not numeric! Conversion failed!");
			}
		}
		return result;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Unknown names are only logged and are still stored. The branches below start side effects
	 * for specific keys, and the value is written at the end. NOTIFICATIONS and a rejected change
	 * under MEXLOCK return early and skip that final write.
	 */
	public void setPreference(String name, String value) {
		if(prefs.getString(name, null) == null) {
			AppLog.instance.log(TAG, "RallenexApplication.instance set preference " + name + ", it is not part of application configuration.");
		}
		
		if(name.equals("NOTIFICATIONS")) {
			// A non-numeric value makes Integer.valueOf throw NumberFormatException.
			setNotifications(Integer.valueOf(value) == 1 ? true : false);
			return;
		}
		
		if (name.equals("LOCATIONON")) {

			// The stored value is still the old one here, so the service is started only on a
			// change from anything else to "1", not when "1" is set again.
			if (value.equals("1") && !prefs.getString("LOCATIONON", "").equals("1")) {
				LocationManager manager = (LocationManager) RallenexApplication.instance.getSystemService( Context.LOCATION_SERVICE);

				// With GPS off, the status activity is opened, but the location service is started
				// anyway.
				if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					Intent gpsOptionsIntent = new Intent(RallenexApplication.instance, RallenexGpsStatusActivity.class);

					// NEW_TASK is required because the activity is started from the application
					// context, not from an activity.
					gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RallenexApplication.instance.startActivity(gpsOptionsIntent);
				}

				Intent intent = new Intent(RallenexApplication.instance, RallenexLocationService.class);
				// Command 1 is sent on enabling, and also at startup by initialize. Disabling
				// below sends 2.
				intent.putExtra("command", 1);
				RallenexApplication.instance.startService(intent);

				AppLog.instance.log(TAG, "SETUP: Location Service 3");
			} else {
				// Any value other than "1" sends command 2, even when the service was already off.
				if (!value.equals("1")) {
					Intent intent = new Intent(RallenexApplication.instance, RallenexLocationService.class);
					intent.putExtra("command", 2);
					RallenexApplication.instance.startService(intent);
				}
			}
		}
		
		else if(name.equals("ANKN") || name.equals("SWTBNR")) {
			
			String previousValue = prefs.getString(name, null);
			
			// With MEXLOCK "1", the change is rejected: a toast appears only if the value differs,
			// and the return skips storing it.
			String isMexLocked = prefs.getString("MEXLOCK", "0");
			if(isMexLocked.equals("1")) {
				if(!value.equals(previousValue)) {
					Toast.makeText(RallenexApplication.instance, R.string.mlmexlockedexpl, Toast.LENGTH_LONG).show();
				}
				return;
			}
			// ANKN is also one of the connection keys below, which this branch takes first.
			if(name.equals("ANKN") && isSipEnabled()) {
				StatusController.INSTANCE.reconnectStatusService();
			}
		}
		else if(name.equals("CTPORT") || name.equals("CTURL")
				|| name.equals("CTUSERNAME") || name.equals("CTPASSWORD") || name.equals("CTADDONS")
				|| name.equals("MYLICID") || name.equals("NAME") || name.equals("ANKN")
				|| name.equals("CTEPOST") || name.equals("CTMYGROUP") || name.equals("ANKN2")
				|| name.equals("MOBILENUMBER") || name.equals("LA") || name.equals("CCODE") 
				|| name.equals("AREACODEREMOVE") || name.equals("IDDCODE") || name.equals("IS")
				|| name.equals("COMBINEDCONN") || name.equals("PBXUSED")
				) {
			
			// For these connection keys, the status service reconnects only when SIP is enabled.
			// Otherwise the value is just stored.
			if(isSipEnabled()) {
				StatusController.INSTANCE.reconnectStatusService();
			}
		}
		else if(name.equals("SENDPROFSTAT")) {
			// Turning SENDPROFSTAT on maps the ringer mode to SPSTAT: silent and vibrate give 2,
			// normal gives 1. Turning it off sets 0. Each case then sends CTSTATSRVPARA. SPSTAT
			// has no branch here, so the nested setPreference call only stores it.
			if(value.equals("1")) {
				
				if(isSipEnabled()) {
					AudioManager audioManager = (AudioManager) RallenexApplication.instance.getSystemService(Context.AUDIO_SERVICE);
					
					int ringerMode = audioManager.getRingerMode();
					
					switch(ringerMode) {
					
					// Silent falls through to vibrate, so both report 2.
					case AudioManager.RINGER_MODE_SILENT:
						
					case AudioManager.RINGER_MODE_VIBRATE:
						RallenexApplication.settings.setPreference("SPSTAT", String.valueOf(2));
						
						break;
						
					case AudioManager.RINGER_MODE_NORMAL:
						RallenexApplication.settings.setPreference("SPSTAT", String.valueOf(1));
						
						break;
					}
					
					StatusController.INSTANCE.sendCommand(RallenexApplication.instance, RallenexApplication.settings.getParameter("CTSTATSRVPARA"));	
				}
			}
			else {
				
				if(isSipEnabled()) {
					RallenexApplication.settings.setPreference("SPSTAT", String.valueOf(0));
					StatusController.INSTANCE.sendCommand(RallenexApplication.instance, RallenexApplication.settings.getParameter("CTSTATSRVPARA"));
				}
			}
		}
		else if(name.equals("SENDNETINFO")) {
			// The network receiver is toggled only with SIP enabled. Without SIP, the flag is just
			// stored.
			if(isSipEnabled()) {
				if(value.equals("1")) {
					NetworkStateReceiver.setEnabled(RallenexApplication.instance, true);	
				}
				else {
					NetworkStateReceiver.setEnabled(RallenexApplication.instance, false);
				}	
			}
		}
		else if(name.equals("SENDBATSTAT")) {
			// Turning battery reporting off sends BTSTAT 0 at once. Turning it on reports the
			// current battery state.
			if(isSipEnabled()) {
				if(!value.equals("1")) {
					RallenexApplication.settings.setPreference("BTSTAT", String.valueOf(0));
					StatusController.INSTANCE.sendCommand(RallenexApplication.instance, RallenexApplication.settings.getParameter("CTSTATSRVPARA"));	
				}
				else {
					RallenexBatteryReceiver.reportBatteryStatus(RallenexApplication.instance);
				}
			}
		}

	    // The write comes after the side effects, so the branches above read the previous value
	    // from prefs. A null value throws at trim, if not earlier.
	    Editor editor = prefs.edit();
	    editor.putString(name, value.trim());

	    editor.commit();
	}

	/**
	 * Replaces the colleague list (EXT<n> extension, EXT<n>DESC name, numbered from 1) with the
	 * members the server sent: comma separated extensions and, in the same order, their names. A
	 * member without a name is listed under its extension.
	 */
	public void refreshGroupMembers(String extensions, String names) {
		Editor editor = prefs.edit();
		// Removal stops at the first missing index, and removals are only staged in the editor, so
		// contains still sees committed keys. With EXT1, EXT2 and EXT4 stored, EXT4 survives.
		for (int i = 1; prefs.contains("EXT" + i); i++) {
			editor.remove("EXT" + i);
			editor.remove("EXT" + i + "DESC");
		}
		if (extensions != null && extensions.trim().length() > 0) {
			String[] members = extensions.split(",");
			// Extra names are ignored, and missing names fall back to the extension. "101,102"
			// with "Ann" gives EXT1=101 with EXT1DESC=Ann, and EXT2=102 with EXT2DESC=102.
			String[] labels = (names != null) ? names.split(",") : new String[0];
			for (int i = 0; i < members.length; i++) {
				editor.putString("EXT" + (i + 1), members[i].trim());
				editor.putString("EXT" + (i + 1) + "DESC", (i < labels.length) ? labels[i].trim() : members[i].trim());
			}
		}
		editor.commit();
	}

	public void setBooleanValue(String name, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	/**
	 * Returns true once after initialize records a newer config version, then removes the flag, so
	 * later calls return false until the next detection.
	 */
	public boolean consumeNewVersionFlag() {
		boolean result = prefs.getBoolean("android.NEW.VERSION.DETECTED", false);
		
		if(result) {
			Editor editor = prefs.edit();
			editor.remove("android.NEW.VERSION.DETECTED");
			
			editor.commit();
		}
		
		return result;
	}

	/**
	 * Returns true only when the settings file exists, any first-run load succeeds, and no newer
	 * config version is pending. A pending version sets flags and returns false without starting
	 * the location service or loading release info.
	 */
	public boolean initialize(LogSink logger) {
		boolean result = false;
		
		prefs = RallenexApplication.instance.getSharedPreferences( packageName, Context.MODE_PRIVATE);
		
		
		if(isInstalled()) {
			boolean installed = prefs.getBoolean("android.APPLICATION_INSTALLED", false);
			// Counted before anything is loaded, so a value above zero means prefs survive from an
			// earlier install.
			int parameters = prefs.getAll().size();
			int lastConfig = prefs.getInt("android.CONFIG.VERSION", -1);
			
			AppLog.instance.log(TAG,  "onCreate(IniHandler(" + installed + " " + lastConfig + " = " + RallenexApplication.sessionCount);
			
			if(installed == false) {
			
				// uninstall clears the installed flag and deletes the file, so the next initialize
				// sees the app as not installed.
				if(!initializeSettings(logger)) {
					// we exit, eg. because of invalid imei!
					uninstall();
					return result;
				}
				
				Editor editor = prefs.edit();
				// Both branches mark the app installed. Only DEMO "0" also sets DEMO_EXPIRES_MS to
				// 0.
				if(prefs.getString("DEMO", null) != null && prefs.getString("DEMO", null).equals("0")) {
					editor.putBoolean("android.APPLICATION_INSTALLED", true);
					editor.putLong("DEMO_EXPIRES_MS", 0);
		        }
		        else {
		        	editor.putBoolean("android.APPLICATION_INSTALLED", true);
		        }
				// installed is always false inside this branch, so the menu version is set on
				// every first-run load.
				if(installed == false) {
					AppLog.instance.log(TAG, "Setting android.MENU.VERSION to 3");
					editor.putString("android.MENU.VERSION", String.valueOf(3));	
				}
				// Example: stored version -1 and sessionCount 3 on a device with old prefs.
				// Overwrite turns off, version 3 and the new-version flag are recorded, and the
				// method returns false. The same commit also stores the installed flag set above.
				if( lastConfig < RallenexApplication.sessionCount ) {
					editor.putBoolean("android.OVERWRITE.SETTINGS", false);
					editor.putInt("android.CONFIG.VERSION", RallenexApplication.sessionCount);
					editor.putBoolean("android.NEW.VERSION.DETECTED", true);
					
					if(parameters > 0) {
						editor.commit();
						AppLog.instance.log(TAG, "New Download Required: " + lastConfig + " " + RallenexApplication.sessionCount);	
						return result;
					}
				}

		        editor.commit();
					
			}
			else {
				
				// Same version check for an installed app. It stops before debug mode, location
				// and release info are applied.
				if( lastConfig < RallenexApplication.sessionCount ) {
					
					Editor editor = prefs.edit();
					
					editor.putBoolean("android.OVERWRITE.SETTINGS", false);
					editor.putInt("android.CONFIG.VERSION", RallenexApplication.sessionCount);
					editor.putBoolean("android.NEW.VERSION.DETECTED", true);
					editor.commit();
					
					AppLog.instance.log(TAG, "New Download Required: " + lastConfig + " " + RallenexApplication.sessionCount);	
					
					return result;
				}
				
				Map<String, ?> entries = prefs.getAll();
				for(String key : entries.keySet()) {
					if(key.equals("DBG")) {
						// DBG is expected as a numeric string. Another stored type throws
						// ClassCastException, and non-numeric text throws NumberFormatException.
						AppLog.instance.setDebugMode(Integer.valueOf((String)entries.get(key)) == 1);
					}
				}
			}
			
			// A missing LOCATIONON leaves the service off.
			if ("1".equals(getParameter("LOCATIONON"))) {
				
				AppLog.instance.log(TAG, "Starting Rallenex LocationService in IniHandler (on create)");

				Intent intent = new Intent(RallenexApplication.instance, RallenexLocationService.class);
				intent.putExtra("command", 1);
				AppLog.instance.log(TAG, "SETUP: Location Service 2");
				RallenexApplication.instance.startService(intent);
			}
			

			// Reads through RallenexApplication.settings rather than this object's prefs.
			if ("1".equals(RallenexApplication.settings.getParameter("SENDNETINFO"))) {
				NetworkStateReceiver.setEnabled(RallenexApplication.instance, true);
			}
			
			loadReleaseInfo();
			
			result = true;
		}
		else {
			AppLog.instance.log(TAG, "Dummy Default");
			result = false;
		}
		return result;
	}

	/**
	 * Writes the stream to rallenex.ini only while that file is absent. An existing file returns
	 * false without reading the stream. The caller keeps ownership of the input stream, which is
	 * not closed here.
	 */
	public boolean saveSettingsFile(InputStream is, LogSink logger) {
		boolean result = false;
		
		if(isInstalled() == false) {
			FileOutputStream out = null;
			try {
		    	out = RallenexApplication.instance.openFileOutput("rallenex.ini", Context.MODE_PRIVATE);
		    	byte[] buffer = new byte[8092];
		    	int length;
		    	while((length = is.read(buffer)) != -1) {
		    		out.write(buffer, 0, length);
		    	}
		    	result = true;
		    }
		    catch(FileNotFoundException e) {
		    	logger.log(TAG, "FileNotFoundException " + e.getMessage());
		    }
		    catch(IOException e1) {
		    	logger.log(TAG, "IOException " + e1.getMessage());
		    }
		    finally {
		    	if(out != null) {
		    		try {
		    			out.close();
		    		}
		    		catch(IOException e) { }
		    	}
		    }
			
			// On failure the partly written file is deleted, so isInstalled does not report a
			// truncated file as installed.
			if(result == false) {
				RallenexApplication.instance.deleteFile("rallenex.ini");
			}
		}
		
		return result;
	}
	
	/**
	 * Only keys that already exist are changed, and the new value keeps the stored type. The type
	 * is found by trying getString, then getInt, then getBoolean, where each ClassCastException
	 * moves to the next. For example, an int key with "2" stores 2, and a boolean key takes
	 * "1"/"true" or "0"/"false". Any other stored type, or an unparsable value, is only logged.
	 */
	public void setConfigValue(String name, String value) {
		
		if(prefs.contains(name) == false) {
			AppLog.instance.log(TAG, "Can not set not existing conf param " + name);
		}
		else {
			Editor editor = prefs.edit();
			
			try {
				prefs.getString(name, "");
				editor.putString(name, value);
				editor.commit();
			}
			catch(ClassCastException e) {
				try {
					prefs.getInt(name, 0);
					try {
						editor.putInt(name, Integer.parseInt(value));
						editor.commit();
					}
					catch(NumberFormatException nfe) {
						AppLog.instance.log(TAG, "Can not set integer conf param " + name + " to " + value);
					}
				}
				catch(ClassCastException e2) {
					try {
						prefs.getBoolean(name, false);
						if(value.equals("1") || value.equals("true")) {
							editor.putBoolean(name, true);
							editor.commit();
						}
						else if(value.equals("0") || value.equals("false")) {
							editor.putBoolean(name, false);
							editor.commit();
						}
						else {
							AppLog.instance.log(TAG, "Can not determine bool value of conf param " + name + " to " + value);
						}
					}
					catch(ClassCastException e3) {
						AppLog.instance.log(TAG, "Can not determine type of conf param " + name);
					}
				}
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Configuration:\n");
		Map<String, ?> entries = prefs.getAll();
		for(String key : entries.keySet())
		{
		   Object entry = entries.get(key);
		   
		   result.append(key + " = " + entry + "\n");
		}
		result.append("---\n");
		
		
		result.append("Hardware:\n");
		result.append("Build.BOARD = " + Build.BOARD + "\n");
		result.append("Build.BRAND = " + Build.BRAND + "\n");
		result.append("Build.DEVICE = " + Build.DEVICE + "\n");
		result.append("Build.DISPLAY = " + Build.DISPLAY + "\n");
		result.append("Build.FINGERPRINT = " + Build.FINGERPRINT + "\n");
		result.append("Build.HOST = " + Build.HOST + "\n");
		result.append("Build.ID = " + Build.ID + "\n");
		result.append("Build.MODEL = " + Build.MODEL + "\n");
		result.append("Build.PRODUCT = " + Build.PRODUCT + "\n");
		result.append("Build.TAGS = " + Build.TAGS + "\n");
		result.append("Build.TIME = " + Build.TIME + "\n");
		result.append("Build.TYPE = " + Build.TYPE + "\n");
		result.append("Build.USER = " + Build.USER + "\n");
		result.append("Build.VERSION.INCREMENTAL = " + Build.VERSION.INCREMENTAL + "\n");
		result.append("Build.VERSION.RELEASE = " + Build.VERSION.RELEASE + "\n");
		result.append("Build.VERSION.SDK = " + Build.VERSION.SDK_INT + "\n");
		result.append("---\n");
		
		return result.toString();
	}

	public boolean initializeFromLogger(LogSink logSink) {
		return initialize(logSink);
	}

	/**
	 * Stores the flag as the string "1" or "0", which isNotificationsOn reads with a default of
	 * "1". It then refreshes the ongoing notification using the MEX state.
	 */
	public void setNotifications(boolean on) {
		Editor editor = prefs.edit();
	    if(on) {
	    	editor.putString("NOTIFICATIONS", "1");
	    }
	    else {
	    	editor.putString("NOTIFICATIONS", "0");
	    }
	    editor.commit();

	    RallenexNotifier.getInstance(RallenexApplication.instance).updateOngoing(RallenexApplication.instance, isMex());
	}

	/**
	 * Skipped once DTMF1_VALID is "1". Otherwise DTMF1 must contain both "&DTMFP#" and "&LA#". For
	 * example, "&DTMFP#123&LA#" is stored back as "123&LA#" and marked valid. Any failure stores
	 * "0", so the check runs again next time.
	 */
	public boolean validateDtmf1() {
		boolean result = true;
		
		if(!prefs.getString("android.DTMF1_VALID", "0").equals("1")) {
		
			String dtmf1 = getParameter("DTMF1");
			
			// A missing DTMF1 is invalid. The "&DTMFP#" placeholder is removed because the prefix
			// is checked separately by validateDtmfConfig.
			if(dtmf1 != null && dtmf1.contains("&DTMFP#")) {
				dtmf1 = dtmf1.replace("&DTMFP#", "");
			}
			else {
				showToast("Invalid Rallenex Application Configuration");
				AppLog.instance.logError(TAG, "Invalid configuration DTMF1 does not contain DTMFP.");
				result = false;
			}
			// A missing "&LA#" fails without the toast shown for a missing "&DTMFP#".
			if(dtmf1 == null || !dtmf1.contains("&LA#")) {
				result = false;
			}
			
			Editor editor = prefs.edit();
			
			if(result) {
				// setPreference commits the DTMF1 value on its own, before this editor commits the
				// valid mark.
				setPreference("DTMF1", dtmf1);
				AppLog.instance.log(TAG, "Reconfiguring DTMF1, removing DTMFP result=" + dtmf1);
				editor.putString("android.DTMF1_VALID", "1");
			}
			else {
				editor.putString("android.DTMF1_VALID", "0");
			}
			
			editor.commit();	
		}
		
		return result;
	}

	public void setSplashShown(boolean shown) {
		Editor editor = prefs.edit();
		editor.putBoolean("android.SPLASH", shown);
		editor.commit();
	}
	
	/**
	 * A missing prefs object or a missing theme key both count as the default theme 1.
	 */
	public boolean isDefaultTheme() {
		return prefs == null || prefs.getInt("android.update.configuration.theme", 1) == 1;
	}
	
	/**
	 * Set by validateImei, and reported through isImeiValid and isLicensed.
	 */
	public boolean isImeiValidated() {
		return prefs.getBoolean("android.IMEI_VALIDATED", false);
	}

	public boolean isImeiValid() { return isImeiValidated(); }

	/**
	 * Licensed means the configured IMEI matched this device (validateImei).
	 */
	public boolean isLicensed() { return isImeiValidated(); }
	
	/**
	 * SIP counts as enabled only when CTISIP is the string "1". A missing key gives false.
	 */
	public boolean isSipEnabled() {
		return prefs.getString("CTISIP", "0").equals("1");
	}
	
	/**
	 * Reading MEX as a boolean and rewriting it through setMexEnabled also refreshes the
	 * notification and the widgets.
	 */
	public boolean isMex() {
		boolean result;
		try {
			result = prefs.getString("MEX", "0").equals("1");
		}
		catch(ClassCastException e) {
			// stored as a boolean; rewrite it in the string form
			result = prefs.getBoolean("MEX", false);
			setMexEnabled(result);
		}		
		return result;
	}
	
	/**
	 * Stores MEX as "1" or "0", updates the ongoing notification, then redraws every placed 1x2,
	 * 1x1, 1x4 and 2x4 widget. The status widget component is not queried here.
	 */
	public void setMexEnabled(boolean enable) {
		Editor editor = prefs.edit();
	    if(enable) {
	    	editor.putString("MEX", "1");
	    }
	    else {
	    	editor.putString("MEX", "0");
	    }
	    editor.commit();
	    
		RallenexNotifier.getInstance(RallenexApplication.instance).updateOngoing(RallenexApplication.instance, enable);
			
		Context context = RallenexApplication.instance;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget1x2Component);
	
		for(int appWidgetId : appWidgetIds) {
			AppLog.instance.log(TAG, "Updating Widget: " + appWidgetId);
			RallenexAppWidget1x2.updateWidget(context, appWidgetManager, appWidgetId);
		}
		
		appWidgetIds = appWidgetManager.getAppWidgetIds(widget1x1Component);
		
		for(int appWidgetId : appWidgetIds) {
			AppLog.instance.log(TAG, "Updating Widget: " + appWidgetId);
			RallenexAppWidget1x1.updateWidget(context, appWidgetManager, appWidgetId);
		}

		appWidgetIds = appWidgetManager.getAppWidgetIds(widget1x4Component);
		
		for(int appWidgetId : appWidgetIds) {
			AppLog.instance.log(TAG, "Updating Widget: " + appWidgetId);
			RallenexAppWidget1x4.updateWidget(context, appWidgetManager, appWidgetId);
		}

		appWidgetIds = appWidgetManager.getAppWidgetIds(widget2x4Component);
		
		for(int appWidgetId : appWidgetIds) {
			AppLog.instance.log(TAG, "Updating Widget: " + appWidgetId);
			RallenexAppWidget2x4.updateWidget(context, appWidgetManager, appWidgetId);
		}

		
	}
	
	public boolean isSystemLoggedIn() {
		return prefs.getBoolean("android.SYSTEM_LOGGEDIN", false);
	}
	
	@SuppressLint("DefaultLocale")
	public String getCtUsername() {
		// A missing CTUSERNAME gives "". toUpperCase uses the default locale.
		return prefs.getString("CTUSERNAME", "").toUpperCase();
	}
	
	public boolean isNotificationsOn() {
		return prefs.getString("NOTIFICATIONS", "1").equals("1");
	}
	
	public boolean isSplashShown() {
		// Defaults to true, so the splash counts as shown until setSplashShown stores otherwise.
		return prefs.getBoolean("android.SPLASH", true);
	}
	
	public boolean isInstalled() {
    	// Installed means only that rallenex.ini exists. The APPLICATION_INSTALLED flag is not
    	// consulted.
    	File file = RallenexApplication.instance.getFileStreamPath("rallenex.ini");
    	AppLog.instance.log(TAG, "isInstalled: " + file.exists());
    	return file.exists();
    }
	
	public void uninstall() {
		// Set installed to false
		if(RallenexApplication.settings != null) {
			// The flag is cleared through RallenexApplication.settings. The file is deleted even
			// when that reference is null.
			RallenexApplication.settings.setBooleanValue("android.APPLICATION_INSTALLED", false);
		}

		RallenexApplication.instance.deleteFile("rallenex.ini");
	}

	public void setSystemLoggedIn(boolean loggedIn) {
		Editor editor = prefs.edit();
		editor.putBoolean("android.SYSTEM_LOGGEDIN", loggedIn);
		editor.commit();
	}

	/**
	 * A command reply that opens a menu cancels a prepared presence change while the installed
	 * menu is active; the menu's own command prepares it again.
	 */
	public boolean isMenuActive() {
		// Returns the APPLICATION_INSTALLED flag, which initialize sets after a first-run load and
		// uninstall clears.
		return prefs.getBoolean("android.APPLICATION_INSTALLED", false);
	}

	/**
	 * Compares the IMEI setting with the id from ConfigManager.getDeviceId2. A match validates the
	 * app. A mismatch still validates it when android.TEST is present; otherwise it fails. With no
	 * IMEI setting, it returns false and the stored flag is left unchanged.
	 */
	public boolean validateImei() {
		boolean result = true;
		
		String imei = ConfigManager.getDeviceId2(RallenexApplication.instance);
		
		if (prefs.getString("IMEI", null) != null) {
			Editor editor = prefs.edit();
			// A null device id never equals the stored IMEI, so it counts as a mismatch.
			if (prefs.getString("IMEI", null).equals(imei)) {
				AppLog.instance.log(TAG, "licensed imei, licensed = " + prefs.getString("IMEI", null) + " device/sim= " + imei);
				editor.putBoolean("android.IMEI_VALIDATED", true);
			} else {
				AppLog.instance.log(TAG, "invalid imei, licensed = " + prefs.getString("IMEI", null) + " device/sim= " + imei);
				
				if (prefs.getString("android.TEST", null) != null) {
					showToast("Android testing enabled !!!");
					editor.putBoolean("android.IMEI_VALIDATED", true);
					AppLog.instance.log(TAG, "invalid imei, licensed = " + prefs.getString("IMEI", null) + " device/sim= "
							+ imei + " test is on, so i am ignoring it!!!");
				} else {
					editor.putBoolean("android.IMEI_VALIDATED", false);
					// settings.getValue is called on RallenexApplication.settings, which
					// uninstall() treats as possibly null.
					showToast(RallenexApplication.settings.getParameter("CLIENT") + " " + RallenexApplication.instance.getText( R.string.imeiincorrect) + " " + RallenexApplication.instance.getText( R.string.imeishutdown));
					result = false;
				}
			}
			editor.commit();
		} else {
			AppLog.instance.log(TAG, "no license for imei device/sim = " + imei + " installed");
			showToast("no license for imei device = " + imei + " installed");
			result = false;
		}
		return result;
	}
}
