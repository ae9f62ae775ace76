package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu commands 5, 6 and k on the command connection: progress, then the reply. */
@RunWith(RobolectricTestRunner.class)
public class CommandConnectionTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void menuCommandsShowProgressThenTheServersAnswer() throws Exception {
		try (Cti cti = new Cti()) {
			Activity status = menu(cti, 1);
			press(status, "At lunch");
			// The progress dialog shows the label of the button pressed.
			assertEquals("At lunch", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
			cti.await("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(app.getString(R.string.strok), ShadowToast.getTextOfLatestToast());

			Activity callback = menu(cti, 22);
			((EditText) callback.findViewById(R.id.f_ext_input)).setText("202");
			press(callback, "Send");
			// The form closes itself once the answer arrives.
			cti.await("the answer", () -> callback.isFinishing());
			assertEquals(app.getString(R.string.strok), ShadowToast.getTextOfLatestToast());

			// The server is gone: the command fails after its retry.
			cti.server.stop();
			press(status, "Back in the office");
			cti.await("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(app.getString(R.string.strfail), ShadowToast.getTextOfLatestToast());
		}
	}

	private Activity menu(Cti cti, int item) {
		return cti.open(RallenexActivity.class, new Intent(app, RallenexActivity.class).putExtra("activityId", item));
	}

	private static void press(Activity activity, String label) {
		// Found by label. On failure, the message describes the whole screen.
		Button button = find(activity.getWindow().getDecorView(), label);
		assertNotNull(Screen.describe(activity), button);
		button.performClick();
	}

	private static Button find(View view, String label) {
		// Depth-first: the first match in child order wins.
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
