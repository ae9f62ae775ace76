package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

/** Choosing a PBX: a "*" reply, the not-registered dialog and the PBX picker. */
@RunWith(RobolectricTestRunner.class)
public class PbxChoiceTest {

	/** The launcher gets a PBX list (with one malformed line) and shows the not-registered dialog. */
	private static AlertDialog notRegisteredDialog() throws Exception {
		Screen.trackBackgroundTasks();
		// The lines are name;pbxid;prgtyp;ctid, and the reply starts with "*". The second line has
		// no fields, and the third has padded fields, e.g. " 44 " becomes 44.
		String list = "*Main office;11;22;33\nnot a pbx line\n Branch ; 44 ; 55 ; 66 \n";
		try (ReplyServer server = new ReplyServer("text/html", list.getBytes(StandardCharsets.UTF_8)).asProxy()) {
			RallenexInstallActivity launcher = Robolectric.buildActivity(RallenexInstallActivity.class).setup().get();
			Screen.settle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// On failure, the message is the launcher's screen description.
			assertEquals(Screen.describe(launcher), launcher.getString(R.string.not_registered), shadowOf(dialog).getTitle());
			return dialog;
		}
	}

	private static String nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void choosingAPbxDownloadsItsConfiguration() throws Exception {
		notRegisteredDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screen.settle();

		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Adapter pbxs = shadowOf(picker).getAdapter();
		// the malformed line is left out, the fields are trimmed
		assertEquals(2, pbxs.getCount());
		assertEquals("Main office", pbxs.getItem(0).toString());
		assertEquals("Branch", pbxs.getItem(1).toString());

		try (ReplyServer server = new ReplyServer("text/html", "!No licence for this PBX".getBytes(StandardCharsets.UTF_8)).asProxy()) {
			// Item 1 is Branch, so its fields 44, 55 and 66 must appear in the download request.
			shadowOf(picker).clickOnItem(1);
			Screen.settle();
			// The failure message is the request itself.
			assertTrue(server.requests.get(0), server.requests.get(0).contains("pbxid=44&prgtyp=55&ctid=66"));
		}
		// the refusal ("!") is "not licensed": the register screen
		assertEquals(RallenexRegisterActivity.class.getName(), nextStarted());
	}

	@Test
	public void cancelOfTheNotRegisteredDialogOpensTheRegisterScreen() throws Exception {
		notRegisteredDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screen.settle();
		assertEquals(RallenexRegisterActivity.class.getName(), nextStarted());
	}
}
