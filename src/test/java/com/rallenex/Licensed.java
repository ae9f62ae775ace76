package com.rallenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Puts a test behind the licence: the device gets the id that the sample configuration
 * (src/test/resources/config) is licensed for, and that configuration is installed through the
 * app's own install path, ConfigManager.installFromStream, as a downloaded package would be.
 */
public final class Licensed {
	/** The device id (IMEI) the sample configuration is licensed for. */
	public static final String IMEI = "358240051111110";
	/** The placeholder port of the sample's server addresses (CTPORT, MEXLOCKURL, EXTURL, ...). */
	public static final String PORT = "48999";

	private Licensed() {
	}

	/**
	 * Installs the sample on the licensed device; replacements are pairs of text and its
	 * replacement in conf.xml, e.g. (PORT, "40123").
	 */
	public static void install(String... replacements) {
		// Anything but 1 fails at once, with the initializer's log messages in the error so the
		// reason shows in the test output.
		int result = installOn(IMEI, replacements);
		if (result != 1) {
			throw new IllegalStateException("install gave " + result + ": " + RallenexApplication.initializer.getLogMessages());
		}
	}

	/** Installs the sample on a device with the given id; returns the install result (1 = installed). */
	public static int installOn(String deviceId, String... replacements) {
		// The device gets its id and the permission before the package is installed, so the app
		// reads the same id that is passed to installFromStream.
		device(deviceId);
		try {
			return RallenexApplication.initializer.installFromStream(deviceId, new ByteArrayInputStream(zip(replacements)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the device this id, readable by the app (READ_PHONE_STATE granted). */
	public static void device(String deviceId) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/** The sample as a configuration package: a zip of conf/conf.xml and conf/menu.xml. */
	public static byte[] zip(String... replacements) {
		String conf = read("conf.xml");
		// Replacements are taken in pairs of text and replacement; an odd last element is ignored.
		// String.replace changes every occurrence, and text that is not found leaves conf.xml
		// unchanged.
		for (int i = 0; i + 1 < replacements.length; i += 2) {
			conf = conf.replace(replacements[i], replacements[i + 1]);
		}
		return zip(conf, read("menu.xml"));
	}

	/** A package of the given conf.xml and menu.xml texts. */
	public static byte[] zip(String conf, String menu) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ZipOutputStream finishes the archive, so toByteArray is only called after
		// the try block has closed it.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("conf/conf.xml"));
			zip.write(conf.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("conf/menu.xml"));
			zip.write(menu.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** A file of the sample configuration, as text. */
	public static String read(String name) {
		// The leading "/" makes the path absolute on the classpath, i.e.
		// src/test/resources/config.
		try (InputStream in = Licensed.class.getResourceAsStream("/config/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
