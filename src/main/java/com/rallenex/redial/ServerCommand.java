/*
 * Runs comma-separated server commands from menu items, choosing the action by the first
 * character, and owns the call-log monitor and the redial handler. boot has to run before the
 * dialing commands, since it stores the application used to reach telephony services and starts
 * the monitor; shutdown releases the monitor. executeCommand splits the string, refuses all
 * commands when the IMEI check fails, limits demo licenses to a few commands, runs the chosen
 * action (opening screens, dialing numbers or DTMF sequences, sending SMS, posting with progress,
 * saving settings), and then applies any ringer profile tied to the menu id. Progress-tracked
 * commands report back through CommandResultHandler and, for some, the presence tracker.
 */
package com.rallenex.redial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexCallStateListener;
import com.rallenex.RallenexRegisterActivity;
import com.rallenex.RallenexSplash;
import com.rallenex.RallenexWebActivity;
import com.rallenex.R;
import com.rallenex.preset.PresetStore;
import com.rallenex.sms.RallenexSmsReceiver;
import com.rallenex.status.PresenceManager;
import com.rallenex.status.PresenceStateHandler;
import com.rallenex.status.StatusManager;
import com.rallenex.config.InstallManager;
import com.rallenex.util.CommandProcessor;
import com.rallenex.util.PhoneNumberHelper;

public class ServerCommand {
	/**
	 * Log tag shared with the other classes of this package.
	 */
	static String TAG = ServerCommand.class.getSimpleName();
	/**
	 * Shared by every instance; started by boot and released by shutdown.
	 */
	static CallLogMonitor callLogMonitor = new CallLogMonitor();
	/**
	 * Static handler that receives the redial messages built by redial with what equal to 1.
	 */
	private static Handler redialHandler = new RedialHandler();
	/**
	 * Set only in boot; dialNumber and dialDtmfCode read it to get the telephony service.
	 */
	private RallenexApplication application;
	/**
	 * Target of the result message for the IP forwarding commands '5' and '6', handed to
	 * runWithProgress.
	 */
	public PresenceStateHandler statusTracker = new PresenceStateHandler();

	@SuppressLint("DefaultLocale")
	private void applyRingerProfile(Context context, int activityId) {
		// Menu ids are matched as dot-delimited tokens, so id 3 looks for ".3." and does not match
		// a list such as ".13.".
		final String ringerProfileIndex = String.format(".%d.",activityId);
		if (RallenexApplication.settings.getParameter("PHONESTATGEN").contains(ringerProfileIndex)) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			AppLog.instance.log(TAG,"General Profile started based on menu " + activityId);
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		// Checked after the general list, so an id in both lists ends in silent mode.
		if (RallenexApplication.settings.getParameter("PHONESTATSILENT").contains(ringerProfileIndex)) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			AppLog.instance.log(TAG,"Silent Profile started based on menu " + activityId);
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
		// Runs whether or not a ringer mode was changed.
		RallenexApplication.configStore.openAction(activityId);
	}

	private void runWithProgress(Context context, Message message,
			int activityId, String commandString, boolean backOnCompletion) {
		// The status update comes from this handler with what 2, the only code its handleMessage
		// acts on, so the command's completion lands there.
		CommandResultHandler resultHandler = new CommandResultHandler(context,
				message, activityId, backOnCompletion);
		// Comes before posting so the dialog is already showing when the result arrives.
		resultHandler.showProgress();

		Message statusUpdate = resultHandler.obtainMessage();
		statusUpdate.what = 2;

		StatusManager.instance.postCommand(context, statusUpdate, commandString);
	}

