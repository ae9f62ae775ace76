/*
 * Sends a text to the configured gateway number and reports its progress back through broadcasts
 * to this same receiver. sendSms splits the text into SMS parts and attaches sent and delivered
 * PendingIntents, marked by an OPERATION extra of 1 or 2, to the final part only. onReceive later
 * turns those broadcasts into log lines and toasts, and after delivery posts a message to the
 * command handler's status tracker.
 */
package com.rallenex.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;

import java.util.ArrayList;

public class RallenexSmsReceiver extends BroadcastReceiver
{
	private static final String TAG = RallenexSmsReceiver.class.getSimpleName();

	public static void sendSms(String msg, Context context)
	{

		SmsManager smsManager = SmsManager.getDefault();

		// Both intents target this receiver; the OPERATION extra is what onReceive switches on to
		// tell sent from delivered.
		Intent smsSentIntent = new Intent(context, RallenexSmsReceiver.class);
		smsSentIntent.putExtra("OPERATION", 1);
		Intent smsDeliveredIntent = new Intent(context, RallenexSmsReceiver.class);
		smsDeliveredIntent.putExtra("OPERATION", 2);

		// The request codes 1 and 2 keep the two PendingIntents apart, since intents that differ
		// only in extras count as equal and FLAG_UPDATE_CURRENT would otherwise merge them into
		// one.
		PendingIntent smsSentPendingIntent = PendingIntent.getBroadcast(context, 1, smsSentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent smsDeliveredPendingIntent = PendingIntent.getBroadcast(context, 2,
				smsDeliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		try
		{
			AppLog.instance.log(TAG, "sms, to " + RallenexApplication.settings.getParameter("GSMNUMBER") + " : "
					+ msg);
			ArrayList<String> msgList = smsManager.divideMessage(msg);

			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(msgList.size());
			ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(msgList.size());
			// Only the last part reports the sent and delivered status
			for (int i = 0; i < msgList.size(); i++)
			{
				// For a message split into 3 parts the lists become [null, null, sent] and [null,
				// null, delivered], so one status broadcast arrives per message instead of one per
				// part; each list keeps the same length as msgList.
				if (i < msgList.size() - 1)
				{
					sentIntents.add(null);
					deliveryIntents.add(null);
				}
				else
				{
					sentIntents.add(smsSentPendingIntent);
					deliveryIntents.add(smsDeliveredPendingIntent);
				}
			}

			smsManager.sendMultipartTextMessage(RallenexApplication.settings.getParameter("GSMNUMBER"), null, msgList,
					sentIntents, deliveryIntents);
			AppLog.instance.log(TAG, "SMS initiated!");
		}
		catch (NullPointerException e)
		{
			AppLog.instance.log(TAG,"NullPointer when sending SMS");
		}
		catch (IllegalArgumentException e)
		{
			// SmsManager throws IllegalArgumentException for an empty destination or message, so
			// an unset gateway number ends here and the user is asked to configure it.
			Toast
					.makeText(
							context,
							"Unable to send SMS, seems like you need to configure the SMS Gateway number",
							Toast.LENGTH_LONG
					).show();
		}
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle b = intent.getExtras();
		int op = intent.getIntExtra("OPERATION", 0);

		switch (op)
		{
			case 1:
				for (String key : b.keySet())
				{
					AppLog.instance.log(TAG,"SMS sent " + key + " = " + b.get(key));
				}
				// The sending result code is Activity.RESULT_OK only when the message went out;
				// any other code shows the failure text.
				Toast.makeText(context, getResultCode() == Activity.RESULT_OK ? R.string.smssent : R.string.strfail, Toast.LENGTH_LONG).show();
				break;

			case 2:
				for (String key : b.keySet())
				{
					AppLog.instance.log(TAG,"SMS delivered " + key + " = " + b.get(key));
				}
				Toast.makeText(context, R.string.smsdelivered, Toast.LENGTH_LONG).show();
				// Message.obtain with a handler sets that handler as the target, which
				// sendToTarget needs.
				Message m = Message.obtain(RallenexApplication.commandHandler.statusTracker);
				m.what = 2;
				m.sendToTarget();
				break;

			default:
				AppLog.instance.log(TAG,"Invalid Broadcast received");
		}
	}
}
