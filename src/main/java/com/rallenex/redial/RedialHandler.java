/*
 * Places an outgoing call in answer to two messages. Message 1 carries a tel Uri and the plain
 * number; it either dials at once or asks the server for a call-through number. Message 2 carries
 * the server's reply and dials a number built from it. The handler posts message 2 to itself with
 * obtainMessage, so dialUri and phoneNumber saved during message 1 are read again in message 2. A
 * new message 1 that arrives before the reply overwrites them.
 */
package com.rallenex.redial;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexCallStateListener;
import com.rallenex.contacts.ContactManager;
import com.rallenex.status.StatusController;

// Re-dials an outgoing call, either directly or through the call-through server,
// by starting the system call activity.
class RedialHandler extends Handler {

    /**
     * Kept from message 1 so that a failed call-through in message 2 can fall back to dialling the
     * original Uri.
     */
    private Uri dialUri = null;
    private String phoneNumber;

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            // Message 1: obj is the Uri to dial and the data bundle holds the bare number under
            // "number".
            case 1:
                dialUri = (Uri) msg.obj;
                AppLog.instance.log(ServerCommand.TAG, "RedialHandler invoked: " + dialUri);
                phoneNumber = msg.getData().getString("number");
                boolean callThru = false;

                if (RallenexApplication.settings.getParameter("IPCALLTHROUGH").equals("1")) {
                    // Call-through is used only when IPCALLTHROUGH is "1" and the number is longer
                    // than setting "IS". For example, with IS 4, "1234" (length 4) is dialled
                    // directly, while "01711234" (length 8) goes through the server.
                    callThru = (phoneNumber.length() > RallenexApplication.settings.getIntParameter("IS") );
                    if (callThru) {
                        ConnectivityManager cm = (ConnectivityManager) RallenexApplication.instance.
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        // With no active network, or one that is not connected, the server can't
                        // be reached, so the call falls back to a direct dial.
                        if (info == null || !info.isConnected()) {
                            callThru = false;
                        }
                    }
                }
                if (!callThru) {
                    Intent intent = new Intent(Intent.ACTION_CALL, dialUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppLog.instance.log(ServerCommand.TAG, "RedialHandler restarting dial: " + dialUri + " "
                            + PhoneNumberUtils.getNumberFromIntent(intent, RallenexApplication.instance));
                    RallenexApplication.instance.markSuppressed();
                    RallenexApplication.instance.startActivity(intent);
                } else {
                    AppLog.instance.log(ServerCommand.TAG, "Initiating Call Through: " + dialUri);
                    // The contact name for the number is sent with the request. Message 2 is read
                    // below as follows: arg1 of -1 means failure and obj holds the error detail;
                    // otherwise obj is the server's number string.
                    String toName = ContactManager.getInstance().findContactName(RallenexApplication.instance.getContentResolver(), phoneNumber);
                    Message m = obtainMessage(2);
                    StatusController.INSTANCE.sendIpCallData(RallenexApplication.instance, phoneNumber, toName, m);
                }
                break;

            // Message 2: the server's answer to the call-through request sent from message 1.
            case 2:
                Uri dialThru = null;
                // handle callthru...
                if (msg.arg1 == -1) {
                    // callthru failed.
                    RallenexApplication.instance.markSuppressed();
                    // On failure the original Uri is dialled and a toast shows the resource text
                    // followed by obj.
                    dialThru = dialUri;
                    Toast.makeText(RallenexApplication.instance, RallenexApplication.dataStore.getResource("internetresperror")
                            + msg.obj, Toast.LENGTH_LONG).show();
                }
                else {
                    // callthru worked
                    // pick the number to dial from the server response
                    String resNumber = (String) msg.obj;

                    if (resNumber == null) {
                        resNumber = "";
                    } else if (resNumber.startsWith(",")) {
                        // A reply that starts with a comma keeps only the text after its last
                        // comma. For example, ",12,345" gives "345", while ",," gives "", which
                        // then dials SWTBNR alone.
                        resNumber = resNumber.substring(resNumber.lastIndexOf(',') + 1);
                    }

                    AppLog.instance.log(ServerCommand.TAG, "CallThrough success from webserver = '" + msg.obj + "'");

                    if (resNumber.length() > 0) {
                        // This tests the raw msg.obj because resNumber has already lost its
                        // commas. For a comma-prefixed reply the dialled text is SWTBNR, then
                        // DTMFP, then the extracted part, with MEXAVSLDTMF appended when DTMFAVSL
                        // is "1".
                        if (((String) msg.obj).startsWith(",")) {
                            if (RallenexApplication.settings.getParameter("DTMFAVSL").equals("1")) {
                                resNumber += RallenexApplication.settings.getParameter("MEXAVSLDTMF");
                            }
                            dialThru = Uri.fromParts("tel", RallenexApplication.settings.getParameter("SWTBNR")
                                    + RallenexApplication.settings.getParameter("DTMFP") + resNumber, null);
                        } else {
                            // A reply without a leading comma is dialled exactly as received.
                            dialThru = Uri.fromParts("tel", resNumber, null);
                        }
                    } else {
                        // A null or empty reply dials SWTBNR on its own.
                        dialThru = Uri.fromParts("tel", RallenexApplication.settings.getParameter("SWTBNR"), null);
                    }
                }

                Intent intent = new Intent(Intent.ACTION_CALL, dialThru);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppLog.instance.log(ServerCommand.TAG, "RedialHandler callthrough dial: " + dialThru + " "
                        + PhoneNumberUtils.getNumberFromIntent(intent, RallenexApplication.instance));
                // The number the user asked for, not dialThru, is registered with the call-state
                // listener and the call log monitor, and the next call is marked to skip. All of
                // this happens before startActivity, so it is in place when the call begins.
                RallenexApplication.instance.markSuppressed();
                RallenexCallStateListener.setDialedNumber(phoneNumber);
                RallenexCallStateListener.skipNextCall();
                ServerCommand.callLogMonitor.setPendingNumber(phoneNumber);
                RallenexApplication.instance.startActivity(intent);
                break;

        }
    }
}
