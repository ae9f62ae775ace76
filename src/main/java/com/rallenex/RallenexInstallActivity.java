/*
 * Decides at start-up whether the app must download its configuration or can go straight to the
 * main screen. onResume reads the "UPDATE" extra. A missing extra (-1) runs checkInstallState
 * directly. A value of 0 asks the user to confirm an overwrite. A value of 1 sets the overwrite
 * flag, resets the application state and then runs checkInstallState. checkInstallState starts a
 * ConfigDownloadTask when the app is not installed, or is installed but not deployed (after a
 * reset). Once deployed it checks Play Services and calls goToMain. showFailureOrProceed shows the
 * initializer's collected errors, or repeats the check.
 */
package com.rallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rallenex.gcm.GcmHelper;
import com.rallenex.config.InstallManager;
import com.rallenex.config.PbxEntry;

public class RallenexInstallActivity extends SherlockActivity {
 
	
	private static final String TAG = RallenexInstallActivity.class.getSimpleName();
	
     /**
      * GCM registration is checked only when SIP is enabled. NEW_TASK together with CLEAR_TASK
      * makes RallenexActivity the root of a fresh task, so Back cannot return to this screen.
      * finish() then closes this instance as well.
      */
     void goToMain() {
      // Go to main app
         
        if (RallenexApplication.settings.isSipEnabled()) {
        	  GcmHelper.checkRegistration(RallenexApplication.instance);

        }

      Intent newIntent = new Intent(this, RallenexActivity.class);
      newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(newIntent);
      
      AppLog.instance.log(TAG, "Finish");
      finish();
      AppLog.instance.log(TAG, "FinishC");

  }
     
     
     
     /**
      * The task gets this activity twice, as owner and as context. execute starts it
      * asynchronously, so nothing is ready when this method returns.
      */
     private void fetchLicense(final Activity  context) {
       	ConfigDownloadTask task = new ConfigDownloadTask(this, context);
         task.execute(this);	
         
     }


     
     /**
      * Same pattern as fetchLicense, but it runs an InstallTask for the given PbxEntry.
      */
     void startUpdate(Activity context, PbxEntry pbx) {
       	   InstallTask configFetch  = new InstallTask(this, context, pbx);
     	   configFetch.execute(this);
         }
        
     
     void checkInstallState() {
    	  // Three outcomes: not installed means download; installed but not deployed means reset,
    	  // then download; deployed means go to the main screen.
    	  if (!RallenexApplication.initializer.isInstalled()) {
    		 fetchLicense(this);
    	  } else {
    		  if (!RallenexApplication.initializer.isDeployed()) {
    			  RallenexApplication.initializer.reset();
    	          fetchLicense(this);
    		  } else {
    	    	  PlayServicesChecker.checkPlayServices(this);
    	    	    goToMain();
    	      }
    	  }
     }
      
     void showFailureOrProceed() {
    	    // Errors are joined with no separator, so each message must carry its own spacing. The
    	    // log is cleared after either branch, so a later call starts from an empty log.
    	    if (RallenexApplication.initializer.getLogMessages().size() > 0) {
    		 
    		    setContentView(R.layout.downloadfailure); 
    		    
    		    TextView warningText =  (TextView) findViewById(R.id.problemtext);
    		    StringBuffer buf = new StringBuffer();
    		    for (String error : RallenexApplication.initializer.getLogMessages()) {
    		    	buf.append(error);
    		    }
    		    warningText.setText(buf.toString());
    		   
    	} else {
    		checkInstallState();
    	}
    	  RallenexApplication.initializer.clearLog();
     }
     
     void openRegister() {
            startActivity(new Intent(this, RallenexRegisterActivity.class));
     }
     
     void showNotRegisteredDialog() {
    	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	 alertDialogBuilder.setTitle(R.string.not_registered); 
    	 alertDialogBuilder.setMessage(R.string.phone_no_reg);
    	 // OK hands over to a PbxPickerListener and Cancel to a NotRegisteredCancelListener; both
    	 // receive this activity.
    	 alertDialogBuilder.setPositiveButton(R.string.strok, new PbxPickerListener(this));
    	 alertDialogBuilder.setNegativeButton(R.string.strcancel, new NotRegisteredCancelListener(this));
    	 alertDialogBuilder.show();

     }


     
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!RallenexApplication.settings.isDefaultTheme()) {
			setTheme(R.style.Theme_Sherlock);
		} 

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set. A false result, meaning the
		// feature is unavailable, is only logged.
		if(! requestWindowFeature(Window.FEATURE_PROGRESS) ){
			
			AppLog.instance.log(TAG, "Unable to get Window Feature");
		}
		
		
		
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		
		// -1 marks a launch without the extra; values other than -1, 0 or 1 match no case and do
		// nothing.
		int what = intent.getIntExtra("UPDATE", -1);
		
		
		AppLog.instance.log(TAG, "Received onResume " + what );
		switch (what) {
		case -1:
			checkInstallState();
			break;
		case 0:
			LayoutInflater layoutInflater = getLayoutInflater();
	        View questionView = layoutInflater.inflate(R.layout.question, null);
	        // The checkbox belongs to the inflated question view and is handed to
	        // OverwriteConfirmListener, which reads it when OK is pressed.
	        CheckBox cb = (CheckBox) questionView.findViewById(R.id.box);

	         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	         alertDialogBuilder.setTitle(R.string.updconfig); 
	         alertDialogBuilder.setMessage(R.string.update1);
	         alertDialogBuilder.setView(questionView);
	         // Not cancelable, so the dialog can only be left through OK or Cancel.
	         alertDialogBuilder.setCancelable(false);
	         alertDialogBuilder.setPositiveButton(R.string.strok, new OverwriteConfirmListener(this, cb));
	         alertDialogBuilder.setNegativeButton(R.string.strcancel, new UpdateCancelListener(this));
	         alertDialogBuilder.show();

	         break;
		case 1:
	 		  
	  		 // The overwrite flag is stored before the reset, so checkInstallState then runs
	  		 // against the freshly reset state.
	  		 RallenexApplication.settings.setBooleanValue("android.OVERWRITE.SETTINGS", true);
	  		 InstallManager.getInstance().resetApplicationState(this); 
	  		 
	  		  checkInstallState();
	  		 
	         break;
	         
		}

	}	
	
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			
		}
	}



}
