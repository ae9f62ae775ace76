package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Updating the configuration: the launcher with UPDATE 0 and 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The licence server refuses the install check, so every install check in these tests ends at
	 * the register screen.
	 */
	private static RallenexInstallActivity launcher(int update) {
		Screen.trackBackgroundTasks();
		StandIns.startLicenceServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexInstallActivity.class).putExtra("UPDATE", update);
		RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class, intent).setup().get();
		Screen.settle();
		return launcher;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.rallenex", Context.MODE_PRIVATE);
	}

	private static String nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void updateQuestionOkTakesTheBoxAndRunsTheInstallCheck() {
		launcher(0);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		CheckBox box = (CheckBox) question.findViewById(R.id.box);
		assertFalse(box.isChecked());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screen.settle();

		// OK with the box left unchecked stores false; the default of true makes a missing key
		// fail.
		assertFalse(prefs().getBoolean("android.OVERWRITE.SETTINGS", true));
		// the install check against the refusing licence server ends at the register screen
		assertEquals(RallenexRegisterActivity.class.getName(), nextStarted());
	}

	@Test
	public void updateQuestionCancelGoesOnToTheMainScreen() {
		RallenexInstallActivity launcher = launcher(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screen.settle();

		// Cancel finishes the launcher and opens the main screen.
		assertTrue(launcher.isFinishing());
		assertEquals(RallenexActivity.class.getName(), nextStarted());
	}

	@Test
	public void updateOneResetsAndRunsTheInstallCheck() {
		launcher(1);
		// The default of false means only a stored true passes.
		assertTrue(prefs().getBoolean("android.OVERWRITE.SETTINGS", false));
		assertEquals(RallenexRegisterActivity.class.getName(), nextStarted());
	}
}
