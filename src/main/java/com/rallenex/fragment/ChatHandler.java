/*
 * Shows a progress dialog for a chat command and reacts to the command's result messages. The chat
 * fragment is held weakly, so the result branches check it for null before using it, while the
 * stored progress dialog is dismissed and cleared regardless. Message 100 toasts a failure or OK;
 * on success it clears the input and removes this user's entry from chat.prefs, and in every case
 * it requests a MessageCache update. Message 101 only reports failures.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.R;
import com.rallenex.command.MessageCache;

import java.lang.ref.WeakReference;

  class ChatHandler extends Handler {
		private ProgressDialog progress;
		private WeakReference fragmentRef;
		public ChatHandler(final RallenexChatFragment fragment) {
			fragmentRef = new WeakReference(fragment);
		}

		/**
		 * fragmentRef.get() is used here without a null check, so this must only run while the
		 * fragment is alive. The dialog is indeterminate and is stored so that the result branches
		 * can dismiss it.
		 */
		public void showProgress(final int resid) {
			AppLog.instance.log(RallenexChatFragment.TAG, "Command initiated ");
			progress = ProgressDialog.show(((RallenexChatFragment)fragmentRef.get()).getActivity(), ((RallenexChatFragment)fragmentRef.get()).getActivity()
					.getString(R.string.chat), ((RallenexChatFragment)fragmentRef.get()).getActivity()
					.getString(resid), true);

		}

		@Override
		public void handleMessage(final Message msg) {
			// The fragment may be null once it has been collected; the progress dialog is still
			// dismissed in that case.
			final RallenexChatFragment  fragment = (RallenexChatFragment)fragmentRef.get();

			switch (msg.what) {

			case 100:
				AppLog.instance.log(RallenexChatFragment.TAG, "Command done "
						+ msg.arg1);

				if (progress != null) {

					// An IllegalArgumentException from dismiss is ignored, and the field is
					// cleared afterwards in every case.
					try {

						progress.dismiss();
					} catch (IllegalArgumentException ilex) {

					}
					progress = null;
				}
				// An arg1 of -1 marks failure. A String in obj is shown as it is, and any other
				// obj falls back to the strfail text.
				if (msg.arg1 == -1) {
					
					if (msg.obj != null && msg.obj instanceof String) {
						if (fragment != null) {
		
							Toast toast = Toast.makeText(fragment.getActivity(),
									(String) msg.obj, Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						if (fragment != null) {
							Toast toast = Toast.makeText(fragment.getActivity(),
									R.string.strfail, Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} else {
					if (fragment != null) {

						Toast toast = Toast.makeText(fragment.getActivity(),
								fragment.getActivity().getString(
										R.string.strok), Toast.LENGTH_LONG);
						toast.show();
						fragment.messageInput
								.setText("");
						// Only a success removes the chat.prefs entry keyed by the user id; commit
						// writes the change synchronously.
						SharedPreferences prefs = fragment
								.getActivity().getSharedPreferences(
										"chat.prefs",
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor edit = prefs.edit();
						edit.remove(fragment.userId);
						edit.commit();

					}

				}

				// MessageCache.requestUpdate runs after success and failure alike, with no reply
				// message.
				if (fragment != null) {
					MessageCache.requestUpdate(fragment.getActivity(), fragment.userId,
							null, 0, 30);
				}
				break;

			case 101:

				AppLog.instance.log(RallenexChatFragment.TAG, "Command done "
						+ msg.arg1);

				if (progress != null) {

					try {

						progress.dismiss();
					} catch (IllegalArgumentException ilex) {

					}
					progress = null;
				}

				// Unlike message 100, a successful 101 shows nothing, keeps the input text and
				// requests no further update.
				if (msg.arg1 == -1) {

					if (msg.obj != null && msg.obj instanceof String) {
						if (fragment != null) {
							Toast toast = Toast.makeText(fragment.getActivity(),
									(String) msg.obj, Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						if (fragment != null) {
							Toast toast = Toast.makeText(fragment.getActivity(),
									R.string.strfail, Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}

				break;
			default:
				break;
			}
		}

	}
