/*
 * Drives the app as its users do to test joining a group by code, the group and member details
 * screens, and the blocked members list. Most tests sign one user up, create groups, log out and
 * sign a second user up. They then check both the screens and the group records held in
 * StandInServer. The private helpers at the end turn a group's code, a profile record, a view's
 * text, the block icon's resource and the member rows into plain values that the tests compare
 * with lists.
 */
package com.garnevel.lemongroupchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Host;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.garnevel.lemongroupchat.tabactivities.subactivity.JoinGroupActivity;
import com.garnevel.lemongroupchat.tabactivities.subactivity.MemberDetailsActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Joining by code, group details, member details and the blocked members list. */
public class JoinAndDetailsTest extends AppCase {

	@Test
	public void joinByCodeAddsTheUserTellsTheMembersAndOpensTheChat() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Hikers", null);
		clickRow(tab(tabs, 0), R.id.groupNameList, 0); // the chat subscribes this device to Ann's pushes
		// id() reads the id of whoever is stored as logged in, so the creator's id has to be taken
		// before logging out.
		String ann = id();
		logOut(tabs);
		tabs = signUp("Ben", "Roe", "ben", "password2");

		// The code is padded with spaces, yet the join still succeeds, so surrounding spaces are
		// ignored when the code is looked up.
		Activity chat = joinGroup(tabs, " " + code("Hikers") + " ");
		String dialogId = (String) groupRecord("Hikers").getFields().get("grp_id");
		assertTrue(chat instanceof ChatActivity);
		assertEquals(dialogId, ((QBDialog) chat.getIntent().getSerializableExtra("dialog")).getDialogId());
		// The joiner's id is appended after the creator's in the record's occupants list.
		assertEquals(list(ann, id()), groupRecord("Hikers").getFields().get("occupants"));
		// The announcement to the members leaves as a started service intent. Its message holds
		// the joiner's full name, a newline, ": joined in", the group name, then "####" and the
		// dialog id.
		Intent push = shadowOf(Host.app()).getNextStartedService();
		assertEquals("Ben Roe\n: joined in Hikers####" + dialogId, push.getStringExtra("message"));
	}

	@Test
	public void joinRefusesEmptyUnknownAndFullButReopensAMembersChat() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Hikers", null);
		createGroup(tabs, "Pair", 1);
		String ann = id();
		// The creator joining its own group by code reopens the chat without being listed twice.
		assertTrue(joinGroup(tabs, code("Hikers")) instanceof ChatActivity);
		assertEquals(list(ann), groupRecord("Hikers").getFields().get("occupants"));
		logOut(tabs);
		tabs = signUp("Ben", "Roe", "ben", "password2");

		Activity join = click(tab(tabs, 1), R.id.joinGropuBtn);
		// An empty code, a code matching no group and a three-character slice of a real code are
		// each refused with a toast, and the join screen stays in front.
		click(join, R.id.joinBtn);
		assertEquals("Please enter the group code", ShadowToast.getTextOfLatestToast());
		type(join, R.id.groupCode, "ZZZZZZ");
		click(join, R.id.joinBtn);
		assertEquals("Please Enter a valid code", ShadowToast.getTextOfLatestToast());
		type(join, R.id.groupCode, code("Hikers").substring(1, 4));
		assertSame(join, click(join, R.id.joinBtn));
		assertEquals("Please Enter a valid code", ShadowToast.getTextOfLatestToast());
		assertEquals(list(ann), groupRecord("Hikers").getFields().get("occupants"));
		// This group was created with 1 as createGroup's third argument and already holds its
		// creator, so a second member is turned away and its occupants are unchanged.
		type(join, R.id.groupCode, code("Pair"));
		assertSame(join, click(join, R.id.joinBtn));
		assertEquals("Alrady user esist this group", ShadowToast.getTextOfLatestToast());
		assertEquals(list(ann), groupRecord("Pair").getFields().get("occupants"));
	}

	@Test
	public void groupDetailsShowTheGroupAndItsCreatorClosesIt() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		// Clicking createBtn on the screen that createGroup returns opens the group details. These
		// show the name, type and member count, and give the creator a visible edit button and a
		// status toggle that is on.
		Activity details = click(createGroup(tabs, "Hikers", null), R.id.createBtn);
		assertEquals(list("Hikers", "Type: PUBLIC_GROUP", "Members: 1"), list(text(details, R.id.groupNameTitle),
				text(details, R.id.groupType), text(details, R.id.groupPartiNumber)));
		assertEquals(list("Ann Lee"), memberNames(details));
		ToggleButton status = (ToggleButton) details.findViewById(R.id.toggleButton1);
		assertTrue(status.isChecked());
		assertEquals(View.VISIBLE, details.findViewById(R.id.group_edit_btn).getVisibility());

		// Turning the toggle off writes "closed" to grp_status. After that, a join by code stays
		// on the join screen with a toast and adds nobody.
		click(details, R.id.toggleButton1);
		assertFalse(status.isChecked());
		assertEquals("closed", groupRecord("Hikers").getFields().get("grp_status"));
		String ann = id();
		logOut(tabs);
		tabs = signUp("Ben", "Roe", "ben", "password2");
		assertTrue(joinGroup(tabs, code("Hikers")) instanceof JoinGroupActivity);
		assertEquals("Group is close", ShadowToast.getTextOfLatestToast());
		assertEquals(list(ann), groupRecord("Hikers").getFields().get("occupants"));
	}

	@Test
	public void memberDetailsShowTheMembersProfileAndToggleBlock() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		createGroup(tabs, "Hikers", null);
		logOut(tabs);
		tabs = signUp("Ben", "Roe", "ben", "password2");
		// Tapping the chat's title opens the details. Members are listed with the creator first,
		// and a member who is not the creator gets no edit button.
		Activity details = click(joinGroup(tabs, code("Hikers")), R.id.title_text);
		assertEquals(list("Ann Lee", "Ben Roe"), memberNames(details));
		assertEquals(View.GONE, details.findViewById(R.id.group_edit_btn).getVisibility());

		// Row 0 is the creator. The member screen fills its age and about text from the
		// USER_PROFILE record with the same USER_NAME.
		Activity member = clickRow(details, R.id.memberNameList, 0);
		assertTrue(member instanceof MemberDetailsActivity);
		QBCustomObject profile = profile("Ann Lee");
		assertEquals("Ann Lee", text(member, R.id.memberName));
		assertEquals("Age - " + profile.getFields().get("USER_AGE"), text(member, R.id.memberAge));
		assertEquals(profile.getFields().get("USER_COMMENT"), text(member, R.id.memberAbout));
		// Each tap on the switch flips its icon between the block and unblock drawables.
		assertEquals(R.drawable.block, icon(member));
		click(member, R.id.blockUnblockSwitch);
		assertEquals(R.drawable.unblock, icon(member));
		click(member, R.id.blockUnblockSwitch);
		assertEquals(R.drawable.block, icon(member));
	}

	@Test
	public void blockedMembersListOpensAMemberInBlockedState() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		Activity details = click(createGroup(tabs, "Hikers", null), R.id.createBtn);
		Activity blocked = click(details, R.id.groupBlockedMember);
		ListView list = (ListView) blocked.findViewById(R.id.blockMemberList);
		// The list holds 11 rows labelled "Member Name" with a number, though the group has a
		// single member.
		assertEquals(11, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Member Name 1", ((TextView) row.findViewById(R.id.gorupNameText)).getText().toString());

		// The row's click starts MemberDetailsActivity, which Host.follow() brings to the front.
		// That screen opens with the unblock icon and stores false under BLOCKED.
		row.performClick();
		Activity member = Host.follow();
		assertTrue(member instanceof MemberDetailsActivity);
		assertEquals(R.drawable.unblock, icon(member));
		assertFalse(prefs().getBoolean("BLOCKED", true));
		assertEquals("Ann Lee", text(member, R.id.memberName));
	}

	private static String id() {
		// Returns the stored id as a string, the form the occupants lists use, or "0" when none is
		// stored.
		return "" + prefs().getInt("QB_USER_ID", 0);
	}

	private static String code(String group) {
		return (String) groupRecord(group).getFields().get("grp_code");
	}

	private static QBCustomObject profile(String name) {
		// Scans the whole USER_PROFILE table and returns the first record whose USER_NAME matches,
		// or null.
		for (QBCustomObject record : StandInServer.table("USER_PROFILE").values()) {
			if (name.equals(record.getFields().get("USER_NAME"))) {
				return record;
			}
		}
		return null;
	}

	private static int icon(Activity member) {
		ImageView icon = (ImageView) member.findViewById(R.id.blockUnblockSwitch);
		// Compares icons by the resource they were created from rather than by their pixels.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static List<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each row is built through the adapter's getView, so every name is read, including those of
	 * rows not laid out on screen.
	 */
	private static List<String> memberNames(Activity details) {
		ListView view = (ListView) details.findViewById(R.id.memberNameList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			names.add(((TextView) row.findViewById(R.id.memberName)).getText().toString());
		}
		return names;
	}
}
