package com.rallenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.rallenex.command.MessageCache;
import com.rallenex.redial.xml.MessageElementHandler;
import com.rallenex.socket.RallenexCommandSocketService;
import com.rallenex.socket.RallenexStatusSocketService;
import com.rallenex.status.PresenceManager;
import com.rallenex.status.StatusCache;
import com.rallenex.status.StatusController;
import com.rallenex.status2.ConnectionMonitor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part for the app's socket services, which Robolectric records but does not run (a
 * JUnit rule). A bind creates the service on first use and hands the caller its binder, as the
 * system does for a service in the app's process; startServices() delivers the intents the app
 * started. Each test begins as a new process would: the app's process-wide singletons are made
 * anew, and the services a test created are destroyed after it.
 */
public class DeviceServices extends ExternalResource {
	private static final Class<?>[] SINGLETONS = {StatusController.class, StatusCache.class, MessageCache.class,
			ConnectionMonitor.class, PresenceManager.class};
	private final List<ServiceController<? extends Service>> created = new ArrayList<>();

	@Override
	protected void before() throws Exception {
		for (Class<?> type : SINGLETONS) {
			Constructor<?> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.set(null, make.newInstance());
				}
			}
		}
		MessageElementHandler.setStorageKey(null);
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> type : List.of(RallenexStatusSocketService.class, RallenexCommandSocketService.class)) {
			Intent intent = new Intent(app, type);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
				private IBinder bound;

				@Override
				public IInterface queryLocalInterface(String descriptor) {
					if (bound == null) {
						bound = create(type, intent).get().onBind(intent);
					}
					return bound.queryLocalInterface(descriptor);
				}
			});
		}
	}

	private <T extends Service> ServiceController<T> create(Class<T> type, Intent intent) {
		ServiceController<T> service = Robolectric.buildService(type, intent).create();
		created.add(service);
		return service;
	}

	/**
	 * Delivers the intents that the app started for its command socket service; returns all the
	 * intents the app started since the last call (the socket services' binds left out).
	 */
	public List<Intent> startServices() {
		List<Intent> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			boolean socket = name.startsWith(RallenexCommandSocketService.class.getPackage().getName());
			if (socket && intent.getExtras() == null) {
				continue;
			}
			if (name.equals(RallenexCommandSocketService.class.getName())) {
				create(RallenexCommandSocketService.class, intent).startCommand(0, 1);
			}
			started.add(intent);
		}
		return started;
	}

	@Override
	protected void after() {
		for (ServiceController<? extends Service> service : created) {
			service.destroy();
		}
	}
}
