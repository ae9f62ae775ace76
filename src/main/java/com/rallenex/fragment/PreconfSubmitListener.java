/*
 * Submits the preset form: on valid input it puts the field names, values and activityId into the
 * fragment's resultIntent, returns RESULT_OK and finishes, which BaseFormFragment handles as
 * request 1001. On invalid input it may toast and sets RESULT_CANCELED but leaves the activity
 * open for correction.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.rallenex.R;

class PreconfSubmitListener implements View.OnClickListener {

	final RallenexPreconfFragment fragment;
	PreconfSubmitListener(RallenexPreconfFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		if (fragment.validateInputs()) {
			fragment.resultIntent.putExtra("parameterNames",
					fragment.getNames());
			fragment.resultIntent.putExtra("parameterValues",
					fragment.getValues());
			fragment.resultIntent.putExtra("activityId", fragment.activityId);
			fragment.getActivity().setResult(Activity.RESULT_OK,
					fragment.resultIntent);
			fragment.getActivity().finish();
			// return to calling activity
		} else {
			if (fragment.showWarnings)
			Toast.makeText(fragment.getActivity(),
					fragment.getText(R.string.alertdefaultwronginputtryagain),
					Toast.LENGTH_LONG).show();
			fragment.getActivity().setResult(Activity.RESULT_CANCELED,
					fragment.resultIntent);
		}

	}

}
