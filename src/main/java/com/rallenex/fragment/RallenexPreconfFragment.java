/*
 * Form fragment whose pick button submits through PreconfSubmitListener. Each resume sets the
 * activity result to RESULT_CANCELED with the incoming formName extra, so leaving without
 * submitting reports a cancel for that form.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

public class RallenexPreconfFragment extends BaseFormFragment {

	private Button button;
	private String formName;
	Intent resultIntent;

	@Override
	public void bindButtonAction(Button button, int functionId) {
		showWarnings = true;
		
		button.setOnClickListener(new PreconfSubmitListener(this));
		
		this.button = button;
	}

	@Override
	protected Button getPickButton() {
		return this.button;
	}
	
	@Override
	public void onResume() {
		
		// cancelled by default, carrying the form name back
		formName = getActivity().getIntent().getStringExtra("formName");
		resultIntent = new Intent();
		resultIntent.putExtra("formName", formName);
		getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
		
		super.onResume();
	}

}
