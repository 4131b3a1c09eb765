/*
 * Robolectric tests for group chat, private chat, pictures sent in chat and the chat bubbles
 * screen. They drive the screens through AppCase helpers such as signUp, createGroup, tab and
 * clickRow, and check the results against StandInServer's tables and the local LemonDbHelper
 * cache. Host.settle runs pending work before each check. A second user is played by calling the
 * SDK directly after switching the session or chat login to that user, then switching back to Ann.
 * The helpers rows, send and sdk read message rows, send text and make blocking SDK calls.
 */
package com.garnevel.lemongroupchat;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.adapter.GroupNameChatListAdapter;
import com.garnevel.lemongroupchat.core.ChatMzModel;
import com.garnevel.lemongroupchat.databasemanager.LemonDbHelper;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Host;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatBubbleActivity;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatFullImage;
import com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity;
import com.garnevel.lemongroupchat.tabactivities.subactivity.ShowChatProfile;
import com.imagepicker.DialogChoosePicture;
import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.standin.StandInServer;
import com.quickblox.users.model.QBUser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Group chat, private chat, pictures in chat and the chat bubbles screen. */
public class ChatTest extends AppCase {

	/** The texts of a chat screen's message rows. */
	static List<String> rows(Activity chat) {
		// Each row is built fresh through the adapter with no view to reuse, so this reads the
		// adapter's data rather than on-screen children. With no adapter the list comes back
		// empty.
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.singleMessage);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	/**
	 * Types into the message box, then presses send; with empty text the groupChat test expects no
	 * row and no push.
	 */
	static void send(Activity chat, String text) {
		type(chat, R.id.msgEdit, text);
		click(chat, R.id.sendBtn);
	}

	/** Makes an SDK call as another device would and answers its result. */
	static <T> T sdk(Consumer<QBEntityCallback<T>> call) {
		// A list holds the answer because the anonymous callback can only write to an effectively
		// final variable.
		List<T> result = new ArrayList<T>();
		call.accept(new QBEntityCallbackImpl<T>() {
			@Override
			public void onSuccess(T answer, Bundle params) {
				result.add(answer);
			}
		});
		// The callback runs only once pending work settles. If onSuccess never ran, the list is
		// still empty and get(0) throws, which fails the test.
		Host.settle();
		return result.get(0);
	}

