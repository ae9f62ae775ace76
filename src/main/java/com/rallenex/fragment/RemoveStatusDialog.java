/*
 * Builds one non-cancelable confirmation dialog per status button, with the mystatusremove string
 * and the given item as its text. A click shows the dialog only while the fragment is interactive.
 * OK goes to RemoveStatusConfirmListener, which disables the button and runs the remove command
 * for featureId with this object passed along; Cancel only closes the dialog.
 */
package com.rallenex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallenex.R;
import com.rallenex.ParamsProvider;

/**
 * Confirmation dialog for removing the status of a feature; it supplies no names or tags.
 */
class RemoveStatusDialog implements View.OnClickListener, ParamsProvider {

	final RallenexStatusFragment fragment;

	/**
	 * Mapped to a command position through getRemoveStatusId, but only when OK is pressed.
	 */
	int featureId;

	private Dialog dialog;

	private String[] noValues;

	ImageButton button;

	public RemoveStatusDialog(final RallenexStatusFragment fragment, ImageButton button,
			final int featureId, final String item) {
		this.fragment = fragment;
		// One shared empty array serves both getNames and getValues, so neither returns null.
		noValues = new String[0];
		this.featureId = featureId;
		this.button = button;

		// The constructor only ever enables the button; disabling it is left to the confirm
		// listener.
		if (fragment.interactive) {
			this.button.setEnabled(true);
		}

		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.alerttext, null);

		TextView text = (TextView) layout.findViewById(R.id.textView);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity());
		String message = fragment.getString(R.string.mystatusremove) + " " + item;
		builder.setTitle(R.string.mystatus);

		text.setText(message);
		builder.setView(layout);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.strok, new RemoveStatusConfirmListener(this));
		builder.setNegativeButton(R.string.strcancel, new RemoveStatusCancelListener(this));
		dialog = builder.create();
	}

	@Override
	public String[] getNames() {
		return noValues;
	}

	@Override
	public String[] getValues() {
		return noValues;
	}

	@Override
	public void onClick(View v) {
		// A click while the fragment is not interactive is dropped without showing anything.
		if (fragment.interactive) {
			dialog.show();
		}
	}

}
