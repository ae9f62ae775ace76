/*
 * Builds one non-cancelable confirmation dialog per status button, with the configured item title
 * for the position followed by the given item as its text. A click on the button shows the dialog
 * only while the fragment is interactive. OK goes to AddStatusConfirmListener, which fills values
 * and runs the command, and Cancel goes to AddStatusCancelListener. As a ParamsProvider it returns
 * values as names, which stay null until OK is pressed, and returns the items passed in as values.
 */
package com.rallenex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.ParamsProvider;

class AddStatusDialog implements View.OnClickListener,ParamsProvider {
	final RallenexStatusFragment fragment;

    private Dialog dialog;
    
    /**
     * The config position: it selects the title shown here, the action names loaded on OK and the
     * command that is run.
     */
    int position;
    
    private String[] items;
    
    ImageButton button;
    
    /**
     * Stays null until AddStatusConfirmListener fills it, and getNames returns it as it is.
     */
    String[] values;


	public AddStatusDialog(final RallenexStatusFragment fragment, ImageButton button, final int position, final String[] items, final String item) {
		this.fragment = fragment;
		this.button = button;
		this.position = position;
		this.items = items;
		
	       
	    // The button is only ever enabled here, and only for an interactive fragment; otherwise it
	    // keeps its current state.
	    if (fragment.interactive) {
	    	button.setEnabled(true);
	    }
	    
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.alerttext,
				null);
					
		TextView text = (TextView) layout.findViewById(R.id.textView);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity());
		String message = RallenexApplication.configStore.getItemTitle(this.position) + " " + item;
		builder.setTitle(R.string.mystatus);
		// Because the dialog is not cancelable, back presses and outside touches do not close it,
		// so only OK or Cancel ends it.
		builder.setCancelable(false);
		text.setText(message);
		builder.setView(layout);
		builder.setPositiveButton(R.string.strok, new AddStatusConfirmListener(this));
	
		builder.setNegativeButton(R.string.strcancel, new AddStatusCancelListener(this));
		dialog = builder.create();
	}


	@Override
	public String[] getNames() {
		return values;
	}


	@Override
	public String[] getValues() {
		return items;
	}


	@Override
	public void onClick(View v) {
	    // Clicks while the fragment is not interactive are ignored, even though the dialog was
	    // already built.
	    if (fragment.interactive) {
	     dialog.show();
	    }
	}
	

}
