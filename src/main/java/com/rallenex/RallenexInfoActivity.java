/*
 * Shows one block of text chosen from the launching intent, with an OK button wired to an
 * InfoCloseListener. onCreate applies the theme, inflates the layout and wires the button.
 * onResume reads the intent again on every resume and picks the first source that applies: an
 * "INFO" string key looked up in the data store, a positive "INFO_INT" resource id, a "TITLE" with
 * its "MESSAGE", or else the text from b.b shown in a scrollable view.
 */
package com.rallenex;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.common.b;

public class RallenexInfoActivity extends SherlockActivity {

	private TextView infoText;
	private Button okButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
  		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		} 
		setContentView(R.layout.activity_infotext);
          infoText = (TextView) findViewById(R.id.infotext);
          okButton = (Button) findViewById(R.id.ok);
          okButton.setOnClickListener(new InfoCloseListener(this));
    	super.onCreate(savedInstanceState);
		}

	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		
		// Cleared first, so a key with no stored resource leaves the view empty rather than
		// showing text from an earlier resume.
		infoText.setText("");
		
		String key = intent.getStringExtra("INFO");
		if (key != null) {
			String info = RallenexApplication.dataStore.getResource(key);
			if (info != null) {
				infoText.setText(info);
			}
		} else {
			int info = intent.getIntExtra("INFO_INT", -1);
			// The default -1 and a value of 0 both fall through, so only a positive resource id is
			// shown; anything else moves on to the title and message check.
			if (info > 0) {
			  infoText.setText(info);
			} else  if (intent.getStringExtra("TITLE") != null) {
	    	      setTitle(intent.getStringExtra("TITLE"));  
	    	      infoText.setText(intent.getStringExtra("MESSAGE"));
	    	} else {
				infoText.setText(b.b(this));
				infoText.setMovementMethod(new ScrollingMovementMethod());
			}
		}
	}
	
}
