package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash and about screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Runs before each test, so every screen here starts from what Licensed.install sets up; the
	 * expected texts and URLs below depend on it.
	 */
	@Before
	public void licensed() {
		Licensed.install();
	}

	@Test
	public void theSplashShowsTheLicenceAndClosesAfterFiveSeconds() {
		RallenexSplash splash = Robolectric.buildActivity(RallenexSplash.class).setup().get();

		assertEquals("Rallenex Test\nEnterprise 3.1\n1.0\nAlice Example\nExample Company\nMain PBX (Berlin)\n"
				+ "Head office\nSupport:\nHotline:\nLIC-0001\nwww.example.com\n" + Licensed.IMEI + "\n"
				+ "[Update licence]\n[Copy licence]\n[Reseller]\n", Screen.texts(splash.findViewById(android.R.id.content)));
		// 4.9 s of main-looper time leaves the splash open and 0.1 s more finishes it, which pins
		// the timed close at exactly 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theAboutScreenStaysAndItsButtonsOpenTheLicencePageCopyTheDeviceAndOpenTheReseller() {
		// The ABOUT extra turns the timed close off, so even 6 s, past the splash's 5 s, leaves
		// the screen open.
		Intent about = new Intent(RuntimeEnvironment.getApplication(), RallenexSplash.class).putExtra("ABOUT", true);
		RallenexSplash splash = Robolectric.buildActivity(RallenexSplash.class, about).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(splash.isFinishing());

		splash.findViewById(R.id.updlicense).performClick();
		assertEquals("http://127.0.0.1:48999/clientinfo?imei=" + Licensed.IMEI + "&osversion=5&licid=LIC-0001"
				+ "&dmanufacturer=robolectric&dmodel=robolectric&progversion=1", startedWebPage());

		splash.findViewById(R.id.copylicense).performClick();
		ClipboardManager clipboard = (ClipboardManager) splash.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("imei:" + Licensed.IMEI + "\n"));

		splash.findViewById(R.id.reseller).performClick();
		assertEquals("http://127.0.0.1:48999/reseller?licid=LIC-0001", startedWebPage());
	}

	/**
	 * Takes the next started activity off the queue, so each call consumes one; a click that
	 * starts nothing gives null here and fails on getComponent.
	 */
	private static String startedWebPage() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RallenexWebActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("URL");
	}
}
