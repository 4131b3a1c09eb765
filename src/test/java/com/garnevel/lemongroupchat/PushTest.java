/*
 * Tests push handling from end to end. The app sends a push through the back end, the GCM receiver
 * starts GCMIntentService, and the test runs that service by hand and reads the notifications it
 * posted. handlePush() takes the next started service intent, so a push must have been delivered
 * by Host.settle() first; with nothing queued, the assert fails. The payload is the text to show,
 * optionally followed by "####" and the dialog id it belongs to.
 */
package com.garnevel.lemongroupchat;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Host;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.google.android.gms.gcm.GcmServer;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** Push notifications: the joiner is announced, and the payload's group check. */
public class PushTest extends AppCase {

	/** Runs the push service the GCM receiver started for the push that reached this device. */
	static void handlePush() {
		// getNextStartedService removes the intent it returns, so each push is handled once.
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertNotNull("no push reached this device", started);
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void joinerIsAnnounced() {
		logOut(signUp("Bob", "Ray", "bob", "password2"));
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		String code = null;
		// The group code is taken from the texts of the screen that createGroup returns, from the
		// line that starts with "Group Code :- ".
		for (String text : Host.texts(createGroup(tabs, "Lemons", null))) {
			if (text.startsWith("Group Code :- ")) {
				code = text.substring("Group Code :- ".length());
			}
		}
		// The chat is opened and then left, so the creator's device is registered for pushes and
		// no chat for this group is on screen when the announcement arrives.
		Activity chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		back(chat);
		logOut(tabs);

		tabs = logIn("bob", "password2");
		Activity join = click(tab(tabs, 1), R.id.joinGropuBtn);
		type(join, R.id.groupCode, code);
		join.findViewById(R.id.joinBtn).performClick();
		Host.settle(); // as on Android, the service handles the push as it arrives, before Bob's chat opens
		handlePush();
		Notification shown = notifications().get(0);
		// The title and text come from splitting the payload at its first colon. The name and
		// newline before it give a title that trims to the name, and " joined in Lemons" follows
		// it, with the "####" part dropped.
		assertEquals("Bob Ray", title(shown).trim());
		assertEquals(" joined in Lemons", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(Host.follow() instanceof ChatActivity);
	}

	/** A push from another member's device, through the back end, to the given user. */
	static void pushTo(int userId, String message) {
		QBEvent event = new QBEvent();
		event.setUserIds(asList(userId));
		event.setMessage(message);
		QBMessages.createEvent(event, null);
		Host.settle();
		handlePush();
	}

	@Test
	public void onlyPushesForGroupsNotOnScreenAreShown() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Lemons", null);
		Activity chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		String open = ((QBDialog) chat.getIntent().getSerializableExtra("dialog")).getDialogId();
		int ann = prefs().getInt("QB_USER_ID", 0);

		// A push for the dialog of the open chat is not shown, and neither is one with no "####"
		// part.
		pushTo(ann, "Bob Ray\n: hi####" + open);
		pushTo(ann, "Bob Ray\n: no group");
		assertEquals(0, notifications().size());

		// The text keeps everything after the first colon, so "10:30" survives, which shows that
		// the payload is split only once.
		pushTo(ann, "Bob Ray\n: see you at 10:30####another-group");
		Notification shown = notifications().get(0);
		assertEquals("Bob Ray", title(shown).trim());
		assertEquals(" see you at 10:30", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void everyPushReleasesItsWakeLockAndTheNotificationOpensTheLatest() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Lemons", null);
		clickRow(tab(tabs, 0), R.id.groupNameList, 0); // opening a chat registers the device for pushes
		int ann = prefs().getInt("QB_USER_ID", 0);
		pushTo(ann, "Bob Ray\n: hi####g1");
		pushTo(ann, "Cy Poe\n: hello####g2");
		// The first notification listed belongs to the later push. Its content intent saves that
		// payload without its "####" part, so tapping it opens the newest message.
		Notification shown = notifications().get(0);
		assertEquals("Cy Poe\n: hello", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("message"));
		// The service must have released its wake lock after every push.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A payload with no colon is used whole as the title.
		pushTo(ann, "Server update tonight####g3");
		assertEquals("Server update tonight", title(notifications().get(0)));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// a deleted-messages notice carries no message
		Host.app().sendBroadcast(new Intent(GcmServer.ACTION_RECEIVE).setClassName(Host.app(), GcmBroadcastReceiver.class.getName())
				.putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED));
		// The service still runs for this notice, and it must release its wake lock even though
		// there is nothing to show.
		Host.settle();
		handlePush();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
