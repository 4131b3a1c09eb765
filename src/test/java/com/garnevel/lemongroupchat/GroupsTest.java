/*
 * Robolectric tests for the group list, creating a group, and editing, leaving and deleting
 * groups. Each test drives the screens through AppCase helpers and checks StandInServer's records,
 * dialogs and files and the local LemonDbHelper cache. Back-end failures are staged by changing
 * StandInServer's tables under StandInServer.LOCK between steps. The private helpers read names,
 * texts and popup messages from the screens.
 */
package com.garnevel.lemongroupchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.databasemanager.LemonDbHelper;
import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Gallery;
import com.garnevel.lemongroupchat.host.Host;
import com.garnevel.lemongroupchat.tabactivities.GroupNameChatListActivity;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.standin.StandInServer;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The group list, creating a group and editing it. */
public class GroupsTest extends AppCase {

	@Test
	public void createGroupShowsItsCodeSharesItAndContinuesToDetails() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		// Tab 1 holds the create button; the form opened from it takes the name and the
		// description.
		Activity form = click(tab(tabs, 1), R.id.createGropuBtn);
		type(form, R.id.firstNameEdit, "Hikers");
		type(form, R.id.sayAboutEdit, "We walk");
		Activity view = click(form, R.id.createBtn);

		QBCustomObject record = groupRecord("Hikers");
		String code = (String) record.getFields().get("grp_code");
		// The group code is six characters, each an uppercase letter or a digit.
		assertTrue(code, code.matches("[A-Z0-9]{6}"));
		assertEquals("We walk", record.getFields().get("desc_shrt"));
		// Occupants are kept as a list of id strings; a new group holds only its creator.
		assertEquals(list("" + prefs().getInt("QB_USER_ID", 0)), record.getFields().get("occupants"));
		assertEquals("open", record.getFields().get("grp_status"));
		assertEquals("NA", record.getFields().get("grp_limit"));
		QBDialog dialog = StandInServer.DIALOGS.get(record.getFields().get("grp_id"));
		// The dialog's name carries the title, then $$$$, then the GRP_NAME record id, which ties
		// the dialog back to its record.
		assertEquals("Hikers$$$$" + record.getCustomObjectId(), dialog.getName());
		// The photo string has the form fileId###uri; its first part must name an uploaded file.
		assertTrue(StandInServer.FILES.containsKey(Integer.valueOf(dialog.getPhoto().split("###")[0])));
		// The creation counter is stored as the string "1" after the first group.
		assertEquals("1", StandInServer.table("GROUP_CREATION_LIMIT").values().iterator().next().getFields().get("CURRENT_GROUP_NUMBER"));

		assertNotSame(form, view);
		assertTrue(Host.texts(view).contains("Group Code :- " + code));
		// After creation, the same form is shown read-only, with its code.
		assertFalse(view.findViewById(R.id.firstNameEdit).isEnabled());
		click(view, R.id.bt_share);
		// The share button sends out an intent that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = Host.outside.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));

