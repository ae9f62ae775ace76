/*
 * Shows progress while a server command runs and reports its outcome when a completion message
 * with what equal to 2 arrives. showProgress has to be called before the result comes back, so the
 * dialog it creates exists to be dismissed. The result code in arg1 is passed on to an optional
 * original message and then becomes a failure toast (-1), a success toast (0), or an opened remote
 * menu whose activity id is that code. The context is held weakly, and each step that needs it is
 * skipped if it is gone.
 */
package com.rallenex.redial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexRemoteMenuActivity;
import com.rallenex.R;

import java.lang.ref.WeakReference;

class CommandResultHandler extends Handler {

	/**
	 * Created by showProgress only when the context is an Activity; stays null otherwise and is
	 * cleared once dismissed.
	 */
	private ProgressDialog p;
	/**
	 * Optional message to notify with the command's result code; null means nobody else is told.
	 */
	private Message originalMessage;
	/**
	 * A weak reference so a pending command does not keep a finished Activity alive; get() may
	 * return null at any step.
	 */
	private WeakReference contextRef;
	private int menuId;
	private boolean backOnCompletion;

	public CommandResultHandler(Context context, Message originalMessage,
			int menuId, boolean backOnCompletion) {
		this.originalMessage = originalMessage;
		contextRef = new WeakReference(context);
		this.menuId = menuId;
		this.backOnCompletion = backOnCompletion;
	}

	public void showProgress() {
		AppLog.instance.log(ServerCommand.TAG, "Command initiated ");
		Context context = (Context) contextRef.get();
		if (context != null) {
			if (context instanceof Activity) {
				// A dialog needs an Activity window, so other contexts get a long toast with the
				// same item title instead.
				p = ProgressDialog.show(context, "",
						RallenexApplication.configStore.getItemTitle(menuId), true);
			} else {
				Toast.makeText(context, RallenexApplication.configStore.getItemTitle(menuId),
						Toast.LENGTH_LONG).show();

			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Context context = (Context) contextRef.get();

		switch (msg.what) {
		// Only completion messages are acted on; any other what value is ignored.
		case 2:
			AppLog.instance.log(ServerCommand.TAG, "Command done " + msg.arg1);
			if (originalMessage != null) {
				// Copies the result code so the original target sees the same value, e.g. 0 for
				// success.
				originalMessage.arg1 = msg.arg1;
				originalMessage.sendToTarget();
			}
			if (p != null) {
				// Dismissing can throw IllegalArgumentException when the dialog's window is
				// already gone; it is swallowed and the reference is cleared either way.
				try {
					p.dismiss();
				} catch (IllegalArgumentException iae) {
				}
				p = null;
			}
			if (msg.arg1 == -1) {
				// A String in obj is shown as the failure text; anything else falls back to the
				// generic failure string.
				if (msg.obj != null && msg.obj instanceof String) {
					if (context != null) {
						Toast.makeText(context, (String) msg.obj,
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (context != null) {
						Toast.makeText(context, R.string.strfail,
								Toast.LENGTH_LONG).show();
					}
				}

			} else if (msg.arg1 == 0) {
				if (context != null) {
					Toast.makeText(context, context.getString(R.string.strok),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Any code other than -1 or 0 opens the remote menu, e.g. arg1 12 starts it with
				// activityId 12.
				if (context != null) {
					Intent i = new Intent(context,
							RallenexRemoteMenuActivity.class);
					i.putExtra("activityId", msg.arg1);
					// Starting an activity from a non-Activity context needs a new task.
					if (!(context instanceof Activity)) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(i);
				}

			}

			// Runs after the toast or menu launch, so the starting screen closes only once the
			// result has been shown.
			if (context != null && backOnCompletion) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
			break;
		}

	}

}
