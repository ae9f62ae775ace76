/*
 * Fetches, stores and activates the app's device configuration, which has three parts: settings,
 * menu files and module strings. When nothing usable is installed, a download asks the server with
 * the device id, the device model and, if one was chosen, a PBX. An HTML reply is a text message
 * or a list of PBXs. Any other reply is read as a zip archive, and its entries are copied into the
 * three parts. install() then loads all three parts and keeps the deployed flag. Errors and server
 * text go to a LogCollector that callers read through getLogMessages().
 */
package com.rallenex.config;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.rallenex.AppLog;
import com.rallenex.IniSettings;
import com.rallenex.MenuManager;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexBatteryReceiver;
import com.rallenex.RallenexNotifier;
import com.rallenex.resources.ResourceStringResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Download results: 1 success, 2 not licensed, 3 failure, 4 PBX list received.
 */
public class ConfigManager {

    /** Connect timeout to get online configuration. */
    private static int connectTimeout = 8000;

    /** Read timeout to get online configuration. */
    private static int readTimeout = 60000;

    /** OS version sent to the registration server. */
    private static int osVersion = 5;

    /**
     * Settings part; with files (the menu) and modules, one of the three parts that isInstalled()
     * checks and install() loads.
     */
    public IniSettings settings;
    
    public MenuManager files;
    
    public ResourceStringResolver modules;

    private Context context;

    private static String tag = ConfigManager.class.getSimpleName();

    /**
     * Holds raw PbxEntry objects; null until a download reply starts with '*', and replaced by
     * each such reply.
     */
    private ArrayList pbxList;

	/**
	 * Messages of the current operation; updateConfig() and clearLog() empty it, and
	 * getLogMessages() exposes it.
	 */
	private LogCollector logCollector;

	/**
	 * True only after install() loaded all three parts; a failed part or reset() sets it false.
	 */
	private boolean deployed;

    public ConfigManager(Context context) {    
    	this.context = context;
    	settings = new IniSettings();
    	files = new MenuManager();
    	modules = new ResourceStringResolver();
    	logCollector = new LogCollector();
    	deployed = false;
    }

    /**
     * If all three parts are already installed, they are only redeployed with no network use,
     * giving 1 or 3. Otherwise the configuration for the given PBX is requested, with newreg and
     * demoreq set, and downloadConfig's code is returned.
     */
    public int downloadPbxConfig(PbxEntry pbx) {
    	int res = 1;
    	if(isInstalled()) {
    		// local config is installed but not deployed?
    		install();	// some parts may be deployed, and get undeployed, if a part still fails.
    		if(!deployed) {
    			logCollector.log(tag, "Installation problem, Failed to deploy configuration.");
    			res = 3;
    		}
    	} else {
	        String imei = getDeviceId2(context);
	        String hardware = Build.MANUFACTURER.trim();
	        String
	        	hardwaremodel = Build.MODEL.trim(),
	        	pbxid = pbx.getPbxId(),
	        	prgtyp = pbx.getProgramType(),
	        	ctid = pbx.getCtId();
	        try {
	            // Values are put into the query as they are; the five-argument URI constructor
	            // below quotes characters that are illegal in a URI, such as a space in a model
	            // name.
	            String query = String.format(
	                "newreg=1&demoreq=1&action=d&imei=%s&dmanufacturer=%s&dmodel=%s&osversion=5&pbxid=%s&prgtyp=%s&ctid=%s&progversion=%d&menuelever=%d",
	                imei,
	                hardware,
	                hardwaremodel,
	                pbxid,
	                prgtyp,
	                ctid,
	                0,
	                3);
	
	            URL url = new URI(
	                "http",
	                "make.examplevendor.example",
	                "/examplevendorgetAndroidconf.php",
	                query,
	                null).toURL();
	
	            res = downloadConfig(url, imei);
	        } catch (MalformedURLException e) {
	        	logCollector.log(tag, "Failed to download configuration: " +
	                " MalformedUrlException: " + e.getMessage());
	        	res = 3;
	        } catch (URISyntaxException e) {
	        	logCollector.log(tag, "Failed to download configuration: " +
	                " UriSyntaxException: " + e.getMessage());
	        	res = 3;
	        }
    	}
        return res;
    }