		// On the view screen, createBtn now leads on to the group's details.
		Activity details = click(view, R.id.createBtn);
		assertTrue(details instanceof GroupDetailsMemberNameListActivity);
		assertEquals("Hikers", text(details, R.id.groupNameTitle));
	}

	@Test
	public void createNeedsANameAndRoomUnderTheCreationLimit() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		Activity form = click(tab(tabs, 1), R.id.createGropuBtn);
		click(form, R.id.createBtn);
		assertEquals("Please enter a group name", ShadowToast.getTextOfLatestToast());

		HashMap<String, Object> fields = new HashMap<String, Object>();
		// 151 is above the limit of 150 named in the toast below, so creation is refused.
		fields.put("CURRENT_GROUP_NUMBER", 151);
		QBCustomObject counter = new QBCustomObject("GROUP_CREATION_LIMIT", "546edde0535c1294cf0349f1");
		counter.setFields(fields);
		QBCustomObjects.updateObject(counter, null);
		Host.settle();
		type(form, R.id.firstNameEdit, "Hikers");
		click(form, R.id.createBtn);
		assertEquals("Group creation limit 150 expired", ShadowToast.getTextOfLatestToast());
		// When creation is refused, the progress dialog is closed and neither a dialog nor a
		// record is created.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(StandInServer.DIALOGS.isEmpty());
		assertNull(groupRecord("Hikers"));
	}

	@Test
	public void createReportsABackEndFailureAndClosesItsProgress() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		Activity form = click(tab(tabs, 1), R.id.createGropuBtn);
		type(form, R.id.firstNameEdit, "Hikers");
		QBCustomObject counter;
		synchronized (StandInServer.LOCK) {
			// Removing the counter record makes the first read in the creation flow fail.
			counter = StandInServer.table("GROUP_CREATION_LIMIT").remove("546edde0535c1294cf0349f1");
		}
		// Click returns the form itself: no new screen opens on failure.
		assertSame(form, click(form, R.id.createBtn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Record GROUP_CREATION_LIMIT/546edde0535c1294cf0349f1 not found", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.DIALOGS.isEmpty());

		// the dialog goes away on the back end before it is renamed to carry its record's id
		synchronized (StandInServer.LOCK) {
			StandInServer.table("GROUP_CREATION_LIMIT").put(counter.getCustomObjectId(), counter);
		}
		assertTrue(form.findViewById(R.id.createBtn).performClick());
		// Runs main-looper tasks one at a time until the group record exists, stopping before the
		// rename step.
		while (groupRecord("Hikers") == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		synchronized (StandInServer.LOCK) {
			StandInServer.DIALOGS.clear();
		}
		assertSame(form, Host.follow());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed rename reports the server's not-found message and closes the progress dialog.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" not found"));
	}

	@Test
	public void creatorRenamesDescribesAndReplacesThePhotoInPlace() throws Exception {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		// createGroup returns the view screen, whose createBtn opens the details.
		Activity details = click(createGroup(tabs, "Hikers", null), R.id.createBtn);
		QBCustomObject record = groupRecord("Hikers");
		String photo = StandInServer.DIALOGS.get(record.getFields().get("grp_id")).getPhoto();

		Activity edit = click(details, R.id.group_edit_btn);
		type(edit, R.id.firstNameEdit, "Walkers");
		type(edit, R.id.sayAboutEdit, "Long walks");
		edit.findViewById(R.id.groupImgIcon).performClick();
		// Item 1 of the photo chooser is used; Gallery.pick then answers the pick with the written
		// PNG.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.follow();
		File picture = new File(edit.getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.pick(edit, picture);
		click(edit, R.id.createBtn);

		assertEquals("Group Successfully Updated", ShadowToast.getTextOfLatestToast());
		QBDialog dialog = StandInServer.DIALOGS.get(record.getFields().get("grp_id"));
		assertEquals("Walkers$$$$" + record.getCustomObjectId(), dialog.getName());
		assertEquals("Long walks", groupRecord("Hikers").getFields().get("desc_shrt"));
		// The photo string stays the same: the new picture's bytes replace the contents of the
		// file its Uri points to.
		assertEquals(photo, dialog.getPhoto());
		File stored = new File(Uri.parse(photo.split("###")[1]).getPath());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void groupListShowsCachedThenMemberGroupsSearchesAndOpensTheChat() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		synchronized (StandInServer.LOCK) { // a user with no profile data yet
			QBUser cy = new QBUser("cy", "password3");
			cy.setId(StandInServer.nextUserId++);
			StandInServer.USERS.put(cy.getId(), cy);
		}
		createGroup(tabs, "Hikers", null);
		createGroup(tabs, "Swimmers", null);
		Activity list = tab(tabs, 0);
		assertEquals(list("Hikers", "Swimmers"), names(list));
		// Both groups are cached locally, so a screen built fresh below shows them straight away.
		assertEquals(2, LemonDbHelper.getInstance(list).getAllDialogs().size());
		Activity fresh = Robolectric.buildActivity(GroupNameChatListActivity.class).create().get();
		assertEquals(list("Hikers", "Swimmers"), names(fresh));

		type(list, R.id.searchEdit, "s");
		Host.settle();
		// The search matches the start of the name with case ignored: "s" keeps only Swimmers even
		// though "Hikers" contains an s.
		assertEquals(list("Swimmers"), names(list));
		type(list, R.id.searchEdit, "h");
		Host.settle();
		assertEquals(list("Hikers"), names(list));
		type(list, R.id.searchEdit, "s");
		Host.settle();
		// Row 0 of the filtered list is Swimmers, and opening it passes that dialog to the chat.
		Activity chat = clickRow(list, R.id.groupNameList, 0);
		assertTrue(chat instanceof ChatActivity);
		assertTrue(((QBDialog) chat.getIntent().getSerializableExtra("dialog")).getName().startsWith("Swimmers$$$$"));
	}

	@Test
	public void listKeepsMembersOnlyAndLongPressLeavesOrDeletes() {
		StandInServer.nextUserId = 10010; // Ben's id below, 1001, stands inside Ann's
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Hikers", null);
		String ann = "" + prefs().getInt("QB_USER_ID", 0);
		QBCustomObject record = groupRecord("Hikers");
		logOut(tabs);
		StandInServer.nextUserId = 1001;
		tabs = signUp("Ben", "Roe", "ben", "password2");
		// Ben sees no groups even though his id appears inside Ann's, because membership is
		// matched by whole id.
		assertEquals(list(), names(tab(tabs, 0)));

		joinGroup(tabs, (String) record.getFields().get("grp_code"));
		Activity list = tab(tabs, 0);
		assertEquals(list("Hikers"), names(list));
		longPressRow(list, R.id.groupNameList, 0);
		assertEquals("Do you want to remove from the group?", popupText());
		// For a member who is not the creator, a long press offers to leave. Accepting removes his
		// id from the occupants but keeps the dialog, and clears his local cache.
		answerPopup(true);
		assertEquals(list(ann), groupRecord("Hikers").getFields().get("occupants"));
		assertTrue(StandInServer.DIALOGS.containsKey(record.getFields().get("grp_id")));
		assertEquals(list(), names(list));
		assertTrue(LemonDbHelper.getInstance(list).getAllDialogs().isEmpty());

		logOut(tabs);
		list = tab(logIn("ann", "password1"), 0);
		assertEquals(list("Hikers"), names(list));
		longPressRow(list, R.id.groupNameList, 0);
		assertEquals("Do you want to delete the group?", popupText());
		// For the creator, a long press offers to delete the group. Accepting removes the dialog,
		// the record and the cached entry.
		answerPopup(true);
		assertTrue(StandInServer.DIALOGS.isEmpty());
		assertNull(groupRecord("Hikers"));
		assertTrue(LemonDbHelper.getInstance(list).getAllDialogs().isEmpty());
		assertEquals(list(), names(list));
	}

	@Test
	public void listHidesItsSpinnerWhenTheGroupsCannotBeLoaded() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		tab(tabs, 1);
		QBUsers.signOut(null); // the session is lost
		QBChatService.getInstance().logout(null);
		Activity list = tab(tabs, 0);
		// When loading fails, the progress bar is hidden rather than left spinning.
		assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
	}

	private static List<String> list(String... items) {
		// A mutable ArrayList, so it compares equal to the lists held in record fields.
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String popupText() {
		// Reads the message of the app's custom popup from its alertTextMsg view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTextMsg)).getText().toString();
	}

	/** The group names the list shows. */
	private static List<String> names(Activity listScreen) {
		// Builds each row through the adapter with no view to reuse, so hidden rows are read too.
		ListView view = (ListView) listScreen.findViewById(R.id.groupNameList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			names.add(((TextView) row.findViewById(R.id.gorupNameText)).getText().toString());
		}
		return names;
	}
}
