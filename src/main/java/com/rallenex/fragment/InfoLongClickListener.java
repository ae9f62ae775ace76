/*
 * On long click, opens RallenexInfoActivity with the stored text as the INFO extra. The context is
 * held weakly, so the listener does not keep it alive.
 */
package com.rallenex.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rallenex.RallenexInfoActivity;

import java.lang.ref.WeakReference;

class InfoLongClickListener implements View.OnLongClickListener {
	// info text shown in the popup activity on long click
	private String info;
	private WeakReference contextRef;

	public InfoLongClickListener(Context context, final String info) {
		this.info = info;
		contextRef = new WeakReference(context);
	}

	@Override
	public boolean onLongClick(final View v) {
		final Context context = ((Context) contextRef.get());
		if (context != null) {
			Intent intent = new Intent(context, RallenexInfoActivity.class);
			intent.putExtra("INFO", info);
			context.startActivity(intent);
		}
		// Returns true even when the context is gone, so the long click is consumed in every case.
		return true;
	}
}
