/*
 * Dismisses AddStatusDialog's confirmation when its negative button is pressed and does nothing
 * else.
 */
package com.rallenex.fragment;

import android.content.DialogInterface;

class AddStatusCancelListener implements DialogInterface.OnClickListener {
	final AddStatusDialog parent;
	 AddStatusCancelListener(AddStatusDialog parent) {
		 this.parent = parent;
	 }

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// An IllegalArgumentException from dismiss is swallowed so that cancelling cannot crash
		// the activity.
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {

		}
	}
	
}
