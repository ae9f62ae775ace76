package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Spinner;

import com.rallenex.command.CommandRouter;
import com.rallenex.widgets.RallenexAppWidget1x1;
import com.rallenex.widgets.RallenexAppWidget1x2;
import com.rallenex.widgets.RallenexAppWidget1x2Activity;
import com.rallenex.widgets.RallenexAppWidget1x4;
import com.rallenex.widgets.RallenexAppWidget1x4Activity;
import com.rallenex.widgets.RallenexAppWidget2x4;
import com.rallenex.widgets.RallenexAppWidget2x4Activity;
import com.rallenex.widgets.RallenexAppWidgetService;
import com.rallenex.widgets.RallenexAppWidgetStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/**
 * The home-screen widgets: each from the provider's update, its configuration screen and
 * a tap on its buttons, and the rules they rest on. The status widget gets the own
 * status over the app's status connection to the CTI server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * The spinners that configure sets, in this order. More than seven positions would run past
	 * the array.
	 */
	private static final int[] SPINNERS = {R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4,
			R.id.shortcut5, R.id.shortcut6, R.id.shortcut7};

	@Test
	public void theOneButtonWidgetShowsAndTogglesMex() {
		Licensed.install();
		int widget = create(RallenexAppWidget1x1.class, R.layout.appwidget1);
		assertEquals(R.drawable.redmex, icon(widget, R.id.mexitemswitcher));
		// The tap runs the widget service, which flips the setting and redraws the widget before
		// the checks below.
		tap(widget, R.id.mexitemswitcher);
		assertTrue(RallenexApplication.settings.isMex());
		assertEquals(R.drawable.greenmex, icon(widget, R.id.mexitemswitcher));
	}

	@Test
	public void aConfiguredWidgetShowsItsShortcutsAndRunsThem() {
		Licensed.install();
		int widget = create(RallenexAppWidget1x4.class, R.layout.appwidget4);
		// The three positions go to shortcut1 to shortcut3, which the widget shows on item2 to
		// item4.
		Activity config = configure(RallenexAppWidget1x4Activity.class, widget, 21, 32, 18);
		Spinner list = (Spinner) config.findViewById(R.id.shortcut1);
		assertEquals(34, list.getCount());
		// Position 21 is the voicemail item. With no hidden item before it, the position is also
		// the activityId the button sends.
		assertEquals("Listen to voicemail", Screen.texts(list.getAdapter().getView(21, null, list)).trim());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		assertEquals(R.drawable.rostbrevlada24, icon(widget, R.id.item2));
		// The item decides whether a shortcut starts a service or an activity. tap gives whichever
		// was started.
		assertStarted(RallenexService.class, 21, tap(widget, R.id.item2));
		assertStarted(RallenexMyFuncActivity.class, 32, tap(widget, R.id.item3));
		assertStarted(RallenexActivity.class, 18, tap(widget, R.id.item4));
		tap(widget, R.id.mexitem);
		assertEquals(R.drawable.greenmex, icon(widget, R.id.mexitem));
	}

	@Test
	public void settingMexRedrawsEveryWidgetSize() {
		Licensed.install();
		int[] widgets = {create(RallenexAppWidget1x1.class, R.layout.appwidget1), create(RallenexAppWidget1x2.class, R.layout.appwidget2),
				create(RallenexAppWidget1x4.class, R.layout.appwidget4), create(RallenexAppWidget2x4.class, R.layout.appwidget8)};
		// This sets the setting directly rather than by a tap, so the setting alone must redraw
		// every widget.
		RallenexApplication.settings.setMexEnabled(true);
		for (int i = 0; i < widgets.length; i++) {
			// Only the 1x1 widget, at index 0, has the switcher button.
			assertEquals(R.drawable.greenmex, icon(widgets[i], i == 0 ? R.id.mexitemswitcher : R.id.mexitem));
		}
	}

	@Test
	public void theStatusWidgetShowsTheOwnStatusFromTheCtiServerAndOpensTheStatusScreen() throws Exception {
		try (Cti cti = new Cti()) {
			// The user's status as the CTI server has it from another of the user's clients.
			cti.send("USERSTATUS,U100,pw,<UserStatus><userid>U100</userid><presence>Meeting</presence><presencedetail>14:00</presencedetail>"
					+ "<groupsall>1</groupsall><groupsspecific>1,2</groupsspecific><forward>203</forward><ForwardSubtype>1</ForwardSubtype></UserStatus>");
			int widget = create(RallenexAppWidgetStatus.class, R.layout.appwidgetstatus);
			// The status comes over the connection, so the test awaits it. Groups read "All" for
			// groupsall 1, then the specific ones. ForwardSubtype 1 with 203 reads "Forward all
			// calls 203".
			cti.await("the own status", () -> shown(widget).equals("Meeting 14:00\nAll, 1, 2\nForward all calls 203"));
			// This frame has no userid, yet the redraw below shows it is taken as the own status.
			cti.send("USERSTATUS,U100,pw,<UserStatus><presence>In office</presence><presencedetail></presencedetail><groupsall>0</groupsall>"
					+ "<groupsspecific>2</groupsspecific><forward></forward><ForwardSubtype>0</ForwardSubtype></UserStatus>");
			// An empty detail, an empty forward and groupsall 0 leave only the presence and the
			// group "2".
			cti.await("the redraw", () -> shown(widget).equals("In office\n2"));
			shadowOf(widgets()).getViewFor(widget).findViewById(R.id.status).performClick();
			assertEquals(RallenexStatusActivity.class, cti.follow().getClass());
		}
	}

	private static String shown(int widget) {
		return Screen.texts(shadowOf(widgets()).getViewFor(widget)).trim();
	}

	@Test
	public void aShortcutIsTheItemTheSpinnerShowedAtItsPosition() throws Exception {
		// a dependent before the status menu: spinner positions 1.. show the items 2..
		String menu = Licensed.read("menu.xml").replace("<node name=\"status\"",
				"<dependent name=\"d\" label=\"gendefaultedit\" type=\"egendef\"/><node name=\"status\"");
		Licensed.device(Licensed.IMEI);
		assertEquals(1, RallenexApplication.initializer.installFromStream(Licensed.IMEI,
				new ByteArrayInputStream(Licensed.zip(Licensed.read("conf.xml"), menu))));
		int widget = create(RallenexAppWidget2x4.class, R.layout.appwidget8);
		Activity config = configure(RallenexAppWidget2x4Activity.class, widget, 3);
		Spinner list = (Spinner) config.findViewById(R.id.shortcut1);
		// Position 3 shows "At lunch", yet the button sends activityId 4. The dependent that the
		// spinner does not show still counts, so the shortcut is stored by item, not by position.
		assertEquals("At lunch", Screen.texts(list.getAdapter().getView(3, null, list)).trim());
		assertEquals(R.drawable.lunch24, icon(widget, R.id.item2));
		assertStarted(RallenexService.class, 4, tap(widget, R.id.item2));
	}

	@Test
	public void aPresenceShortcutSetsThePresenceAtTheCtiServerAndNotifiesIt() throws Exception {
		try (Cti cti = new Cti()) {
			int widget = create(RallenexAppWidget1x2.class, R.layout.appwidget2);
			configure(RallenexAppWidget1x2Activity.class, widget, 3);
			// after a pushed alert, which sounds
			CommandRouter.handleGcmIntent(RuntimeEnvironment.getApplication(), new Intent().putExtra("mcommand", "7").putExtra("mtext", "Lunch at one"));
			Robolectric.buildService(RallenexService.class, tap(widget, R.id.item2)).create().startCommand(0, 1);
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			// The presence is set over the connection, so the test awaits the notification.
			cti.await("the presence notification", () -> shadowOf(notifications).getNotification(1) != null);
			assertEquals("My status - At lunch", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
			// Unlike the alert before it, the presence notification has no sound or other
			// defaults.
			assertEquals(0, shadowOf(notifications).getNotification(1).defaults);
			assertTrue(cti.server.got.toString(), cti.server.got.stream().anyMatch(line -> line.endsWith("cmd=presence&state=lunch")));
		}
	}

	@Test
	public void eachWidgetsButtonRunsItsOwnShortcut() {
		Licensed.install();
		int first = create(RallenexAppWidget1x2.class, R.layout.appwidget2);
		int second = create(RallenexAppWidget1x2.class, R.layout.appwidget2);
		// Choices are kept per widget id, so two widgets of one size run different shortcuts.
		configure(RallenexAppWidget1x2Activity.class, first, 21);
		configure(RallenexAppWidget1x2Activity.class, second, 18);
		assertStarted(RallenexService.class, 21, tap(first, R.id.item2));
		assertStarted(RallenexActivity.class, 18, tap(second, R.id.item2));
	}

	@Test
	public void eachWidgetsMexButtonSendsItsOwnId() {
		Licensed.install();
		int first = create(RallenexAppWidget1x4.class, R.layout.appwidget4);
		// This is a second widget of the same size, so an id taken from the latest widget would
		// not match first.
		create(RallenexAppWidget1x4.class, R.layout.appwidget4);
		shadowOf(widgets()).getViewFor(first).findViewById(R.id.mexitem).performClick();
		assertEquals(first, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("ID", -1));
	}

	@Test
	public void aLockedMexIsNotToggled() {
		Licensed.install("name=\"MEXLOCK\">0", "name=\"MEXLOCK\">1");
		int widget = create(RallenexAppWidget1x1.class, R.layout.appwidget1);
		tap(widget, R.id.mexitemswitcher);
		// A locked MEX answers with a toast and leaves the setting and the icon unchanged.
		assertEquals("MEX is locked.", ShadowToast.getTextOfLatestToast());
		assertFalse(RallenexApplication.settings.isMex());
		assertEquals(R.drawable.redmex, icon(widget, R.id.mexitemswitcher));
	}

	@Test
	public void deletingAWidgetRemovesAllItsChoices() {
		Licensed.install();
		int widget = create(RallenexAppWidget2x4.class, R.layout.appwidget8);
		configure(RallenexAppWidget2x4Activity.class, widget, 1, 2, 3, 4, 5, 6, 7);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(widgets()).getAppWidgetProviderFor(widget).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		// The only widget's seven choices were the file's only keys, so an empty map means none is
		// left behind.
		assertEquals("{}", app.getSharedPreferences("com.rallenex.appwidget.AppWidgetProvider4", 0).getAll().toString());
	}

	/** Status pushed by the CTI server, read as the status connection reads its frames. */
	private static AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Adds a widget as the home screen does; the provider's update draws it. */
	private static int create(Class<? extends AppWidgetProvider> provider, int layout) {
		return shadowOf(widgets()).createWidget(provider, layout);
	}

	/** The configuration screen for the widget: the spinners set to the positions, then Apply. */
	private static Activity configure(Class<? extends Activity> screen, int widget, int... positions) {
		// The screen stores the choices under this widget id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (int i = 0; i < positions.length; i++) {
			((Spinner) activity.findViewById(SPINNERS[i])).setSelection(positions[i]);
		}
		// Apply stores the choices and sets RESULT_OK.
		activity.findViewById(R.id.applyappwidget).performClick();
		return activity;
	}

	private static int icon(int widget, int button) {
		ImageView view = (ImageView) shadowOf(widgets()).getViewFor(widget).findViewById(button);
		// This is the resource id the widget's RemoteViews set the image from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Taps the button (its PendingIntent fires), runs the widget service and gives what it started. */
	private static Intent tap(int widget, int button) {
		shadowOf(widgets()).getViewFor(widget).findViewById(button).performClick();
		// getNextStartedService takes the intent off the queue, so a later call sees only what
		// came after it.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RallenexAppWidgetService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run a started service by itself. Running it here lets it start the
		// shortcut.
		Robolectric.buildService(RallenexAppWidgetService.class, service).create().startCommand(0, 1);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// A shortcut starts either a service or an activity. The service is looked for first.
		return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> component, int activityId, Intent started) {
		assertEquals(component.getName(), started.getComponent().getClassName());
		// -1 stands for a missing activityId extra.
		assertEquals(activityId, started.getIntExtra("activityId", -1));
	}
}