	@Test
	public void groupChat() throws Exception {
		// Bob signs up first only to learn his user id, then logs out so Ann can create the group.
		Activity tabs = signUp("Bob", "Ray", "bob", "password2");
		int bob = prefs().getInt("QB_USER_ID", 0);
		logOut(tabs);
		tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Lemons", null);
		// Bob joins from his phone: his id goes into the group's GRP_NAME occupants.
		ListView groups = (ListView) tab(tabs, 0).findViewById(R.id.groupNameList);
		QBDialog group = (QBDialog) groups.getAdapter().getItem(0);
		// Group names have the form title$$$$recordId, so splitting on the escaped $$$$ gives the
		// GRP_NAME record id at index 1; for "Lemons$$$$abc" that is "abc".
		QBCustomObject record = new QBCustomObject("GRP_NAME", group.getName().split("\\$\\$\\$\\$")[1]);
		// The occupants are one comma-joined string of ids, with Ann's id first and Bob's second.
		record.setFields(Collections.singletonMap("occupants", prefs().getInt("QB_USER_ID", 0) + "," + bob));
		QBCustomObjects.updateObject(record, null);
		Host.settle();
		// Opened only after settling, so the chat screen reads the updated occupants.
		Activity chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		assertEquals("Lemons", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		assertEquals(2, DataHolder.getDataHolder().getQBUserListSize()); // the members, once each
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(chat); // back to the chat later: the members are looked up again
		host.callActivityOnResume(chat);
		Host.settle();
		assertEquals(View.GONE, chat.findViewById(R.id.progressBar).getVisibility());
		// The lookup repeated on resume must not add the two members a second time.
		assertEquals(2, DataHolder.getDataHolder().getQBUserListSize());

		// Bob's phone subscribes for his pushes; the stand-in has one device, this app's registration.
		String device = StandInServer.SUBSCRIPTIONS.get(0).getRegistrationId();
		// The session switches to Bob so the subscription is filed under his user, then switches
		// back to Ann. Bob's subscription reuses the app's own registration id.
		QBAuth.createSession(new QBUser("bob", "password2"), null);
		QBMessages.subscribeToPushNotificationsTask(device, "bobs-phone", QBEnvironment.DEVELOPMENT, null);
		QBAuth.createSession(new QBUser("ann", "password1"), null);
		Host.settle();

		send(chat, "");
		assertEquals(Collections.emptyList(), rows(chat));
		// An empty message starts no service, so no push is sent.
		assertNull(shadowOf(Host.app()).getNextStartedService());

		send(chat, "hello");
		assertEquals(asList("Ann Lee\nhello"), rows(chat));
		// Each sent message is also cached locally under the dialog id.
		List<ChatMzModel> cached = LemonDbHelper.getInstance(chat).get_Chat_by_Dialog(group.getDialogId());
		assertEquals(1, cached.size());
		assertEquals("hello", cached.get(0).getBody());
		Intent push = shadowOf(Host.app()).getNextStartedService();
		// The push text is the sender's full name, a newline, ": ", the body, then "####" and the
		// dialog id.
		assertEquals("Ann Lee\n: hello####" + group.getDialogId(), push.getStringExtra("message"));

		// Bob says something in the room from his phone: it shows live under his name
		QBChatService.getInstance().login(new QBUser("bob", "password2"), null);
		Host.settle();
		QBGroupChat bobsRoom = QBChatService.getInstance().getGroupChatManager().createGroupChat(group.getRoomJid());
		bobsRoom.join(null);
		Host.settle();
		QBChatMessage fromBob = new QBChatMessage();
		fromBob.setBody("hi Ann");
		bobsRoom.sendMessage(fromBob);
		Host.settle();
		// Bob's message is added live after Ann's, labelled with his full name.
		assertEquals(asList("Ann Lee\nhello", "Bob Ray\nhi Ann"), rows(chat));

		// Row 0 is Ann's message; clicking a row opens that sender's profile.
		Activity profile = clickRow(chat, R.id.listView1, 0);
		assertTrue(profile instanceof ShowChatProfile);
		assertTrue(Host.texts(profile).contains("Ann Lee"));
		assertTrue(click(chat, R.id.title_text) instanceof GroupDetailsMemberNameListActivity);

		back(chat);
		Activity again = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		assertNotSame(chat, again);
		// A new chat screen still shows both messages, in the same order.
		assertEquals(asList("Ann Lee\nhello", "Bob Ray\nhi Ann"), rows(again));
	}

	@Test
	public void chatWithNothingCachedLoadsTheHistory() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Lemons", null);
		Activity chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		// The chat screen receives its dialog as the serializable "dialog" extra.
		String group = ((QBDialog) chat.getIntent().getSerializableExtra("dialog")).getDialogId();
		send(chat, "hello");
		send(chat, "again");
		back(chat);
		LemonDbHelper cache = LemonDbHelper.getInstance(Host.app());
		cache.delete_chat(group); // as on a device that was not there

		chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		// With the cache empty, the rows come from the server's history and are written back to
		// the cache.
		assertEquals(asList("Ann Lee\nhello", "Ann Lee\nagain"), rows(chat));
		assertEquals(2, cache.get_Chat_by_Dialog(group).size());
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.timeDateTv1);
		// Timestamps read as relative time; the message carries the actual text if the check
		// fails.
		assertTrue(time.getText().toString(), time.getText().toString().endsWith("secs ago"));
	}

	@Test
	public void privateChat() throws Exception {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		int ann = prefs().getInt("QB_USER_ID", 0);
		logOut(tabs);
		tabs = signUp("Bob", "Ray", "bob", "password2");
		int bob = prefs().getInt("QB_USER_ID", 0);
		// Bob's phone opens a private dialog with Ann, its GRP_NAME record, and writes to her.
		QBCustomObject record = new QBCustomObject("GRP_NAME", null);
		record.setFields(Collections.singletonMap("occupants", ann + "," + bob));
		QBCustomObject stored = sdk(cb -> QBCustomObjects.createObject(record, cb));
		QBDialog asked = new QBDialog();
		asked.setType(QBDialogType.PRIVATE);
		// Only Ann is listed as occupant; Bob is the dialog's creator.
		asked.setOccupantsIds(asList(ann));
		asked.setName("Ann and Bob$$$$" + stored.getCustomObjectId());
		QBDialog dialog = sdk(cb -> QBChatService.getInstance().getGroupChatManager().createDialog(asked, cb));
		// The record is linked back to the new dialog through grp_id only after the dialog exists.
		stored.setFields(Collections.singletonMap("grp_id", dialog.getDialogId()));
		QBCustomObjects.updateObject(stored, null);
		logOut(tabs);

		tabs = logIn("ann", "password1");
		Activity chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		// A dialog of type PRIVATE opens the chat in PRIVATE mode.
		assertEquals(ChatActivity.Mode.PRIVATE, chat.getIntent().getSerializableExtra("mode"));
		assertEquals(asList(), rows(chat));
		back(chat);
		QBChatService.getInstance().login(new QBUser("bob", "password2"), null); // Bob writes from his phone
		QBChatMessage hi = new QBChatMessage();
		hi.setBody("hi Ann");
		// Ann's chat is closed when Bob sends, so she sees the message only by way of the saved
		// history when she reopens it.
		hi.setProperty("save_to_history", "1");
		QBChatService.getInstance().getPrivateChatManager().createChat(ann, null).sendMessage(hi);
		// The chat connection returns to Ann before her chat is reopened.
		QBChatService.getInstance().login(new QBUser("ann", "password1"), null);
		chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		assertEquals(asList("Bob Ray\nhi Ann"), rows(chat));
		send(chat, "hello Bob");
		assertEquals(asList("Bob Ray\nhi Ann", "Ann Lee\nhello Bob"), rows(chat));
		QBChatHistoryMessage sent = StandInServer.HISTORY.get(dialog.getDialogId()).get(1);
		// Index 1 of the history is Ann's reply, and it is addressed to Bob.
		assertEquals(Integer.valueOf(bob), sent.getRecipientId());

		QBChatService.getInstance().logout(null); // the chat connection is down
		send(chat, "lost");
		// With the chat connection down, sending adds no row and leaves the text in the box.
		assertEquals(asList("Bob Ray\nhi Ann", "Ann Lee\nhello Bob"), rows(chat));
		assertEquals("lost", ((TextView) chat.findViewById(R.id.msgEdit)).getText().toString());
	}

	@Test
	public void pictureInChat() throws Exception {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Lemons", null);
		Activity chat = clickRow(tab(tabs, 0), R.id.groupNameList, 0);
		QBDialog group = (QBDialog) chat.getIntent().getSerializableExtra("dialog");

		// The camera button opens the DialogChoosePicture screen.
		Activity picker = click(chat, R.id.btn_cam);
		assertTrue(picker instanceof DialogChoosePicture);
		click(picker, R.id.btnChoosePicLibrary);
		// Host.outside holds the last intent sent outside the app, here the gallery pick.
		assertEquals(Intent.ACTION_PICK, Host.outside.getAction());
		File photo = new File(Host.app().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the gallery with a file Uri, so the picker takes the path directly without a
		// media store query.
		shadowOf(picker).receiveResult(Host.outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent to the chat, as the picker closing would.
		shadowOf(chat).receiveResult(new Intent(chat, DialogChoosePicture.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		// Advances the main looper's clock by 300 ms so work posted with a delay runs before
		// following on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Host.follow();

		List<QBChatHistoryMessage> history = StandInServer.HISTORY.get(group.getDialogId());
		String fileId = history.get(0).getAttachments().iterator().next().getId();
		// The upload keeps the file name, and the message's attachment id names the uploaded file.
		assertEquals("photo.png", StandInServer.FILES.get(Integer.valueOf(fileId)).getName());

		ListView list = (ListView) chat.findViewById(R.id.listView1);
		// Lays out the list's rows so getChildAt returns a real row.
		shadowOf(list).populateItems();
		Host.settle();
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chatImage).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"com.garnevel.lemongroupchat/chatimages_dir/" + fileId + ".png").exists());

		row.findViewById(R.id.iv_chatImage).performClick();
		Activity full = Host.follow();
		assertTrue(full instanceof ChatFullImage);
		// Saving files a GROUP_PIC record holding the group id and the blob id of a file named
		// after the picture.
		click(full, R.id.iv_save);
		QBCustomObject pic = StandInServer.table("GROUP_PIC").values().iterator().next();
		assertEquals(group.getDialogId(), pic.getFields().get("group_id"));
		assertEquals(fileId + ".png", StandInServer.FILES.get(Integer.valueOf((String) pic.getFields().get("blob_id"))).getName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a row recycled while its download runs shows no spinner once it holds a kept picture
		File kept = new File(Environment.getExternalStorageDirectory(), "com.garnevel.lemongroupchat/chatimages_dir/" + fileId + ".png");
		byte[] bytes = Files.readAllBytes(kept.toPath());
		// With the kept file gone, building the row starts a download; the file is put back before
		// the same view is rebound.
		kept.delete();
		View recycled = list.getAdapter().getView(0, null, list);
		Files.write(kept.toPath(), bytes);
		assertEquals(View.GONE, list.getAdapter().getView(0, recycled, list).findViewById(R.id.pb_Imageprogress).getVisibility());
		// Lets the download started above finish, so it does not spill into the next step.
		Host.settle();

		// with no storage folder to keep it in, the picture is still shown
		File folder = new File(Environment.getExternalStorageDirectory(), "com.garnevel.lemongroupchat");
		new File(folder, "chatimages_dir/" + fileId + ".png").delete();
		new File(folder, "chatimages_dir").delete();
		folder.delete();
		// A plain file where the folder should be means chatimages_dir cannot be created, so the
		// picture cannot be kept.
		assertTrue(folder.createNewFile());
		row = list.getAdapter().getView(0, null, list);
		Host.settle();
		assertEquals(View.GONE, row.findViewById(R.id.pb_Imageprogress).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.iv_chatImage)).getDrawable());

		click(full, R.id.iv_save); // the picture is gone from the device: the upload fails
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		QBChatService.getInstance().logout(null); // uploaded, but the chat connection is down
		// The same picker result is sent again; with the connection down, no second message
		// reaches the history.
		shadowOf(chat).receiveResult(new Intent(chat, DialogChoosePicture.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Host.follow();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, history.size());
	}

	@Test
	public void chatBubbles() {
		Activity login = Host.launch();
		// An adapter with one name and one drawable; clicking its only row opens the bubbles
		// screen.
		new GroupNameChatListAdapter(login, new String[] {"Lemons"}, new Integer[] {R.drawable.group2})
				.getView(0, null, null).performClick();
		Activity bubbles = Host.follow();
		assertTrue(bubbles instanceof ChatBubbleActivity);
		assertEquals("Lemons", ((TextView) bubbles.findViewById(R.id.groupNameTitle)).getText().toString());
		send(bubbles, "one");
		send(bubbles, "two");

		ListView list = (ListView) bubbles.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("Member Name\none", ((TextView) first.findViewById(R.id.singleMessage)).getText().toString());
		// The two sends are labelled differently: the first "Member Name", the second "BPD".
		assertEquals("BPD\ntwo", ((TextView) second.findViewById(R.id.singleMessage)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.arrowImageRight).getVisibility());
		// The first row shows the right arrow, the second the left.
		assertEquals(View.VISIBLE, second.findViewById(R.id.arrowImageLeft).getVisibility());
		String stamp = ((TextView) second.findViewById(R.id.timeDateTv1)).getText().toString();
		// The stamp is an abbreviated weekday, an abbreviated month, a two-digit day, a four-digit
		// year, then a 12-hour time with AM or PM.
		assertTrue(stamp, stamp.matches("\\w{3},\\w{3} \\d{2},\\d{4} \\d{2}:\\d{2}:\\d{2} [AP]M"));
	}
}