	private void dialNumber(Context context, String destination) {
		AppLog.instance.log(TAG, "dialling:" + destination);
		TelephonyManager mTelephonyManager = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing or active call blocks dialing with a busy toast; only other states place the
		// call.
		switch (mTelephonyManager.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Toast.makeText(application,
					application.getText(R.string.callforwarddefaultbusy),
					Toast.LENGTH_LONG).show();
			break;
		default:
			final Uri uri = Uri.fromParts("tel",
					destination, null);
			AppLog.instance.log(TAG, "Triggering Call intent: " + uri.toString());
			final Intent intent = new Intent(Intent.ACTION_CALL, uri);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Both the call-state listener and the application record the number before the call
			// starts.
			RallenexCallStateListener.setDialedNumber(destination);
			application.setDialedNumber(destination);
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * Reads "key=value" tokens from index 1 on, skipping the command token. Because the command
	 * was split on commas, a token without "=" is a continuation of the previous value with its
	 * comma put back: "b,A=1,2,B=" stores A="1,2" and B="". Tokens without "=" before the first
	 * assignment are ignored, since parameter and value both stay null.
	 */
	private void saveConfParameters(Context context, String[] paramArray) {
		String parameter = null;
		String value = null;

		AppLog.instance.log(TAG, "Saving conf parameters...");
		for (int i = 1; i < paramArray.length; i++) {
			AppLog.instance.log(TAG, paramArray[i]);
			if (parameter == null) {
				if (paramArray[i].contains("=")) {
					parameter = paramArray[i].substring(0,
							paramArray[i].indexOf("="));
					// An "=" as the last character gives an empty value.
					if (paramArray[i].indexOf("=") == paramArray[i].length() - 1) {
						value = "";
					} else {
						value = paramArray[i].substring(paramArray[i]
								.indexOf("=") + 1);
					}
				}
				AppLog.instance.log(TAG, "Parsing Commands, be ware of the malicious ',': "
						+ parameter + "=" + value);
			} else {
				// previous assignment is not complete. Check if we can complete.
				if (paramArray[i].contains("=")) {
					// complete previous assignment and start the next one
					AppLog.instance.log(TAG, "Parsing Command done: " + parameter + "="
							+ value);
					RallenexApplication.settings.setPreference(parameter, value);
					parameter = paramArray[i].substring(0,
							paramArray[i].indexOf("="));
					if (paramArray[i].indexOf("=") == paramArray[i].length() - 1) {
						value = "";
					} else {
						value = paramArray[i].substring(paramArray[i]
								.indexOf("=") + 1);
					}
				} else {
					// handle separation ',' with additional value behaviour
					value += "," + paramArray[i];
					AppLog.instance.log(TAG, "Parsing Commands, be ware of the malicious ',': "
							+ parameter + "=" + value);
				}
			}
			// Stores after every token, so a value that grows through continuations is rewritten
			// each time and confirmPreset runs once per token.
			if (parameter != null || value != null) {
				AppLog.instance.log(TAG, "Parsing Command done: " + parameter + "="
						+ value);
				RallenexApplication.settings.setPreference(parameter, value);
				PresetStore.getInstance(context).confirmPreset(parameter);
			}
		}
	}

	/**
	 * Dials vxnr, then the DTMFP setting, the computed pcode and the DTMF code as one tel: number,
	 * e.g. vxnr "100" and code "4" give "100" + DTMFP + pcode + "4". A ringing or active call
	 * blocks it.
	 */
	private void dialDtmfCode(String vxnr, String dtmfcode, Context context) {
		AppLog.instance.log(TAG, "vxnr:" + vxnr);
		AppLog.instance.log(TAG, "dtmfcode:" + dtmfcode);

		TelephonyManager mTelephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		switch (mTelephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Toast.makeText(context, context.getText(R.string.callforwarddefaultbusy),
						Toast.LENGTH_LONG).show();
				break;
			default:
				String pcode = PhoneNumberHelper.buildPcode(RallenexApplication.dataStore,
						RallenexApplication.settings, AppLog.instance);

				// No call is placed and nothing is recorded when buildPcode returns null.
				if (pcode == null) {
					AppLog.instance.log(TAG, "PcodeMask computed to null, aborting");
					break;
				}
				String destination = vxnr + RallenexApplication.settings.getParameter("DTMFP")
						+ pcode + dtmfcode;
				final Uri uri = Uri.fromParts("tel", destination, null);
				AppLog.instance.log(TAG, "Triggering Call intent: " + uri.toString());
				final Intent intent = new Intent(Intent.ACTION_CALL, uri);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// The monitor tracks the bare vxnr, while the application and listener record the
				// full dialed sequence.
				setPendingNumber(vxnr);
				application.setDialedNumber(destination);
				RallenexCallStateListener.setDialedNumber(destination);
				context.startActivity(intent);
				break;
		}
	}

	public void shutdown() {
		AppLog.instance.log(TAG, "Server Shutdown!!!");
		callLogMonitor.release();
	}

	/**
	 * Queues a what 1 message for the static redial handler, with the uri as obj and the number in
	 * its data bundle.
	 */
	public void redial(Uri uri, String number) {
		AppLog.instance.log(TAG, "Redial initiated, creating message: "
					+ uri.toString());
			final Message m = redialHandler.obtainMessage();
			m.what = 1;
			m.obj = uri;
		m.getData().putString("number", number);
		m.sendToTarget();
	}

	/**
	 * Must run before any dialing command, since it sets the application those commands use.
	 */
	public void boot(RallenexApplication application) {
		AppLog.instance.log(TAG, "Server Booting!!!");
		this.application = application;
		callLogMonitor.start(application);
	}

	public void setPendingNumber(String pendingNumber) {
		callLogMonitor.setPendingNumber(pendingNumber);
	}

	public void executeCommand(String serverCmd, int activityId,
			Context context, boolean backOnCompletion) {
		String optvalue[] = null;
		AppLog.instance.log(TAG, "serverCmd:" + serverCmd);
		// split(",") drops trailing empty tokens, so "w,123," gives two elements and passes the
		// length check of 'w'.
		optvalue = serverCmd.split(",");

		String parameter = optvalue[0];
		for (int i = 0; i < optvalue.length; i++) {
			AppLog.instance.log(TAG, "Inparameter[" + i + "]: " + optvalue[i]);
		}
		// An invalid IMEI blocks every command, including the ringer profile step at the end.
		if (!RallenexApplication.settings.isImeiValid()) {
			Toast.makeText(
					context,
					RallenexApplication.settings.getParameter("CLIENT") + " "
							+ context.getText(R.string.imeiincorrect) + " "
							+ context.getText(R.string.imeishutdown),
					Toast.LENGTH_LONG).show();
		} else {
			// A demo license only allows a few commands
			if (!RallenexApplication.settings.getParameter("DEMO").equals("0")) {
				// Any DEMO value other than "0" allows only 'p', 'f' and 'z'; 'u' gets its own
				// message, and both refusals return before the ringer profile.
				switch (parameter.charAt(0)) {
				case 'p':
				case 'f':
				case 'z':
					break;
				case 'u':
					Toast.makeText(context, R.string.upgradethroughreinstall,
							Toast.LENGTH_LONG).show();
					return;
				default:
					Toast.makeText(context, R.string.isdemolicense,
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			switch (parameter.charAt(0)) {
			case 'f':
				AppLog.instance.log(TAG, "*** Register ****:");
				Intent i = new Intent(context, RallenexRegisterActivity.class);
				if (!(context instanceof Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i);
				break;
			case 'z':
				AppLog.instance.log(TAG, "*** Open Web Link ****:");
				String link = optvalue[1]; // URL
				for (int ic = 2; ic < optvalue.length; ic++) {
					if (ic == 2) {
						if (optvalue[ic].contains("=")) {
							link += "?"; // GET parameters
						}
						link += optvalue[ic];
					} else {
						link += "&" + optvalue[ic];
					}
				}
				final Uri uri = Uri.parse(link);
				AppLog.instance.log(TAG, "WebLink = " + uri.toString());
				Intent launch = new Intent(Intent.ACTION_VIEW, uri);
				if (!(context instanceof Activity)) {
					launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(launch);
				break;
			case 'r':
				AppLog.instance.log(TAG, "*** Open Web Link in WebView ****:");
				if (optvalue.length != 3) {
					AppLog.instance.log(TAG,
							"FAILED: Command 'r' expects 2 arguments...");
					break;
				} 
				String url = optvalue[1];
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				String [][] params = CommandProcessor.parseParameters(optvalue[2]);
				Uri.Builder ub = Uri.parse(url).buildUpon();
				// Each parsed row is used as a name and value pair of the query.
				for (int i1 = 0; i1 < params.length; i1++) {
					ub.appendQueryParameter(params[i1][0], params[i1][1]);
				}
				Uri cmd = ub.build();
				
				AppLog.instance.log(TAG, "WebLink = " + cmd.toString());
				Intent intent = new Intent(context, RallenexWebActivity.class);
				if (!(context instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// The web screen gets the URL without a query and the encoded query separately
				// under POST.
				intent.putExtra("URL", url);
				intent.putExtra("POST", cmd.getEncodedQuery());
				context.startActivity(intent);
				break;
			case 'p':
				AppLog.instance.log(TAG, "*** Visa About ****:");
				intent = new Intent(RallenexApplication.instance,
						RallenexSplash.class);
				intent.putExtra(RallenexSplash.aboutExtra, true);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				break;

			case 'h':
				// Presence patterns
				AppLog.instance.log(TAG, "*** Presence ****:");
				// The second token is the number; every later token is joined back with commas
				// into the DTMF code, so "h,123,4,5" dials 123 with code "4,5".
				if (optvalue.length >= 3) {
					String mex = "";
					if (optvalue[1] != null && optvalue[2] != null) {
						for (int ic = 2; ic < optvalue.length; ic++) {
							if (mex.length() == 0) {
								mex = mex + optvalue[ic];
							} else {
								mex = mex + "," + optvalue[ic];
							}
						}
						Toast.makeText(
								context,
								RallenexApplication.settings
										.getParameter("PBXPREFIX")
										+ " "
										+ RallenexApplication.configStore.getItemTitle(activityId),
								Toast.LENGTH_LONG).show();
						dialDtmfCode(optvalue[1], mex, context);
					} else {
						AppLog.instance.log(TAG,
								"FAILED: Commands 'h' and 'a' expects 3 arguments...");
					}
				} else {
					AppLog.instance.log(TAG,
							"FAILED: Commands 'h' and 'a' expects 3 arguments...");
				}
				break;
			case 'a':
				AppLog.instance.log(TAG, "*** VoiceMail ****:");
				// Same rules as 'h': "a,123,9" dials 123 with code "9".
				if (optvalue.length >= 3) {
					String mex = "";
					if (optvalue[1] != null && optvalue[2] != null) {
						for (int ic = 2; ic < optvalue.length; ic++) {
							if (mex.length() == 0) {
								mex = mex + optvalue[ic];
							} else {
								mex = mex + "," + optvalue[ic];
							}
						}
						Toast.makeText(
								context,
								RallenexApplication.settings
										.getParameter("PBXPREFIX")
										+ " "
										+ RallenexApplication.configStore.getItemTitle(activityId),
								Toast.LENGTH_LONG).show();
						dialDtmfCode(optvalue[1], mex, context);
					} else {
						AppLog.instance.log(TAG,
								"FAILED: Commands 'h' and 'a' expects 3 arguments...");
					}
				} else {
					AppLog.instance.log(TAG,
							"FAILED: Commands 'h' and 'a' expects 3 arguments...");
				}
				break;
			case '7':
			case 'n':
				AppLog.instance
						.log(TAG, "*** Hanvisning / Vidarekoppling TotalView ****:");
				// Needs exactly three tokens; only the third is sent as the SMS text.
				if (optvalue.length == 3 && optvalue[2] != null) {
					AppLog.instance.log(TAG, "message: " + optvalue[2]);
					Toast.makeText(
							context,
							RallenexApplication.settings.getParameter("PBXPREFIX")
									+ " "
									+ RallenexApplication.configStore
											.getItemTitle(activityId),
							Toast.LENGTH_LONG).show();
					RallenexSmsReceiver.sendSms(optvalue[2], context);
				} else {
					AppLog.instance
							.log(TAG,
									"FAILED: Command '7' expects 3 arguments...");
				}
				break;
			case 'w':
				AppLog.instance.log(TAG, "*** Presence preconfigured number ****:");
				// Needs exactly two tokens; the second is dialed as given, with no DTMF suffix.
				if (optvalue.length == 2 && optvalue[1] != null) {
					AppLog.instance.log(TAG, "dialing: " + optvalue[1]);
					Toast.makeText(
						context,
						RallenexApplication.settings.getParameter("PBXPREFIX")
						+ " "
						+ RallenexApplication.configStore
						.getItemTitle(activityId),
						Toast.LENGTH_LONG).show();
					dialNumber(context, optvalue[1]);
				} else {
					AppLog.instance.log(TAG,
						"FAILED: Command 'w' expects 2 arguments...");
				}
				break;
			case '9':
				AppLog.instance.log(TAG, "*** Remove Presence preconfigured number ****:");
				// Same flow as 'w': the second token is dialed directly.
				if (optvalue.length == 2 && optvalue[1] != null) {
					AppLog.instance.log(TAG, "dialing: " + optvalue[1]);
					Toast.makeText(
						context,
						RallenexApplication.settings.getParameter("PBXPREFIX")
						+ " "
						+ RallenexApplication.configStore
						.getItemTitle(activityId),
						Toast.LENGTH_LONG).show();
					dialNumber(context, optvalue[1]);
				} else {
					AppLog.instance.log(TAG,
						"FAILED: Command '9' expects 2 arguments...");
				}
				break;
			case '2':
				AppLog.instance.log(TAG, "*** Login/out Debugmode ****:");
				// Needs exactly three tokens; a non-numeric third token is logged and leaves the
				// logged-in state unchanged.
				if (!(optvalue.length == 3 && optvalue[2] != null)) {
					AppLog.instance.log(TAG,
							"FAILED: Command '2' expects 3 arguments...");
					break;
				}
				try {
					Integer prid = Integer.parseInt(optvalue[2]);
					// One specific code logs in; any other number logs out.
					switch (prid) {
					case 43211:
						RallenexApplication.settings.setSystemLoggedIn(true);
						AppLog.instance.log(TAG, "Login Succeeded");
						break;
					default:
						RallenexApplication.settings.setSystemLoggedIn(false);
						break;
					}
				} catch (NumberFormatException nfe) {
					AppLog.instance.log(TAG, "Invalid string, not numeric");
				}
				break;
			case '4':
				AppLog.instance
						.log(TAG, "*** Tabort Hanvisning / Vidarekoppling SMS ****:");
				// Same as '7': the third token is sent as the SMS text.
				if (optvalue.length == 3 && optvalue[2] != null) {
					AppLog.instance.log(TAG, "message: " + optvalue[2]);
					Toast.makeText(
							context,
							RallenexApplication.settings.getParameter("PBXPREFIX")
									+ " "
									+ RallenexApplication.configStore
											.getItemTitle(activityId),
							Toast.LENGTH_LONG).show();
					RallenexSmsReceiver.sendSms(optvalue[2], context);
				} else {
					AppLog.instance
							.log(TAG,
									"FAILED: Command '4' expects 3 arguments...");
				}
				break;
			case '3':
				AppLog.instance
						.log(TAG, "*** Tabort Hanvisning / Vidarekoppling DTMF ****:");
				// Dials the second token followed by the third as the DTMF code.
				if (optvalue.length == 3 && optvalue[1] != null
						&& optvalue[2] != null) {
					Toast.makeText(
							context,
							RallenexApplication.settings.getParameter("PBXPREFIX")
									+ " "
									+ RallenexApplication.configStore
											.getItemTitle(activityId),
							Toast.LENGTH_LONG).show();
					dialDtmfCode(optvalue[1], optvalue[2], context);
				} else {
					AppLog.instance
							.log(TAG,
									"FAILED: Command '3' expects 3 arguments...");
				}
				break;
			case '5':
				AppLog.instance.log(TAG, "*** Hanvisning / Vidarekoppling IP ****:");
				if (optvalue.length != 3 || optvalue[1] == null
						|| optvalue[2] == null) {
					AppLog.instance.log(TAG,
							"FAILED: Command '5' expects 3 arguments...");
					break;
				}
				// The command string sent is the third token; the result code is then forwarded to
				// the presence tracker.
				Message msg = statusTracker.obtainMessage();
				msg.what = 2;
				runWithProgress(context, msg, activityId, optvalue[2],
						backOnCompletion);
				break;
			case '6':
				AppLog.instance
						.log(TAG, "*** Tabort Hanvisning / Vidarekoppling IP ****:");
				if (optvalue.length != 3 || optvalue[1] == null
						|| optvalue[2] == null) {
					AppLog.instance.log(TAG,
							"FAILED: Command '6' expects 3 arguments...");
					break;
				}
				// Same flow as '5', with the same tracker as the result target.
				msg = statusTracker.obtainMessage();
				msg.what = 2;
				runWithProgress(context, msg, activityId, optvalue[2],
						backOnCompletion);
				break;
			case 'k':
				AppLog.instance.log(TAG, "*** Callback IP ****:");
				if (optvalue.length != 3 || optvalue[1] == null
						|| optvalue[2] == null) {
					AppLog.instance.log(TAG,
							"FAILED: Command '5' expects 3 arguments...");
					break;
				}
				// Same flow as '5' and '6' but with no message to forward the result to.
				runWithProgress(context, null, activityId, optvalue[2],
						backOnCompletion);
				break;
			case 'e':
				AppLog.instance.log(TAG, "*** MEX OFF ****:lock="
						+ RallenexApplication.settings.getParameter("MEXLOCK"));
				// While MEXLOCK is "1", this command cannot switch MEX off and only explains the
				// lock.
				if (RallenexApplication.settings.getParameter("MEXLOCK").equals("1")) {
					Toast.makeText(context, R.string.mlmexlockedexpl,
							Toast.LENGTH_LONG).show();
				} else {
					RallenexApplication.settings.setMexEnabled(false);
				}
				break;
			case 'b':
			case 'y':
				// Both letters only store the settings carried in the remaining tokens.
				saveConfParameters(context, optvalue);
				break;
			case 'j':
				saveConfParameters(context, optvalue);
				// Stores the settings first so the extension state is applied with them in place.
				PresenceManager.applyExtensionState(context, activityId, 0, "");
				break;
			case 'd':
				// The raw third token is stored as DBG; debug mode is on only when it parses to 1.
				if (optvalue.length == 3 && optvalue[2] != null) {
					AppLog.instance.log(TAG, "*** debug on eller off ****:");
					AppLog.instance.log(TAG, "onoff:" + optvalue[2]);
					Integer onoff = Integer.parseInt(optvalue[2]);
					RallenexApplication.settings.setPreference("DBG", optvalue[2]);
					AppLog.instance.setDebugMode(onoff.intValue() == 1);
				} else {
					AppLog.instance.log(TAG,
							"FAILED: Command 'd' expects 3 arguments...");
				}
				break;
			case 'o':
				AppLog.instance.log(TAG, "*** Skickar logdata till nordvia ****:");
				// Needs exactly two tokens; the second is passed to the background log upload.
				if (optvalue.length == 2 && optvalue[1] != null) {
					AppLog.instance.uploadInBackground(optvalue[1]);
				} else {
					AppLog.instance.log(TAG,
							"FAILED: Command 'd' expects 2 arguments...");
				}
				break;
			case 'q':
				AppLog.instance.log(TAG, "*** Visa logfilen ****:");
				break;
			case 's':
				// Enable M-EX: 1=vxnr, 2=line access, 3=country code,
				// 4=operator voicemail
				if (optvalue.length >= 5) {
					AppLog.instance.log(TAG, "*** MEX ON ****:lock="
							+ RallenexApplication.settings.getParameter("MEXLOCK"));
					AppLog.instance.log(TAG, "vxnr:" + optvalue[1]);
					AppLog.instance.log(TAG, "linaccess:" + optvalue[2]);
					AppLog.instance.log(TAG, "countrycode:" + optvalue[3]);
					AppLog.instance.log(TAG, "operatorvoicemail:" + optvalue[4]);
					AppLog.instance.log(TAG, "DTMFP:" + RallenexApplication.settings.getParameter("DTMFP"));
					if (RallenexApplication.settings.getParameter("MEXLOCK").equals("1")) {
						Toast.makeText(context, R.string.mlmexlockedexpl,
								Toast.LENGTH_LONG).show();
					} else {
						RallenexApplication.settings.setMexEnabled(true);
					}
				} else {
					AppLog.instance
							.log(TAG,
									"FAILED: Commands 's' expects 5 arguments...");
				}
				break;
			case 'i':
				// MEX Lock Enable with 0 unlock 1 lock; required parameter
				// is optvalue[2], password is optvalue[3]
				if (optvalue.length >= 4) {
					AppLog.instance.log(TAG, "*** MEX LOCK ****:");
					AppLog.instance.log(TAG, "lock:" + optvalue[2]);
					AppLog.instance.log(TAG, "password:***");
					int lock = Integer.parseInt(optvalue[2]);
					String password = optvalue[3];
					LockResultCallback ls = new LockResultCallback(this, lock,
							password, context);
					// Three POST fields, lock, pw and imei, go to MEXLOCKURL, and
					// LockResultCallback handles the reply.
					final String[][] postParams = new String[3][2];
					postParams[0] = new String[] { "lock",
							String.valueOf(lock) };
					postParams[1] = new String[] { "pw",
							password };
					postParams[2] = new String[] { "imei",
							RallenexApplication.settings.getParameter("IMEI").trim() };
					PostLauncher.post(context, RallenexApplication.settings
							.getParameter("MEXLOCKURL"), postParams, ls);
				}
				break;
			case 'u':
			default: {
				// download defaults to true; only exactly "u,1" opens the installer without
				// downloading.
				if (parameter.charAt(0) == 'u') {
					AppLog.instance.log(TAG,
							"*** Refresh program installation ****:");
					boolean download = true;
					if (optvalue.length == 2 && optvalue[1] != null
							&& optvalue[1].equals("1")) {
						download = false;
					}
					InstallManager.getInstance().openInstallActivity(
							context, download);
				} else {
					AppLog.instance.log(TAG, "Unsupported Operation");
				}
				break;
			}
			}

			// Runs after every command that leaves the switch by break, including unsupported ones
			// and those that failed their argument checks.
			applyRingerProfile(context, activityId);
		}
	}
}
