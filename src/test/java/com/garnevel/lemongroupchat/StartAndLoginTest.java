/*
 * Tests starting the app, logging in and signing up, the tab screen with its back-key quit prompt,
 * and restoring the login when connectivity returns. Several tests store a login by signing up,
 * then call dropLogin() so that the back end and DataHolder forget it and only the preferences
 * hold it. The test then checks that a launch or a connectivity broadcast logs in again from those
 * preferences. Keys such as SUC, QB_USER_ID and CUSTOM_DATA are the ones sign-up is shown to write
 * and logout to clear.
 */
package com.garnevel.lemongroupchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Host;
import com.garnevel.lemongroupchat.tabactivities.CreateOrJoinGroupActivity;
import com.garnevel.lemongroupchat.tabactivities.GroupNameChatListActivity;
import com.garnevel.lemongroupchat.tabactivities.SettingsActivity;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.standin.StandInServer;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start, log in and sign up, the tab screen, and reconnecting. */
public class StartAndLoginTest extends AppCase {

	/** The back end forgets this device's session and chat login, as after a restart or a lost link. */
	private static void dropLogin() {
		// Clearing all three leaves the stored preferences as the only source for a later login.
		StandInServer.sessionUserId = null;
		StandInServer.chatUserId = null;
		DataHolder.getDataHolder().setSignInQbUser(null);
	}

	@Test
	public void startOpensLoginThenStoredLoginOpensTabs() {
		// With nothing stored, a launch opens the login screen.
		assertTrue(Host.launch() instanceof LoginSignupActivity);
		signUp("Ann", "Lee", "ann", "password1");
		int ann = prefs().getInt("QB_USER_ID", 0);
		dropLogin();

		Activity front = Host.launch();

		// A stored login opens the tabs, logs both the session and chat in with the stored id, and
		// puts the login back in DataHolder.
		assertTrue(front instanceof AndroidTabLayoutActivity);
		assertEquals(Integer.valueOf(ann), StandInServer.sessionUserId);
		assertEquals(Integer.valueOf(ann), StandInServer.chatUserId);
		assertEquals("ann", DataHolder.getDataHolder().getSignInUserLogin());
	}

	@Test
	public void startWithSessionErrorContinuesWithStoredData() {
		// the password was changed on another device since this one stored it
		QBUsers.signUp(new QBUser("ann", "newpassword"), null);
		Host.settle();
		// The stored id 42 and password do not match the account on the back end. The asserts show
		// the tabs open anyway, with DataHolder filled from the stored values.
		prefs().edit().putString("SUC", "1").putString("QB_USER_LOGIN", "ann")
				.putString("QB_USER_PWD", "password1").putString("QB_USER_FULLNAME", "Ann Lee")
				.putString("CUSTOM_DATA", "rec1#####file:///none.jpg").putInt("QB_USER_ID", 42).commit();

		Activity front = Host.launch();

		assertTrue(front instanceof AndroidTabLayoutActivity);
		assertEquals(42, DataHolder.getDataHolder().getSignInUserId());
		assertEquals("Ann Lee", DataHolder.getDataHolder().getSignInUserFullName());
		assertEquals("rec1#####file:///none.jpg", DataHolder.getDataHolder().getSignInUserCustomObjectID());
	}

	@Test
	public void signUpStoresProfileAndLoginThenLogInByEmail() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");

		assertTrue(tabs instanceof AndroidTabLayoutActivity);
		QBUser stored = StandInServer.USERS.firstEntry().getValue();
		assertEquals("Ann Lee", stored.getFullName());
		// The custom data is the profile record key and the picture's public URL, joined by
		// "#####".
		String[] custom = stored.getCustomData().split("#####");
		QBCustomObject profile = StandInServer.table("USER_PROFILE").get(custom[0]);
		assertEquals("Ann Lee", profile.getFields().get("USER_NAME"));
		assertEquals("About Ann ", profile.getFields().get("USER_COMMENT"));
		assertEquals(custom[1], StandInServer.FILES.get(stored.getFileId()).getPublicUrl());
		// SUC holds "1" while a login is stored; refused() expects the key to be absent after a
		// failed attempt.
		assertEquals("1", prefs().getString("SUC", ""));
		assertEquals("ann", prefs().getString("QB_USER_LOGIN", ""));
		assertEquals("password1", prefs().getString("QB_USER_PWD", ""));
		assertEquals("Ann Lee", prefs().getString("QB_USER_FULLNAME", ""));
		assertEquals(stored.getCustomData(), prefs().getString("CUSTOM_DATA", ""));
		assertEquals(stored.getId().intValue(), prefs().getInt("QB_USER_ID", 0));

