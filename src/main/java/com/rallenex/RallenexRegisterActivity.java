/*
 * Registration screen with a code field, a password field and two buttons. Register is handled by
 * RegisterClickListener and Cancel by RegisterCloseListener, both given this activity. The
 * progress feature is requested before super.onCreate and before setContentView, and a false
 * result is only logged.
 */
package com.rallenex;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

public class RallenexRegisterActivity extends SherlockActivity {
	
	
	public static String TAG = RallenexRegisterActivity.class.getSimpleName();
	

	
	private Button registerButton;
	private Button cancelButton;

	
	/**
	 * Left package-visible, unlike the buttons; they are looked up once in onCreate.
	 */
	EditText codeField;
	EditText pwdField;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		} 
		
		if (!requestWindowFeature(Window.FEATURE_PROGRESS)) {
			
			AppLog.instance.log(TAG, "Unable to get Window Feature");
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register); 	
		
		
		registerButton = (Button) findViewById(R.id.register); 
		cancelButton = (Button) findViewById(R.id.cancel);  
		
	   	codeField = (EditText)findViewById(R.id.code);
    	pwdField = (EditText)findViewById(R.id.pwd);

	 	cancelButton.setOnClickListener(new RegisterCloseListener(this));
	    registerButton.setOnClickListener(new RegisterClickListener(this));
 
		
	}

	


}
