package com.rallenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallenex.command.ChatMessage;
import com.rallenex.command.MessageCache;
import com.rallenex.status.StatusCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chat: the chat screen, the new-message alert and the chooser on the own status. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sendReceiveRefreshAndTheDraftKeptAcrossPause() throws Exception {
		try (Cti cti = new Cti()) {
			Activity chat = cti.open(RallenexChatActivity.class, chatWith("MARIA"));
			// The first fetch runs behind a dialog, so the test waits for it to close before
			// typing.
			cti.await("the first fetch", () -> !ShadowDialog.getLatestDialog().isShowing());

			chat.findViewById(R.id.button).performClick();
			// An empty message is refused with a toast.
			assertEquals(app.getString(R.string.alertdefaultwronginputtryagain), ShadowToast.getTextOfLatestToast());
			EditText input = (EditText) chat.findViewById(R.id.message);
			input.setText("Hej Maria");
			chat.findViewById(R.id.button).performClick();
			cti.await("the sent message", () -> messages(chat).equals("[U100: Hej Maria]"));
			assertEquals(app.getString(R.string.strok), ShadowToast.getTextOfLatestToast());
			// The input is cleared after a successful send.
			assertEquals("", input.getText().toString());

			// Maria answers from her phone: the open chat fetches it.
			cti.send("CMD,MARIA,cmd=chat&postvar1=U100&postvar2=0048006a00e4007200210021");
			// The first argument is evaluated once, so a timeout shows the list from before
			// Maria's message.
			cti.await(messages(chat), () -> messages(chat).equals("[U100: Hej Maria, MARIA: Hjär!!]"));
			chat.findViewById(R.id.refresh).performClick();
			// A refresh shows the dialog at once. The list is unchanged afterwards, so the same
			// message is not added twice.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			cti.await("the refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("[U100: Hej Maria, MARIA: Hjär!!]", messages(chat));

			input.setText("See you at two");
			// The unsent draft must survive leaving the screen and come back in the new one.
			cti.leave();
			Activity again = cti.open(RallenexChatActivity.class, chatWith("MARIA"));
			assertEquals("See you at two", ((EditText) again.findViewById(R.id.message)).getText().toString());
		}
	}

	@Test
	public void newMessagesRaiseAnAlertAndTheOwnStatusOpensAChooserOfTheirSenders() throws Exception {
		try (Cti cti = new Cti()) {
			Activity own = cti.open(RallenexStatusActivity.class, null);
			// Erik's status must be known before his message arrives, or his alert could lack his
			// name.
			cti.await("the status login", () -> StatusCache.instance.findResponse("ERIK") != null);
			cti.console("@U100 13");
			cti.started(); // the own status, sent to the server
			// Erik's alert comes first, then Maria's under the same id: its tap opens her chat.
			cti.send("CMD,ERIK,cmd=chat&postvar1=U100&postvar2=0048006a");
			// Waiting for Erik's alert fixes the order. Maria's alert then replaces it under the
			// same id 10004, which is why the title below is hers.
			cti.await("Erik's alert", () -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10004) != null);
			cti.send("CMD,MARIA,cmd=chat&postvar1=U100&postvar2=0048006a");
			TextView count = (TextView) own.findViewById(R.id.messagecount);
			// The count is one per message received, two in all.
			cti.await(Screen.describe(own), () -> count.getText().toString().equals("2"));

			Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10004);
			assertEquals("Maria Holm", shadowOf(alert).getContentTitle());
			assertEquals(app.getString(R.string.strnewmessage), shadowOf(alert).getContentText());
			assertEquals("MARIA", shadowOf(alert.contentIntent).getSavedIntent().getStringExtra("USERID"));

			own.findViewById(R.id.bottom5).performClick();
			ListView names = ShadowAlertDialog.getLatestAlertDialog().getListView();
			assertEquals("Erik Lund", names.getAdapter().getItem(0));
			assertEquals("Maria Holm", names.getAdapter().getItem(1));
			// Item 1 is Maria, so her chat opens with her single message.
			shadowOf(names).performItemClick(1);
			Activity chat = cti.follow();
			cti.await(Screen.describe(chat), () -> messages(chat).equals("[MARIA: Hj]"));
		}
	}

	@Test
	public void savingTheCacheKeepsTheNewest30MessagesOfASender() {
		List<ChatMessage> messages = new ArrayList<>();
		// 31 messages with sequences 1 to 31, one more than the 30 that are kept.
		for (int i = 1; i <= 31; i++) {
			messages.add(new ChatMessage());
			messages.get(i - 1).setSequence(i);
		}
		MessageCache.INSTANCE.loadCache();
		MessageCache.INSTANCE.addMessages("MARIA", messages);
		MessageCache.INSTANCE.saveCache();
		MessageCache.INSTANCE.loadCache();
		// After saving and loading, the newest is still 31, so trimming dropped sequence 1, not
		// the newest.
		assertEquals(31, MessageCache.INSTANCE.getLatestTime("MARIA"));
	}

	private Intent chatWith(String user) {
		return new Intent(app, RallenexChatActivity.class).putExtra("USERID", user);
	}

	/** The chat list: sender and text of each message. */
	private static String messages(Activity chat) {
		ListAdapter list = ((ListView) chat.findViewById(R.id.chat)).getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			ChatMessage message = (ChatMessage) list.getItem(i);
			// The sender is the user id, such as U100 or MARIA, not the display name.
			shown.add(message.getSender() + ": " + message.getText());
		}
		return shown.toString();
	}
}
