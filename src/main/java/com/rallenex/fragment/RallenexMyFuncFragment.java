package com.rallenex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Form whose only action is its spinner, which is kept invisible and opened automatically on
 * resume.
 */
public class RallenexMyFuncFragment extends BaseFormFragment {

	private Spinner spinner;
	
	@Override
	public void bindButtonAction(Button button, int functionId) {
		// we're always executing the spinner
	}

	@Override
	public void bindMyFunctionsSpinner(String emptyLabel, Spinner spinner, int functionId) {
		super.bindMyFunctionsSpinner(emptyLabel, spinner, functionId);
		this.spinner = spinner;
		this.spinner.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Button getPickButton() {
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Assumes bindMyFunctionsSpinner has already run; otherwise spinner is null here.
		this.spinner.performClick();
	}
	
}
