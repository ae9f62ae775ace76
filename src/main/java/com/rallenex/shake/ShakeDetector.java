/*
 * Turns sensor events into commands posted through StatusController. A shake is sent once the
 * decaying sum of magnitude changes stays high. An orientation is sent once the dominant axis of a
 * settled reading holds long enough. Both append a postvar1 value to the CTORMOVDATA setting, and
 * each is sent only while its own setting is positive. One shared instance is kept, and
 * getInstance points it at the latest activity.
 */
package com.rallenex.shake;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.rallenex.RallenexApplication;
import com.rallenex.status.StatusController;

import java.util.Locale;

public class ShakeDetector implements SensorEventListener {
	private static ShakeDetector instance = null;
	//Motion Detection
	private long lastShakeTime = 0;
	private Orientation confirmedOrientation = Orientation.UNDEF;
	private Orientation candidateOrientation = Orientation.UNDEF;
	private int candidateCount = 0;
	Activity activity;
	private Handler handler = new ToastHandler(this);
	private float shakeLevel = 0;
	private static int shakeCount = 0;
	private float currentMagnitude = SensorManager.GRAVITY_EARTH;
	private float previousMagnitude = SensorManager.GRAVITY_EARTH;
	
	private ShakeDetector() {}
	
	public static ShakeDetector getInstance(Activity activity) {
		if(instance == null) {
			instance = new ShakeDetector();
		}
		instance.activity = activity;
		return instance;
		
	}
	
	private void sendOrientation(Orientation o){
		if(RallenexApplication.settings.getIntParameter(o.commandKey)>0){
			String data = RallenexApplication.settings.getParameter("CTORMOVDATA");
			// FACEDOWN, for example, appends "*postvar1:1#" to the stored data.
			data += String.format(Locale.US, "*postvar1:%d#", o.postVar);
			Message m = handler.obtainMessage();
			StatusController.INSTANCE.postCommand(activity, m, data);
		}
	}
	
	public static boolean isAnyOrientationEnabled(){
		int total = RallenexApplication.settings.getIntParameter("DEVORSHAKE");
		total += RallenexApplication.settings.getIntParameter("DEVLANDLEFT");
		total += RallenexApplication.settings.getIntParameter("DEVLANDRIGHT");
		total += RallenexApplication.settings.getIntParameter("DEVORUPDOWN");
		total += RallenexApplication.settings.getIntParameter("DEVORUPUP");
		total += RallenexApplication.settings.getIntParameter("DEVPORTRAIT");
		total += RallenexApplication.settings.getIntParameter("DEVPORTRAITDOWN");
		
		return (total>0);
	}

	private void sendShake(){
		if(RallenexApplication.settings.getIntParameter("DEVORSHAKE")>0){
			long now = System.currentTimeMillis();
			// At most one shake per second is sent; a lastShakeTime of 0 lets the first one
			// through.
			if( lastShakeTime==0 || now-lastShakeTime > 1000){
				lastShakeTime = now;
				String data = RallenexApplication.settings.getParameter("CTORMOVDATA");
				data += String.format("*postvar1:%d#", 3);
				Message m = handler.obtainMessage();
				StatusController.INSTANCE.postCommand(activity, m, data);
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		previousMagnitude = currentMagnitude;
		currentMagnitude = (float) Math.sqrt((x*x + y*y + z*z));
		// Decaying sum of magnitude changes
		shakeLevel = shakeLevel*0.9f + (currentMagnitude - previousMagnitude);
		// Example: at rest the magnitude stays near 9.81, so changes are 0 and the level decays by
		// a tenth per event. A jump to 14 adds 4.19, which passes 3.
		if(shakeLevel>3.0f){
			++shakeCount;
			// Six events in a row above 3 send a shake, and that event skips the orientation
			// checks. Any event at or below 3 resets the count.
			if(shakeCount > 5){
				sendShake();
				return;
			}
		} else {
			shakeCount = 0;
		}
		// Orientation is judged only while the level is below 0.1, so the device is nearly still.
		if(shakeLevel<0.1f){
			Orientation o = Orientation.UNDEF;
			// An axis counts when it carries over 75% of the magnitude, tested x, then y, then z.
			// A reading of (0, 0, 9.81) gives z/magnitude 1, so FACEUP.
			if( Math.abs(x/currentMagnitude) > 0.75){
				if(x<0)
					o = Orientation.H_RIGHT;
				else
					o = Orientation.H_LEFT;
				
				
			} else if( Math.abs(y/currentMagnitude) > 0.75){
				if(y<0)
					o = Orientation.P_UPSIDE;
				else
					o = Orientation.P_NORM;
				
			
			} else if ( Math.abs(z/currentMagnitude) > 0.75){
				if(z<0)
					o = Orientation.FACEDOWN;
				else
					o = Orientation.FACEUP;
				
				
			}
			// A new orientation is confirmed and sent on its eighth sighting. The first sighting
			// sets the candidate with count 0, the next six raise it to 6, and the eighth passes
			// count > 5. Other readings do not reset the count; only a different orientation does.
			if( !o.equals(Orientation.UNDEF) && !o.equals(confirmedOrientation) ){
				if( !candidateOrientation.equals(o) ){
					candidateOrientation = o;
					candidateCount = 0;
					
				} else if( candidateCount > 5 ){
					confirmedOrientation = o;
					sendOrientation(confirmedOrientation);
					
				} else {
					++candidateCount;
				}
			}
		}	
	}
}
