package com.rallenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's part under Robolectric: runs the main looper and the app's background tasks until
 * they are done, starts the activities the app starts, as a device would, and reads what a screen
 * shows.
 */
public final class Screen {
	/**
	 * Counts tasks handed to the pool and not yet finished. settle() treats zero as idle.
	 */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * A cached pool gives each task a thread at once, so tasks waiting on one another are not held
	 * in a queue.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	private Screen() {
	}

	/** Runs AsyncTasks on tracked threads, so that settle() can wait for them. */
	public static void trackBackgroundTasks() {
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			// Counted before it reaches the pool, so a task that is queued but not yet started
			// already keeps settle() waiting.
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** Lets the main looper and the background tasks run until both are idle (20 s at most). */
	public static void settle() {
		// The 20 s cap makes a task that never ends stop settle() instead of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		// It takes three quiet rounds in a row, 50 ms apart, so work that one side posts to the
		// other has time to show up.
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			// Running the main looper may start new background tasks, so both sides are checked
			// after it.
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet++;
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and stops waiting.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Starts the activity the app asked for last, if any, as the device would. */
	public static Activity followStartedActivity() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent without a component has no app class to build, such as one for the dialer or
		// settings.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			// asSubclass throws if the component is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			// Settled after setup, so the new screen's start tasks are done before it is read.
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static CharSequence title(Activity activity) {
		// The Sherlock types have their title read from the support action bar.
		if (activity instanceof SherlockActivity) {
			return ((SherlockActivity) activity).getSupportActionBar().getTitle();
		} else if (activity instanceof SherlockFragmentActivity) {
			return ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle();
		} else if (activity instanceof SherlockListActivity) {
			return ((SherlockListActivity) activity).getSupportActionBar().getTitle();
		}
		return activity.getTitle();
	}

	/** The visible texts of a view tree, one a line: buttons as [text], inputs as <text|hint>. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			// CheckBox is itself a Button, so it must be tested before Button or it would print as
			// [text].
			if (view instanceof EditText) {
				// An empty input shows its hint, as a device would.
				out.append("<").append(shown.isEmpty() && text.getHint() != null ? text.getHint() : shown).append(">\n");
			} else if (view instanceof CheckBox) {
				out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(shown).append("\n");
			} else if (view instanceof Button) {
				out.append("[").append(shown).append("]\n");
			} else if (!shown.trim().isEmpty()) {
				out.append(shown).append("\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** What the activity shows: title, texts, open dialogs and the toasts shown so far. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		out.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(title(activity)).append("\n");
		out.append(texts(activity.getWindow().getDecorView()));
		// Only dialogs still showing are listed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("-- dialog\n").append(texts(dialog.getWindow().getDecorView()));
			}
		}
		// Lists every toast shown so far, not only the latest.
		for (Toast toast : toasts()) {
			out.append("-- toast: ").append(toastText(toast)).append("\n");
		}
		return out.toString();
	}

	public static List<Toast> toasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
	}

	private static String toastText(Toast toast) {
		// SDK 35's Toast keeps no text of its own; Robolectric's shadow holds what makeText gave.
		return ReflectionHelpers.getField(shadowOf(toast), "text");
	}
}