    public int install(PbxEntry pbx) { return downloadPbxConfig(pbx); }

    /**
     * Opens url with the class timeouts and picks the outcome from the content type. Any exception
     * is logged and leaves the initial 3.
     */
    private int downloadConfig(URL url, String imei) {
        int res = 3;
        try {
           //Log url
            AppLog.instance.log(tag, "Download URL = " + url);

            URLConnection conn = url.openConnection();

            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            InputStream is = conn.getInputStream();
            String type = conn.getContentType();
            // An HTML reply carries a server message, not an archive; its first character picks
            // the result.
            if (type.equals("text/html")) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                int read;
                char[] buffer = new char[4096];
                StringBuffer messages = new StringBuffer();
                while ((read = isr.read(buffer)) != -1) {
                    messages.append(buffer, 0, read);
                }

                // The marker is stripped: '!' gives 2 (not licensed) and '*' gives 4 (PBX list).
                // Any other text gives 3 and is kept in full.
                if (messages.charAt(0) == '!') {
                	messages.deleteCharAt(0);
                	res = 2;
                	logCollector.addMessage(messages.toString());
                } else if (messages.charAt(0) == '*') {
                	messages.deleteCharAt(0);
                	res = 4;
                	pbxList = new ArrayList();
                	// One PBX per line, for example "Main;12;A;7" becomes an entry shown as Main;
                	// lines that don't parse are logged and skipped.
                	String[] lines = messages.toString().split("\n");
                	for(int i=0; i<lines.length; i++) {
                		PbxEntry p = parsePbxEntry(this, lines[i].trim());
                		if(p != null) 
                			pbxList.add(p);
                		else 
                			AppLog.instance.log(tag, "Unrecognized PBX: " + lines[i].trim());
                	}
                } else { 
                	res = 3;
                	logCollector.addMessage(messages.toString());
                }
            } else {
                // Any other content type is taken as a zip archive and installed straight from the
                // stream.
                res = installFromStream(imei, is);
            }
        } catch (MalformedURLException e) {
        	logCollector.log(tag, "Failed to download configuration: " +
                " MalformedUrlException: " + e.getMessage());
        } catch (SocketTimeoutException e) {
        	logCollector.log(tag, "Failed to Download configuration: Timeout: " +
                e.getMessage());
        } catch (IOException e) {
        	logCollector.log(tag, "Failed to Download configuration: " +
                " IOException: " + e.getMessage());
        } catch (Exception e) {
        	logCollector.log(tag, "Failed to Download configuration: "
        			+ e.getClass().getSimpleName()+" :" + e.getMessage());
        }
        return res;
    }

    /**
     * Needs exactly four ';'-separated fields: name, pbx id, program type, ct id. Anything else
     * returns null. String.split drops trailing empty fields, so "a;b;c;" has three and is
     * rejected.
     */
    private static PbxEntry parsePbxEntry(ConfigManager configManager, String desc) {
		String[] fields = desc.split(";");
		if(fields.length == 4) {
			return new PbxEntry(configManager, fields[0].trim(),
										fields[1].trim(),
										fields[2].trim(),
										fields[3].trim());
		}
		return null;
	}

	/**
     * Get the phone hardware id.
     *
     * @return the device id
     */
    public static String getDeviceId2(Context context) {
        // Its value is sent as the imei parameter in every request of this class.
        TelephonyManager mgr = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        return mgr.getDeviceId();
    }

    /**
     * The same request as downloadPbxConfig but without PBX fields or demoreq; updateConfig() uses
     * it when nothing is installed.
     */
    private int downloadDefaultConfig() {
        int res = 3;
        String imei = getDeviceId2(context);
        String hardware = Build.MANUFACTURER.trim();
        String hardwaremodel = Build.MODEL.trim();
        try {
            String query = String.format(
                "action=d&imei=%s&osversion=5&dmanufacturer=%s&dmodel=%s&newreg=1&progversion=%d&menuelever=%d",
                imei,
                hardware,
                hardwaremodel,
                0,
                3);

            URL url = new URI(
                "http",
                "make.examplevendor.example",
                "/examplevendorgetAndroidconf.php",
                query,
                null).toURL();
            res = downloadConfig(url, imei);
        } catch (MalformedURLException e) {
        	logCollector.log(tag, "Failed to download configuration: " +
                " MalformedUrlException: " + e.getMessage());
        } catch (URISyntaxException e) {
        	logCollector.log(tag, "Failed to download configuration: " +
                " UriSyntaxException: " + e.getMessage());
        }
        return res;
    }

	/**
	 * Entries go by name: conf/menu.xml to files, conf/conf.xml to settings, any other .xml to
	 * modules; other entries are skipped. The result is 1 only if every copy succeeded and
	 * install() then deployed, otherwise 3. IOExceptions from the stream reach the caller.
	 */
	public int installFromStream(String imei, InputStream inputStream) throws IOException {
		ZipInputStream zis = new ZipInputStream(inputStream);
		ZipEntry entry;
		int entries = 0;
		boolean success = false;
		// Starts true and is ANDed for each module entry, so an archive with no module files
		// counts as copied; settings and menu start false and need their entry.
		boolean modulesCopied = true;
		boolean menuCopied = false;
		while ((entry = zis.getNextEntry()) != null) {
			entries++;
			if(entry.getName().equals("conf/menu.xml")) {
				menuCopied = files.copyMenuFile(zis, logCollector);
				continue;
			}
			if (entry.getName().equals("conf/conf.xml")) {
				success = settings.saveSettingsFile(zis, logCollector);
				continue;
			} else if (entry.getName().endsWith(".xml")) {
				modulesCopied &= modules.acceptsStream(zis, logCollector);
				continue;
			}
		}
		// An empty archive means the server sent no configuration for this device id.
		if (entries == 0) {
			logCollector.log(tag, "License information for IMEI "+ imei
					+ " not found at examplevendor, check your license.");
		}

		boolean allCopied = success && menuCopied && modulesCopied;
		// The parts are checked again on disk before deploying, since a copy can report success
		// without the part being complete.
		boolean configDeployed = allCopied && isInstalled();
		if(configDeployed) {
			install();
			if(!deployed) {
				return 3;
			}
		} else {
			return 3;
		}
		return 1;
	}

	/**
	 * Returns the reply text, without a leading '!', or the exception message when the request
	 * fails. vendor is sent as id and product as password.
	 */
	public String registerClient(String product, String vendor) {
		String status = "";
		String imei = getDeviceId2(context);
		try {
		    String query = String.format(
		        "imei=%s&osversion=%d&id=%s&password=%s",
		        imei,
		        osVersion,
		        vendor,
		        product);
		
		    URL url = new URI(
		        "http",
		        "www.examplevendor.example",
		        "/helpers/clientregistration.php",
		        query,
		        null).toURL();
		    
	        //Log url without the query, which holds the password
	        AppLog.instance.log(tag, "Registration URL = " + url.getHost() + url.getPath());
	
	        URLConnection conn = url.openConnection();
	
	        conn.setConnectTimeout(connectTimeout);
	        conn.setReadTimeout(readTimeout);
	
	        InputStream is = conn.getInputStream();
	        AppLog.instance.log(tag, "Registration URL = got Connection");
	        InputStreamReader isr = new InputStreamReader(is);
	        int read;
	        char[] buffer = new char[4096];
	        StringBuffer messages = new StringBuffer();
	        while ((read = isr.read(buffer)) != -1) {
	        	AppLog.instance.log(tag, "Registration URL got " + read + " bytes");
	            messages.append(buffer, 0, read);
	        }

	        // The length check keeps an empty reply from failing on charAt(0).
	        if (messages.length() > 0 && messages.charAt(0) == '!') {
	        	messages.deleteCharAt(0);
	        }
	        status = messages.toString();
		    
		} catch (MalformedURLException e) {
			status = e.getMessage();
		} catch (SocketTimeoutException e) {
			status = e.getMessage();
		} catch (IOException e) {
			status = e.getMessage();
		} catch (URISyntaxException e) {
			status = e.getMessage();
		}
		return status;
	}

	public String register(String product, String vendor) { return registerClient(product, vendor); }

	/**
	 * After a successful registration the local installation is dropped, so the next install check
	 * downloads the configuration the server now holds for this device.
	 */
	public void finishRegistration() {
		clearLog();
		reset();
	}

	public void refreshModules(Context context) {
		modules.setContext(context);
	}

	/**
	 * True only when settings, menu files and modules are all present.
	 */
	public boolean isInstalled() {
		return 	settings.isInstalled()
				&& files.isInstalled()
				&& modules.isReady();
	}

	public boolean isDeployed() {
		return deployed;
	}

	/**
	 * Loads settings, then the menu, then modules. A failing part is removed and
	 * APPLICATION_INSTALLED is set false, but the later parts are still tried. The field starts
	 * true, and only failures set it false. The local variable deployed holds each later part's
	 * own result.
	 */
	public void install() {
		// Source application config
		deployed = true;
		boolean success = settings.initializeFromLogger(logCollector);
		if(!success) {
			settings.uninstall();
			settings.setBooleanValue("android.APPLICATION_INSTALLED", false);
			deployed = false;
		}

		// Source menu config and module resource strings
		boolean deployed = files.load(logCollector);
		if(!deployed) {
			files.clearMenuFiles();
			settings.setBooleanValue("android.APPLICATION_INSTALLED", false);
			this.deployed = false;
		}
		
		deployed = modules.accepts(logCollector);
		if(!deployed) {
			modules.reset();
			settings.setBooleanValue("android.APPLICATION_INSTALLED", false);
			this.deployed = false;
		}
		
		// All three parts succeeded
		if(this.deployed) {
	        if(isInstalled()) {
	        	AppLog.instance.log(tag, "Application Installed & Deployed");
	    		RallenexNotifier.getInstance(context).updateOngoing(context, settings.isMex());
	            new RallenexBatteryReceiver(RallenexApplication.instance);

	        }
	        settings.validateImei();
		}
		
	}

	/**
	 * The stored menu version must be 3, the same number sent as menuelever in download requests;
	 * any other value, e.g. 2, means the menu must be installed again.
	 */
	public boolean isMenuUpToDate() {
		AppLog.instance.log(tag, "Menu version "+settings.getParameter("android.MENU.VERSION"));
		if(settings.getIntParameter("android.MENU.VERSION") != 3) {
			AppLog.instance.log(tag, "Menu version is out of date, re-installing "+settings.getIntParameter("android.MENU.VERSION")+" != 3");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Messages are cleared first, so getLogMessages() then shows only this attempt. The result is
	 * 1 or 3 from redeploying, or the download code.
	 */
	public int updateConfig() {
		logCollector.clearMessages();
		// local config is installed but not deployed?
		int res;
        if(isInstalled()) {
	        install();
	        if(!deployed) {
	        	logCollector.log(tag, "Installation problem, Failed to deploy configuration.");
	        	res = 3;
	        } else {
	        	res = 1;
	        }
        } else {
        	//Attempt to get default config
            res = downloadDefaultConfig();
        }
        
        return res;
	}

	public Collection<String> getLogMessages() {
		return logCollector.getMessages();
	}

	public void clearLog() {
		logCollector.clearMessages();
	}

	/**
	 * Drops all three parts and sets deployed false; settings are uninstalled, and the
	 * KILL.STATUS.THREAD preference set to "0", only if they were installed.
	 */
	public void reset() {
		modules.reset();
		files.clearMenuFiles();
		if(settings.isInstalled()) {
			settings.uninstall();
			RallenexApplication.settings.setPreference("android.KILL.STATUS.THREAD", "0");
		}
		deployed = false;
	}

	/**
	 * Null until a download reply listed PBXs.
	 */
	public ArrayList getPbxList() {
		return pbxList;
	}
}
