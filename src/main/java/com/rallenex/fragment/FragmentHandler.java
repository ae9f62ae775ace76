/*
 * Handles messages for a status fragment held through a weak reference. A what-3 message with a
 * non-null BaseResponse in obj is shown through showStatus with false. Other codes, a null obj or
 * a collected fragment are ignored.
 */
package com.rallenex.fragment;

import android.os.Handler;
import android.os.Message;

import com.rallenex.featurenames.BaseResponse;

import java.lang.ref.WeakReference;

class FragmentHandler extends Handler {
	private WeakReference fragmentRef;

	public FragmentHandler(final RallenexStatusFragment fragment) {
		fragmentRef = new WeakReference(fragment);
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 3:
			final BaseResponse s = (BaseResponse) msg.obj;
            if (s != null) {
            	final RallenexStatusFragment fragment = ((RallenexStatusFragment)fragmentRef.get());
 
            	if (fragment != null) {
            		fragment.showStatus(s, false);
            	}
            }
			break;

		}

	}
}
