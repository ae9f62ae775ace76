package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info screen: one text from its extras, or the licence text; OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/**
	 * Each test starts with the sample configuration installed.
	 */
	@Before
	public void licensed() {
		Licensed.install();
	}

	private static RallenexInfoActivity open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RallenexInfoActivity.class).putExtras(extras);
		return Robolectric.buildActivity(RallenexInfoActivity.class, intent).setup().get();
	}

	private static String text(RallenexInfoActivity info) {
		return ((TextView) info.findViewById(R.id.infotext)).getText().toString();
	}

	@Test
	public void aNamedStringIsShownAndOkClosesTheScreen() {
		// INFO names a string resource by its name; this one reads "Groups.".
		RallenexInfoActivity info = open(new Intent().putExtra("INFO", "infotext_3_5"));

		assertEquals("Groups.", text(info));
		info.findViewById(R.id.ok).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void aStringIdIsShown() {
		// INFO_INT carries the resource id itself.
		assertEquals("Not connected to the server.", text(open(new Intent().putExtra("INFO_INT", R.string.infotext_3_12))));
	}

	@Test
	public void aTitleAndMessageAreShown() {
		RallenexInfoActivity info = open(new Intent().putExtra("TITLE", "Registration Problem").putExtra("MESSAGE", "Unknown code"));

		assertEquals("Registration Problem", Screen.title(info).toString());
		assertEquals("Unknown code", text(info));
	}

	@Test
	public void withoutExtrasTheLicenceTextIsShown() {
		// Compared with that call's result for the application, not with a fixed text.
		assertEquals(com.google.android.gms.common.b.b(RuntimeEnvironment.getApplication()), text(open(new Intent())));
	}
}