		logOut(tabs);
		// Logging in by e-mail works, and the stored login becomes the e-mail as it was typed.
		assertTrue(logIn("ann@mail.example", "password1") instanceof AndroidTabLayoutActivity);
		assertEquals("ann@mail.example", prefs().getString("QB_USER_LOGIN", ""));
		assertEquals(stored.getId(), StandInServer.chatUserId);
	}

	@Test
	public void loginAndSignUpRefuseBadInput() {
		// This account exists beforehand, so a later sign-up with the same login is refused.
		QBUsers.signUp(new QBUser("bob", "password2"), null);
		Host.settle();
		Activity login = Host.launch();

		refused(logIn("", "password2"), "Please enter login name or e-mail");
		refused(logIn("bob", "wrongpass"), "Unauthorized: wrong login, e-mail or password");

		// The sign-up form keeps LoginSignupActivity in front, so refused() can check each submit.
		Activity form = click(login, R.id.signUpBtn);
		type(form, R.id.firstNameEdit, "");
		refused(click(form, R.id.submitBtn), "Please enter first name");
		type(form, R.id.firstNameEdit, "Bob");
		type(form, R.id.lastNameEdit, "Ray");
		type(form, R.id.emailIdEdit, "bob@mail.example");
		type(form, R.id.userNameEdit, "bob");
		type(form, R.id.pwdEdit, "password2");
		type(form, R.id.cnfPwdEdit, "password3");
		refused(click(form, R.id.submitBtn), "Password and confirm password need to be same");
		type(form, R.id.pwdEdit, "short");
		type(form, R.id.cnfPwdEdit, "short");
		refused(click(form, R.id.submitBtn), "Password length minimum 8 characters");
		type(form, R.id.pwdEdit, "password2");
		type(form, R.id.cnfPwdEdit, "password2");
		refused(click(form, R.id.submitBtn), "Login has already been taken");
		// No refused attempt added an account.
		assertEquals(1, StandInServer.USERS.size());
	}

	private static void refused(Activity front, String message) {
		assertTrue(front instanceof LoginSignupActivity);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("SUC"));
	}

	@Test
	public void tabScreenHoldsThreeTabsAndBackAsksToQuit() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");

		// tab() taps each indicator on a laid-out screen and checks that it has width
		assertTrue(tab(tabs, 0) instanceof GroupNameChatListActivity);
		// The colour is read while tab 0 is in front. It has changed once tab 1 is chosen, so the
		// icon2 indicator follows tab 1.
		int idleIcon = iconColor(tabs, R.id.icon2);
		assertTrue(tab(tabs, 2) instanceof SettingsActivity);
		Activity createJoin = tab(tabs, 1);
		assertTrue(createJoin instanceof CreateOrJoinGroupActivity);
		assertNotEquals(idleIcon, iconColor(tabs, R.id.icon2));

		pressBack(tabs);
		// Declining the prompt keeps the tab open and chat logged in; accepting it finishes the
		// tab and logs chat out.
		answerPopup(false);
		assertFalse(createJoin.isFinishing());
		assertNotNull(StandInServer.chatUserId);

		pressBack(tabs);
		answerPopup(true);
		// on a device the tab's finish() finishes the tab screen too; Robolectric's finish() stops at the tab
		assertTrue(createJoin.isFinishing());
		assertNull(StandInServer.chatUserId);
	}

	private static int iconColor(Activity tabs, int id) {
		// getCurrent picks the drawable for the indicator's present state, a GradientDrawable
		// whose default colour is returned.
		Drawable shown = ((ImageView) tabs.findViewById(id)).getDrawable().getCurrent();
		return ((GradientDrawable) shown).getColor().getDefaultColor();
	}

	/** The back key on the tab screen, which hands it to the tab in front. */
	private static void pressBack(Activity tabs) {
		// Both key-down and key-up are sent, as a real key press delivers them.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	@Test
	public void connectivityChangeRestoresStoredLogin() {
		signUp("Ann", "Lee", "ann", "password1");
		int ann = prefs().getInt("QB_USER_ID", 0);
		dropLogin();

		// A broadcast carrying EXTRA_NO_CONNECTIVITY as false restores the session, chat and
		// DataHolder from preferences.
		connectivityChange(true);

		assertEquals(Integer.valueOf(ann), StandInServer.sessionUserId);
		assertEquals(Integer.valueOf(ann), StandInServer.chatUserId);
		assertEquals("ann", DataHolder.getDataHolder().getSignInUserLogin());
	}

	@Test
	public void connectivityChangeWithoutExtrasOrNetworkIsIgnored() {
		signUp("Ann", "Lee", "ann", "password1");
		dropLogin();

		// Without extras, or with no active network, the receiver does nothing, so the session and
		// chat stay empty.
		connectivityChange(false);
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		connectivityChange(true);

		assertNull(StandInServer.sessionUserId);
		assertNull(StandInServer.chatUserId);
	}

	private static void connectivityChange(boolean withExtras) {
		// Queued main-thread work runs first, so what the broadcast does is not mixed with work
		// left over from sign-up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (withExtras) {
			change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		}
		Host.app().sendBroadcast(change);
		Host.settle();
	}
}
