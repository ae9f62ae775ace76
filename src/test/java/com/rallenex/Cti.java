package com.rallenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.rallenex.net.connection.ConnectionState;
import com.rallenex.socket.RallenexCommandSocketService;
import com.rallenex.status2.ConnectionMonitor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A test's CTI server and the device's part around it: the sample configuration installed with
 * the given port (the stand-in stubs/servers/cti_server.py's, or the test's own), the app's bound
 * services created and bound for real (Robolectric's robolectric.bindRealServices), its started
 * command service run as the device would, and at the end the screens stopped and 20 s let pass,
 * after which the app unbinds its status service and logs out. Colleagues' clients are played by
 * send(), the server's console by console().
 */
public final class Cti implements AutoCloseable {
	/**
	 * Null when built with a port: send() and console() then throw, and close() has no server to
	 * stop.
	 */
	public final StandIns.Server server;
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private final List<Intent> started = new ArrayList<>();

	/** The stand-in as the configuration's CTI server; conf: replacement pairs as Licensed.install takes. */
	public Cti(String... conf) {
		this(new StandIns.Server("cti_server.py"), 0, conf);
	}

	/** The configuration's CTI server is the given port (the test's own server, or none). */
	public Cti(int port, String... conf) {
		this(null, port, conf);
	}

	private Cti(StandIns.Server server, int port, String... conf) {
		this.server = server;
		// A system property, so it lasts across tests in the same JVM until close() clears it.
		System.setProperty("robolectric.bindRealServices", "true");
		Screen.trackBackgroundTasks();
		// The port pair goes first and the test's pairs after it; for example, Cti(4711, "a", "b")
		// installs PORT, "4711", "a", "b".
		List<String> pairs = new ArrayList<>(List.of(Licensed.PORT, String.valueOf(server != null ? server.port : port)));
		pairs.addAll(List.of(conf));
		Licensed.install(pairs.toArray(new String[0]));
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume. The controller is kept so leave() can pause and
		// stop the screen.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		Screen.settle();
		return controller.get();
	}

	/** Opens the activity the app started last, as the device would. */
	public Activity follow() throws ClassNotFoundException {
		// Null when nothing was started, and the next line then throws NullPointerException.
		Intent next = nextStartedActivity();
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Lets the app run until the condition holds; fails after 15 s. */
	public void await(String what, BooleanSupplier condition) {
		// Wall-clock time, not the main looper's clock, so idling the looper never uses up the 15
		// s.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Each round runs the main looper's due tasks, then any services started meanwhile,
			// then sleeps 50 ms so other threads (socket replies) can get on.
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			LockSupport.parkNanos(50_000_000L);
		}
		// Also runs when the condition already held on entry, so the screens are settled either
		// way.
		Screen.settle();
	}

	public static ConnectionState state() {
		return ConnectionMonitor.instance.getState();
	}

	public void awaitState(ConnectionState state) {
		await(state.toString(), () -> state() == state);
	}

	/** The options menu the device builds for an activity and its fragments. */
	public static Menu optionsMenu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Create before prepare, the order the device calls them in.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** A list's row as the list would show it. */
	public static View row(ListView list, int position) {
		// No view to recycle, so the adapter builds a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	public static int icon(View root, int id) {
		// The id must name an ImageView in root. Otherwise the cast or the lookup throws.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The names of the icons the views show. */
	public static String icons(View root, int... ids) {
		StringBuilder names = new StringBuilder();
		for (int id : ids) {
			names.append(' ').append(root.getResources().getResourceEntryName(icon(root, id)));
		}
		// Drops the leading space. At least one id is needed: with none, substring(1) of an empty
		// builder throws.
		return names.substring(1);
	}

	/** The names of those views that pass the test. */
	public static String names(View root, Predicate<View> which, int... ids) {
		StringBuilder names = new StringBuilder();
		for (int id : ids) {
			if (which.test(root.findViewById(id))) {
				names.append(' ').append(root.getResources().getResourceEntryName(id));
			}
		}
		// trim() rather than substring, so no matching view gives "".
		return names.toString().trim();
	}

	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the command service started with a "STATE" line (no one binds it for these); keeps the intents for started(). */
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.hasExtra("STATE")) {
				// Built and started without binding, once per intent that carries "STATE".
				Robolectric.buildService(RallenexCommandSocketService.class, intent).create().startCommand(0, started.size());
			}
			// Intents without extras are dropped, so started() never returns them.
			if (intent.getExtras() != null) {
				started.add(intent);
			}
		}
	}

	/** Waits for the next service the app starts (binds, which Robolectric records too, left out). */
	public Intent started() {
		await("a started service", () -> !started.isEmpty());
		// Oldest first.
		return started.remove(0);
	}

	/** Sends one line to the server as another client does; returns the XML of its reply. */
	public String send(String line) {
		try (Socket socket = new Socket("127.0.0.1", server.port)) {
			socket.getOutputStream().write((line + "\nexit\n").getBytes(StandardCharsets.UTF_8));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[4];
			in.readFully(header);
			// The reply frame is a 4-byte little-endian length followed by that many bytes of
			// UTF-8 XML. Header bytes 10 00 00 00 mean 16 bytes. A connection closed early makes
			// readFully throw, which surfaces as UncheckedIOException.
			byte[] xml = new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt()];
			in.readFully(xml);
			return new String(xml, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Types a line on the server's console. */
	public void console(String line) {
		server.console.println(line);
	}

	/** Stops the screens, as leaving them does. */
	public void leave() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop();
		}
		opened.clear();
	}

	/** Leaves the screens; 20 s later the app unbinds the status service, which logs out. */
	@Override
	public void close() {
		// Leave first, so the 20 s before the unbind start from here.
		leave();
		// Moves the main looper's clock on 20 s, so the delayed unbind runs now instead of after
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		await("the status service to end", () -> state() == ConnectionState.DISCONNECTED);
		// Cleared only after the logout, so the unbind still reaches the real services.
		System.clearProperty("robolectric.bindRealServices");
		if (server != null) {
			server.stop();
		}
	}
}
