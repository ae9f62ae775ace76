package com.rallenex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.rallenex.preset.PresetStore;

/**
 * Started service that runs one configured command per start request. It reads "activityId" and
 * "formName" from the intent, loads that form's parameter names and values from PresetStore, and
 * passes itself to executeCommand as the ParamsProvider for them. Negative ids do nothing. When
 * the "DEMO" setting is not "0", only actions whose title starts with 'f', 'z' or 'p' run; the
 * rest show a toast instead.
 */
public class RallenexService extends Service implements  ParamsProvider {
	
    private static final String TAG = RallenexService.class.getSimpleName();
	
    private static final String[] EMPTY = new String[] {};
    
    private String[] names;
    private String[] values;
 	
	public RallenexService() {
		super();
	}
	
	
	    public int   handleCommand(Intent intent) {

	          String formName = intent.getStringExtra("formName");

			
	          int activity = intent.getIntExtra("activityId", -1);
	          
	          AppLog.instance.log(TAG, "Auto Triggering command " + activity + " "  +formName  );

	          if (activity >= 0) {
	          

	        	  
	        	  if (!RallenexApplication.settings.getParameter("DEMO").equals("0")) {
	        		 // Only the first character of the action title matters. For example, "u..."
	        		 // shows the reinstall message and "x..." shows the demo-license message, and
	        		 // both return before anything runs.
	        		 switch (RallenexApplication.configStore.getActionTitle(activity).charAt(0)) {
	        		 case 'f':
	        		 case 'z':
	        		 case 'p':
	        			 break;
	        		 case 'u':
	        			   Toast.makeText(RallenexApplication.instance, R.string.upgradethroughreinstall,
			   		      Toast.LENGTH_LONG).show();
	        			 return  START_NOT_STICKY;
	        		 default:
	        			 Toast.makeText(RallenexApplication.instance, R.string.isdemolicense,
				    		      Toast.LENGTH_LONG).show();
	        			 return  START_NOT_STICKY;
	        		 }

	        	  } 
	        	  
	        	  if (formName != null) {
	        		  
		        	  values =  PresetStore.getInstance(this).getValues(formName);
		              names  = PresetStore.getInstance(this).getNames(formName);
		              
		              // values is indexed with the same j, so it must hold at least as many
		              // entries as names.
		              for (int j= 0; j < names.length; ++j) {
		            	  AppLog.instance.log(TAG, "Parameter " + names[j] + "=" + values[j]);
		              } 
	        	  } else {
	        		  // Shared empty arrays, so getNames and getValues never return null once a
	        		  // command has run.
	        		  names=EMPTY;
	        		  values=EMPTY;
	        	  }
	   
	             // This service is passed both as the context and as the ParamsProvider, so the
	             // command reads the arrays set just above.
	             RallenexApplication.instance.executeCommand(this , activity, this,  false);
	          }

	        // START_NOT_STICKY: if the process is killed, the system does not restart the service
	        // without a new start request.
	        return START_NOT_STICKY ;  
	}
	
	   @Override
	    public String[] getNames() {
	        return names;
	    }

	    @Override
	    public String[] getValues() {
	        return values;
	    }


	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	  @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	       return handleCommand(intent); 
	    }

}
