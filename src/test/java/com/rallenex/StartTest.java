package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherComesUpAndShowsItsFirstScreen() {
		Screen.trackBackgroundTasks();
		RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
		Screen.settle();

		// Nothing is installed and the vendor's server cannot be reached: the download fails and
		// the launcher shows why.
		TextView problem = (TextView) launcher.findViewById(R.id.problemtext);
		assertNotNull(Screen.describe(launcher), problem);
		assertTrue(problem.getText().length() > 0);
		assertEquals(RallenexApplication.instance, launcher.getApplication());
	}
}
