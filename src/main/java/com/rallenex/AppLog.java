package com.rallenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rallenex.util.LogSink;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log. Every line goes to logcat; the file "rallenex.log" gets appendLog and logError
 * lines always, and log lines while debug mode (setting DBG) is on. The file can be shown, shared
 * and uploaded to a URL (setting EXTURL).
 */
public class AppLog implements LogSink {
	private static final String TAG = AppLog.class.getSimpleName();

	public static final String LOG_FILE = "rallenex.log";

	public static final AppLog instance = new AppLog();

	/**
	 * SimpleDateFormat keeps state while formatting, so it is only used inside the synchronized
	 * write.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private boolean debugMode;

	@Override
	public void log(String tag, String message) {
		// String.valueOf turns a null message into "null", because Log does not take a null
		// message.
		Log.d(tag, String.valueOf(message));
		if (debugMode) {
			write(tag, message);
		}
	}

	public void appendLog(String tag, String message) {
		Log.i(tag, String.valueOf(message));
		write(tag, message);
	}

	public void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
		write(tag, message);
	}

	public void setDebugMode(boolean on) {
		debugMode = on;
	}

	/**
	 * Opens the file in append mode and closes it again for every line. Being synchronized keeps
	 * lines from interleaving, and a failed write only reaches logcat.
	 */
	private synchronized void write(String tag, String message) {
		// Lines logged before attachBaseContext has run are kept in logcat only.
		if (RallenexApplication.instance == null) {
			return;
		}
		try {
			OutputStream out = RallenexApplication.instance.openFileOutput(LOG_FILE, Context.MODE_APPEND);
			out.write((timeFormat.format(new Date()) + " " + tag + ": " + message + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Cannot write log: " + e.getMessage());
		}
	}

	/**
	 * Returns the whole file as UTF-8, or an empty string when the file is missing or cannot be
	 * read.
	 */
	public synchronized String readLogContents() {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		try {
			InputStream in = RallenexApplication.instance.openFileInput(LOG_FILE);
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 at the end of the file, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				contents.write(buffer, 0, read);
			}
			in.close();
			return contents.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** Offers the log to any app that takes plain text (mail, messaging). */
	public void shareLog(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, RallenexApplication.settings.getParameter("CLIENT") + " log");
		intent.putExtra(Intent.EXTRA_TEXT, readLogContents());
		// A null title lets the chooser use its default heading.
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/** Posts the log as UTF-8 text to the URL; returns whether the server took it (2xx). */
	public boolean uploadLogHttpClient(String url) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(readLogContents(), "UTF-8"));
			post.setHeader("Content-Type", "text/plain; charset=UTF-8");
			int status = new DefaultHttpClient().execute(post).getStatusLine().getStatusCode();
			Log.i(TAG, "Log upload to " + url + ": " + status);
			// Any 2xx code counts as taken: 200 and 204 give true, while 302 and 500 give false.
			return status / 100 == 2;
		} catch (Exception e) {
			Log.e(TAG, "Log upload to " + url + " failed: " + e);
			return false;
		}
	}

	/**
	 * The upload runs on its own thread because network calls are not allowed on the main thread.
	 * Its result is only logged.
	 */
	public void uploadInBackground(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadLogHttpClient(url);
			}
		}).start();
	}
}
