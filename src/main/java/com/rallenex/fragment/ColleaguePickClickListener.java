/*
 * Starts RallenexStatusColleagueActivity for a result with request code 1002, after storing the
 * clicked view's EditText as the fragment's inputText.
 */
package com.rallenex.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rallenex.RallenexStatusColleagueActivity;

class ColleaguePickClickListener implements View.OnClickListener {
	final BaseFormFragment fragment;

	ColleaguePickClickListener(final BaseFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// The clicked view's tag must hold an EditText or the cast throws, and it is stored before
		// the activity starts.
		fragment.inputText = (EditText) v.getTag();
		final Intent intent = new Intent(fragment.getActivity(),
				RallenexStatusColleagueActivity.class);
		fragment.startActivityForResult(intent, 1002);

	}

}
