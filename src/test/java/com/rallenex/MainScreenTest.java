package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.internal.view.menu.MenuItemImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The main screen, the options menu of a menu page and what a menu page does when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void theLauncherGivesWayToTheMainScreenWhosePagesAndMenuNodeSetTheTitle() {
		// Called before the install and the launcher are built, ahead of the first Screen.settle.
		Screen.trackBackgroundTasks();
		Licensed.install();
		StandIns.startLicenceServer();
		RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
		Screen.settle();
		Intent start = MenuFormTest.next();
		// Back from the main screen does not return to the launcher: it is gone, under a new task
		assertTrue(launcher.isFinishing());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		RallenexActivity main = Robolectric.buildActivity(RallenexActivity.class, start).setup().get();
		MenuFormTest.click(main, "Diversion");
		Intent diversion;
		// Started activities without an activityId (-1) are skipped until the intent for the menu
		// page arrives.
		while ((diversion = MenuFormTest.next()).getIntExtra("activityId", -1) == -1) {
		}
		// In the sample menu, node 6 is Diversion.
		assertEquals(6, diversion.getIntExtra("activityId", -1));
		RallenexActivity page = Robolectric.buildActivity(RallenexActivity.class, diversion).setup().get();
		assertTrue(Screen.describe(page).startsWith("== RallenexActivity: Diversion\n[Forward all calls]\n"));

		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		// The sample has PGTYPE 1, which gives three pages; with PGTYPE 0 there is only one (see
		// the next test). Page 1 carries its own title, and returning to page 0 restores the menu
		// node's title.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("Rallenex Test", Screen.title(page).toString());
		pager.setCurrentItem(0);
		assertEquals("Diversion", Screen.title(page).toString());
	}

	@Test
	public void withPgtypeOtherThanOneThereIsOnlyTheMenuPage() {
		// The value is part of the matched text, so only the PGTYPE entry set to 1 is changed.
		Licensed.install("<confvalue name=\"PGTYPE\">1", "<confvalue name=\"PGTYPE\">0");
		assertEquals(1, ((ViewPager) MenuFormTest.open(0).findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aMenuMayNameAnyIconOfTheAppsTable() throws Exception {
		MenuFormTest.installMenu("type=\"lunch24\"", "type=\"sjuk24\"");
		RallenexActivity status = MenuFormTest.open(1);
		ArrayList<View> found = new ArrayList<>();
		status.getWindow().getDecorView().findViewsWithText(found, "At lunch", View.FIND_VIEWS_WITH_TEXT);
		// The icon is the left compound drawable (index 0) of the "At lunch" button.
		assertEquals(DrawableIds.sjuk24, shadowOf(((Button) found.get(0)).getCompoundDrawables()[0]).getCreatedFromResId());
	}

	/** The options menu as the device builds and prepares it for the activity. */
	private static Menu optionsMenu(RallenexActivity activity) {
		// PopupMenu only supplies a real Menu. It is then created and prepared in that order, as
		// the device does, because the visibility checked below is read after preparing.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private static String shown(Menu menu) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			// A hidden item gets a "-" prefix and every item ends with "|", e.g. "-Edit|" for a
			// hidden Edit.
			items.append(menu.getItem(i).isVisible() ? "" : "-").append(menu.getItem(i).getTitle()).append("|");
		}
		return items.toString();
	}

	@Test
	public void theOptionsMenuOpensItsFormsStartsItsServiceItemAndShowsTheLegalNotice() {
		Licensed.install();
		Menu menu = optionsMenu(MenuFormTest.open(0));
		assertEquals("Edit|-System utilities|Update configuration|Legal notice|", shown(menu));

		((MenuItemImpl) menu.getItem(0)).invoke();
		// Edit opens node 34, the settings form.
		assertEquals(34, MenuFormTest.next().getIntExtra("activityId", -1));
		((MenuItemImpl) menu.getItem(2)).invoke();
		Intent service;
		// Any service that does not belong to RallenexService is skipped.
		do { // the status page's own services come first
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(RallenexService.class.getName()));
		// Update configuration runs node 36.
		assertEquals(36, service.getIntExtra("activityId", -1));
		((MenuItemImpl) menu.getItem(3)).invoke();
		assertEquals(RallenexInfoActivity.class.getName(), MenuFormTest.next().getComponent().getClassName());
	}

	@Test
	public void settingsLockedHidesEditAndTheUtilitiesShowAfterTheSystemLogin() {
		Licensed.install("<confvalue name=\"SETTINGSLOCKED\">0", "<confvalue name=\"SETTINGSLOCKED\">1");
		RallenexActivity main = MenuFormTest.open(0);
		Menu menu = optionsMenu(main);
		assertEquals("-Edit|-System utilities|Update configuration|Legal notice|", shown(menu));

		// Node 30 is the system login.
		RallenexActivity login = MenuFormTest.open(30);
		((EditText) login.findViewById(R.id.f_pw_input)).setText("43211");
		MenuFormTest.click(login, "Send");
		// The same menu is prepared again after the login, as the device does before it shows the
		// menu once more.
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertEquals("-Edit|System utilities|Update configuration|Legal notice|", shown(menu));
	}

	private static String resume() {
		// Builds a main screen with no extras and returns the one activity it started, as
		// "shortClassName URL", or null. Any second start fails the test.
		Robolectric.buildActivity(RallenexActivity.class).setup();
		Intent started = MenuFormTest.next();
		assertNull(MenuFormTest.next());
		return started == null ? null : started.getComponent().getShortClassName() + " " + started.getStringExtra("URL");
	}

	@Test
	public void theMenuPageShowsTheNewVersionPageOnceThenTheSplashOnce() {
		Licensed.install();
		// The port is Licensed.PORT; the remaining parameters come from the licence and from
		// Robolectric's device values.
		assertEquals(".RallenexWebActivity http://127.0.0.1:48999/newversion?lang=en&osversion=5&licid=LIC-0001"
				+ "&dmanufacturer=robolectric&dmodel=robolectric&progversion=1", resume());
		assertEquals(".RallenexSplash null", resume());
		assertNull(resume());
		assertFalse(RallenexApplication.settings.isSplashShown());
	}
}
