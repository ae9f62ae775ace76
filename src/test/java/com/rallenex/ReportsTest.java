package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rallenex.command.EmptyProvider;
import com.rallenex.location.RallenexLocationService;
import com.rallenex.status.StatusController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Reports to the CTI server: battery, ring profile, network, location, shake and orientation. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Cti cti;

	@After
	public void end() {
		if (cti != null) {
			cti.close();
		}
	}

	@Test
	public void aNewBatteryStepIsReportedWhileSendbatstatIs1() {
		// The configuration with SENDBATSTAT at 1 in place of 0.
		cti = new Cti(CallsTest.conf("SENDBATSTAT\">0", "SENDBATSTAT\">1"));
		// Sticky, as the system sends battery changes, so a receiver registered later still gets
		// it. A level of 5 on a scale of 100 is 5%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// btstat=1 is the step reported for 5 of 100.
		await("cmd=statsrv&spstat=0&btstat=1");
	}

	@Test
	public void turningSendprofstatOnReportsTheRingProfile() {
		cti = new Cti();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Switches SENDPROFSTAT on at run time through a request, not through the configuration.
		RallenexApplication.instance.startRequest(app, "b,SENDPROFSTAT=1", 0, EmptyProvider.instance, false);
		await("cmd=statsrv&spstat=2&btstat=0");
	}

	@Test
	public void aCallStatusReportThatFailedIsSentWhenANetworkConnectsAndKeptWhileItFailsAgain() throws Exception {
		cti = new Cti(CallsTest.conf("SENDNETINFO\">0", "SENDNETINFO\">1"));
		// With this receiver disabled, no connectivity broadcast would reach it and the pending
		// report would never be retried.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NetworkStateReceiver.class)));
		// The real port is kept so it can be put back later.
		String port = String.valueOf(cti.server.port);
		// The port is freed at once, so the call status report finds nothing listening and fails.
		try (ServerSocket free = new ServerSocket(0)) {
			RallenexApplication.settings.setPreference("CTPORT", String.valueOf(free.getLocalPort()));
		}
		CallsTest.phone().setCallState(TelephonyManager.CALL_STATE_RINGING, "0401234567");
		awaitPending(1);
		// The retry fails again against the same port, so a second "Pending call status" line is
		// logged.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitPending(2);
		// With the real port back, the next connectivity broadcast delivers the kept report.
		RallenexApplication.settings.setPreference("CTPORT", port);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await("cmd=ringing&number=0401234567");
	}

	@Test
	public void withLocationonTheFixesAreReportedAndGpsOffIsShown() {
		cti = new Cti();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the app asks through RallenexGpsStatusActivity.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		RallenexApplication.instance.startRequest(app, "b,LOCATIONON=1", 0, EmptyProvider.instance, false);
		Intent ask = Cti.nextStartedActivity();
		assertEquals(RallenexGpsStatusActivity.class.getName(), ask.getComponent().getClassName());
		Robolectric.buildActivity(RallenexGpsStatusActivity.class, ask).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screen.settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Cti.nextStartedActivity().getAction());

		// The app only asked for the location service. Robolectric records the start, so the test
		// finds that intent and runs it.
		Intent start = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> i.getComponent().getClassName().equals(RallenexLocationService.class.getName())).findFirst().get();
		Robolectric.buildService(RallenexLocationService.class, start).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(59.5);
		fix.setLongitude(18.25);
		// Time 0 is the epoch, so the stamp is 1970-01-01T00.00.00 in UTC.
		fix.setTime(0);
		shadowOf(locations).simulateLocation(fix);
		await("cmd=location&lat=59.5&lon=18.25&postvar1=1970-01-01T00.00.00");
	}

	@Test
	public void aLocationIsStampedInUtcOnADeviceInAnotherZone() {
		cti = new Cti();
		// the time format as the app's start made it on a device in Stockholm
		((SimpleDateFormat) ReflectionHelpers.getStaticField(StatusController.class, "TIME_FORMAT")).setTimeZone(TimeZone.getTimeZone("Europe/Stockholm"));
		StatusController.INSTANCE.sendLocation(app, 59.5, 18.25, 0);
		await("cmd=location&lat=59.5&lon=18.25&postvar1=1970-01-01T00.00.00");
	}

	@Test
	public void aScreenReportsTheDeviceLyingFaceUpAndAShake() {
		cti = new Cti(CallsTest.conf("DEVORSHAKE\">0", "DEVORSHAKE\">1", "DEVORUPUP\">0", "DEVORUPUP\">1"));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		cti.open(RallenexConnectionStateActivity.class, null);
		// Eight equal readings with all of gravity on z, the device flat and face up, are reported
		// as postvar1=2.
		for (int i = 0; i < 8; i++) {
			tilt(sensors, accelerometer, 9.81f);
		}
		await("cmd=ormov&postvar1=2");
		// Then z climbs 4 m/s² a step, from 13.81 to 37.81, which is reported as a shake
		// (postvar1=3).
		for (int i = 1; i < 8; i++) {
			tilt(sensors, accelerometer, 9.81f + 4 * i);
		}
		await("cmd=ormov&postvar1=3");
	}

	private static void tilt(SensorManager sensors, Sensor accelerometer, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, z}).build());
	}

	private void awaitPending(int reports) {
		// Counts the logged lines, so the wait ends only once exactly this many attempts have
		// failed.
		cti.await(reports + " failed reports", () -> ShadowLog.getLogsForTag("NetworkStateReceiver").stream()
				.filter(log -> log.msg.startsWith("Pending call status")).count() == reports);
	}

	private void await(String command) {
		// Matches a whole received line: "CMD,U100," followed by the command.
		cti.await(command, () -> cti.server.got.contains("CMD,U100," + command));
	}
}
