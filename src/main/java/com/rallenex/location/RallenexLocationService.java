package com.rallenex.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.rallenex.AppLog;
import com.rallenex.status.PresenceManager;
import com.rallenex.status.StatusController;

import java.util.List;

/**
 * Location tracking while LOCATIONON is "1". The intent extra "command" is 1 to start and 2 to
 * stop. While started, every fix from the GPS and network providers is stored
 * (PresenceManager.saveLocation) and reported to the server (StatusController.sendLocation).
 */
public class RallenexLocationService extends Service implements LocationListener {

	private static final String TAG = RallenexLocationService.class.getSimpleName();

	/** Fixes are asked for at most this often (ms) ... */
	private static final long MIN_TIME = 5 * 60 * 1000;
	/** ... and only after a move of at least this many metres. */
	private static final float MIN_DISTANCE = 50;

	/**
	 * Both providers are registered when present, so fixes from either reach onLocationChanged.
	 */
	private static final String[] PROVIDERS = new String[] {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private boolean started = false;

	/**
	 * The most accurate last known location of all providers, the newer one of two equally
	 * accurate. With maxAge of 0 or more, only fixes at most maxAge ms old count; -1 takes any
	 * age. Returns null when there is none.
	 */
	public static Location findBestLastLocation(Context context, int maxAge) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		long now = System.currentTimeMillis();
		List<String> providers = manager.getAllProviders();
		for (String provider : providers) {
			Location location;
			// A provider this app may not read is skipped rather than ending the search.
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				AppLog.instance.log(TAG, "No permission for " + provider);
				continue;
			}
			// maxAge is in ms: with 60000 a fix older than one minute is skipped, and -1 skips
			// none by age.
			if (location == null || (maxAge >= 0 && now - location.getTime() > maxAge)) {
				continue;
			}
			if (best == null) {
				best = location;
			} else {
				// A fix without accuracy counts as the worst. Of a 20 m and a 65 m fix the 20 m
				// one wins, and of two equal ones the later getTime wins.
				float accuracy = location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE;
				float bestAccuracy = best.hasAccuracy() ? best.getAccuracy() : Float.MAX_VALUE;
				if (accuracy < bestAccuracy
						|| (accuracy == bestAccuracy && location.getTime() > best.getTime())) {
					best = location;
				}
			}
		}
		return best;
	}

	private void startUpdates() {
		// A second start command while running registers nothing more.
		if (started) {
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = manager.getAllProviders();
		for (String provider : PROVIDERS) {
			if (providers.contains(provider)) {
				try {
					// This is called from onStartCommand on the main thread, whose looper then
					// delivers the fixes.
					manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
					// Set once any provider registers. When none could, a later start command
					// tries again.
					started = true;
					AppLog.instance.log(TAG, "Location updates from " + provider);
				} catch (SecurityException e) {
					AppLog.instance.log(TAG, "No permission for " + provider);
				}
			}
		}
	}

	private void stopUpdates() {
		if (started) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Removes this listener from every provider at once.
			manager.removeUpdates(this);
			started = false;
			AppLog.instance.log(TAG, "Location updates stopped");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = intent.getIntExtra("command", 0);
		AppLog.instance.log(TAG, "Command " + command);
		// Any other value, including a missing extra (0), changes nothing and keeps the service
		// running.
		switch (command) {
		case 1:
			startUpdates();
			break;
		case 2:
			stopUpdates();
			stopSelf();
			return START_NOT_STICKY;
		}
		// Started, the service is brought back with its start intent if the system ends it.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// Without this, the LocationManager would keep calling a destroyed service.
		stopUpdates();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This is a start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		AppLog.instance.log(TAG, "Location " + location.getLatitude() + "," + location.getLongitude());
		PresenceManager.saveLocation(this, location);
		StatusController.INSTANCE.sendLocation(this, location.getLatitude(), location.getLongitude(),
				location.getTime());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
