/*
 * Exercises three helpers directly rather than through a screen flow: the login-details lookup
 * with its success and failure callbacks, error toasts, and the LemonDbHelper cache of dialogs and
 * chat messages. The lookup test first signs a user up, so the stored user id points at a real
 * account on the back end. Host.settle() runs queued back-end work, so the callbacks have fired
 * before the asserts read what they recorded.
 */
package com.garnevel.lemongroupchat;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;

import com.garnevel.lemongroupchat.core.ChatMzModel;
import com.garnevel.lemongroupchat.databasemanager.LemonDbHelper;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Host;
import com.garnevel.lemongroupchat.utils.ErrorUtils;
import com.garnevel.lemongroupchat.utils.GetLoginUserDetails;
import com.garnevel.lemongroupchat.utils.ILoginUserDetails;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers other code may call: GetLoginUserDetails, ErrorUtils, the LemonDbHelper cache. */
public class HelpersTest extends AppCase {

	@Test
	public void userDetailsAreFetchedOrTheErrorShown() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		final List<Object> heard = new ArrayList<Object>();
		// The listener appends the success flag and then the full name, or null when no user came
		// back, so one list shows both what was reported and in what order.
		ILoginUserDetails listener = (user, isGet) -> heard.addAll(asList(isGet, user == null ? null : user.getFullName()));

		// A good lookup reports true with the full name and leaves the given password in
		// DataHolder.
		GetLoginUserDetails.getUserDetails(tabs, prefs().getInt("QB_USER_ID", 0), "password1", listener);
		Host.settle();
		assertEquals(asList(true, "Ann Lee"), heard);
		assertEquals("password1", DataHolder.getDataHolder().getSignInUserPassword());

		heard.clear();
		// The back end has no user with id 999, so the listener hears false with no user and an
		// alert dialog is left showing.
		GetLoginUserDetails.getUserDetails(tabs, 999, "password1", listener);
		Host.settle();
		assertEquals(asList(false, null), heard);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void errorsAreToasted() {
		ErrorUtils.showError(Host.app(), new IllegalStateException("No connection"));
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		// An exception with no message still produces a toast, with empty text.
		ErrorUtils.showError(Host.app(), new IllegalStateException());
		assertEquals("", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a public group dialog whose owner is the first occupant, so at least one occupant
	 * must be passed or occupants[0] throws. The name joins the id, the "$$$$record-" text and the
	 * id again.
	 */
	static QBDialog group(String id, Integer... occupants) {
		QBDialog dialog = new QBDialog();
		dialog.setDialogId(id);
		dialog.setName(id + "$$$$record-" + id);
		dialog.setType(QBDialogType.PUBLIC_GROUP);
		dialog.setUserId(occupants[0]);
		dialog.setOccupantsIds(asList(occupants));
		return dialog;
	}

	@Test
	public void cacheReadsBackEachGroupAndItsMessages() {
		LemonDbHelper cache = LemonDbHelper.getInstance(Host.app());
		QBDialog chat = group("g2", 1003);
		chat.setType(QBDialogType.PRIVATE);
		// One group and one private chat are written in a single call. Reading them back keyed by
		// id checks that occupants and type survive for each dialog, including a type set after
		// group() returned.
		cache.addDialog(new ArrayList<QBDialog>(asList(group("g1", 1001, 1002), chat)));
		Map<String, List<Object>> read = new HashMap<String, List<Object>>();
		for (QBDialog dialog : cache.getAllDialogs()) {
			read.put(dialog.getDialogId(), asList(dialog.getOccupants(), dialog.getType()));
		}
		assertEquals(asList(asList(1001, 1002), QBDialogType.PUBLIC_GROUP), read.get("g1"));
		assertEquals(asList(asList(1003), QBDialogType.PRIVATE), read.get("g2"));

		ChatMzModel picture = new ChatMzModel("m2", "", 2000L, "g2", 1003, null);
		picture.setHasAttachment(true);
		picture.setAttachment_id("5003");
		// Messages are filed under the dialog id given as the second argument. The text message
		// must read back with every field and no attachment, and the picture with its attachment
		// id.
		cache.addChat(new ChatMzModel("m1", "hi", 1000L, "g1", 1001, null), "g1");
		cache.addChat(picture, "g2");
		ChatMzModel text = cache.get_Chat_by_Dialog("g1").get(0);
		assertEquals(asList("m1", "hi", 1000L, 1001, false), asList(text.getChatId(), text.getBody(), text.getTime(),
				text.getSenderId(), text.isHasAttachment()));
		assertEquals("5003", cache.get_Chat_by_Dialog("g2").get(0).getAttachment_id());

		// Deleting by dialog id empties only that dialog's messages; the other dialog keeps its
		// one.
		cache.delete_chat("g1");
		assertTrue(cache.get_Chat_by_Dialog("g1").isEmpty());
		assertEquals(1, cache.get_Chat_by_Dialog("g2").size());
	}
}
