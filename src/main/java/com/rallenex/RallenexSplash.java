/*
 * About and splash screen whose labels come from settings parameters, the package version and the
 * device id. Without the "ABOUT" extra, onResume posts message 0 with a 5-second delay to an
 * ActivityFinishHandler, and any touch finishes the screen. With the extra, the license-update
 * button is made visible. onPause hides that button again, so it only shows while resumed in about
 * mode. The two license buttons receive the device id through their listeners.
 */
package com.rallenex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallenex.config.ConfigManager;

public class RallenexSplash extends Activity {
	
	private static final String TAG = RallenexSplash.class.getSimpleName();
	
	
	public static String aboutExtra = "ABOUT";
	
	 
	
	private Button updLicenseButton;
	private Button copyLicenseButton;
	private Button resellerButton;



 
	private Handler handler = null;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.splash);
		
		 
		          
		
		// The field starts as null, so each new instance creates its own handler here.
		if (handler == null) {
			handler = new ActivityFinishHandler(this);
		}
		
		 
		TextView view =  (TextView) findViewById(R.id.app);
		view.setText(RallenexApplication.settings.getParameter("CLIENT"));
		
		
		 view =  (TextView) findViewById(R.id.version);
		view.setText(RallenexApplication.settings.getParameter("LICENSEVERSION"));
		
		 view =  (TextView) findViewById(R.id.build);
		  String text;
		try {
			// Looks up the version by the package of this class. If no package has that name, the
			// label is left empty.
			text = RallenexApplication.instance.getPackageManager().getPackageInfo(getClass().getPackage().getName(), 0).versionName;
        
			view.setText(text);

		} catch (PackageManager.NameNotFoundException e) {
			 text = "";
			view.setText(text);

		}
		
		 
		view =  (TextView) findViewById(R.id.name);
		view.setText(RallenexApplication.settings.getParameter("NAME"));
		
		view =  (TextView) findViewById(R.id.company);
		view.setText(RallenexApplication.settings.getParameter("COMPANYNAME"));
		
		view =  (TextView) findViewById(R.id.config);
		String name = RallenexApplication.settings.getParameter("PBXNAME");
		String location = RallenexApplication.settings.getParameter("CTSYSFNAME");
		// Name "Main" with location "Site" shows "Main (Site)"; an empty location shows just
		// "Main".
		view.setText(location.length() > 0 ? name +  " " + "(" + location + ")" : name);
         
		name = RallenexApplication.settings.getParameter("INSTALLNAME");
		
		
		view =  (TextView) findViewById(R.id.installation);
	
		
		view.setText(name);
		
		 TextView support0View =  (TextView) findViewById(R.id.support0);
		 TextView support1View =  (TextView) findViewById(R.id.support1);

		 String  pmodel = RallenexApplication.settings.getParameter("PMODEL"); 
		 String firstLabel, secondLabel;
		 
		 // "A:B" gives "A:" and "B:". "A" or "A:B:C" puts the whole string in the first view and
		 // leaves the second empty. split drops a trailing empty part, so "A:" yields one part and
		 // is shown unchanged.
		 String[] splitted = pmodel.split(":");
         if (splitted.length == 2) {
        	 firstLabel = splitted[0];
        	 secondLabel = splitted[1];
           
        	 support0View.setText(firstLabel + ":");
        	 support1View.setText(secondLabel + ":");
           } else {
        	   support0View.setText(pmodel);
          	   support1View.setText("");

           }
		
		view =  (TextView) findViewById(R.id.license);
		view.setText(RallenexApplication.settings.getParameter("MYLICID"));
		
	 
		
		view =  (TextView) findViewById(R.id.www);
		view.setText(RallenexApplication.settings.getParameter("WWW"));
		
		 String  deviceId =  ConfigManager.getDeviceId2(this);
  		view =  (TextView) findViewById(R.id.imei);
       view.setText(deviceId);
       
       updLicenseButton = (Button) findViewById(R.id.updlicense);
       updLicenseButton.setOnClickListener(new SendClientInfoListener(this, deviceId));
       
       copyLicenseButton = (Button) findViewById(R.id.copylicense);
       copyLicenseButton.setOnClickListener(new CopyDeviceInfoListener(this, deviceId));
       
       resellerButton = (Button) findViewById(R.id.reseller);
       String showResellerInfo = RallenexApplication.settings.getParameter("SHOWRESELLERINFO");
       // Anything other than exactly "1", including a missing value, hides the button. INVISIBLE
       // keeps the space it takes in the layout.
       if ((showResellerInfo != null) && showResellerInfo.equals("1")) {
    	   resellerButton.setOnClickListener(new ResellerClickListener(this));
       } else {
    	   resellerButton.setVisibility(View.INVISIBLE);
       }
       
       
       
	}
	
	@Override
	protected void onPause() {
		updLicenseButton.setVisibility(View.INVISIBLE);
		super.onPause();
	}

	
	@Override
	protected  void  onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		if (!intent.getBooleanExtra(aboutExtra, false)) {
			// Post a message to the handler, delayed by 5 seconds
			Message msg = handler.obtainMessage();
			msg.what =  0;
			// Each resume posts another message, and none are removed, so pausing and resuming can
			// queue several.
			handler.sendMessageDelayed(msg, 5000);		
		} else {
			 updLicenseButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch closes the screen at once, without waiting for the delayed message.
		finish();
		return true;
	}
}
