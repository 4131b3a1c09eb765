/*
 * Tests the settings tab, reached as tab index 2, by typing into its fields and pressing update,
 * then reading what the back end stored. ann() takes the first user in StandInServer.USERS.
 * profile() follows that user's custom data, whose part before "#####" is the key of the
 * USER_PROFILE record. refused() fills every field and checks the toast, so each validation case
 * is a single call.
 */
package com.garnevel.lemongroupchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.garnevel.lemongroupchat.host.AppCase;
import com.garnevel.lemongroupchat.host.Gallery;
import com.garnevel.lemongroupchat.host.Host;
import com.quickblox.standin.StandInServer;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

/** The settings tab shows and updates the profile, changes the password, sends feedback, logs out. */
public class SettingsTest extends AppCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static QBUser ann() {
		// Each test signs up a single user, so the first entry is that user.
		return StandInServer.USERS.firstEntry().getValue();
	}

	private static Map<String, Object> profile() {
		// The custom data holds the profile record key and the picture URL, separated by "#####";
		// index 0 is the key.
		return StandInServer.table("USER_PROFILE").get(ann().getCustomData().split("#####")[0]).getFields();
	}

	@Test
	public void settingsUpdateProfileAndPasswordThenLogOut() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		Activity settings = tab(tabs, 2);
		assertEquals("ann", text(settings, R.id.userNameTv));
		assertEquals("ann@mail.example", text(settings, R.id.userEmailTv));
		assertEquals("Lee", text(settings, R.id.lNameEdit));
		assertEquals("About Ann ", text(settings, R.id.sayAboutEdit));

		click(settings, R.id.gv_fdback);
		// Feedback opens a chooser that wraps a mailto SENDTO intent; Host.outside holds the
		// intent that left the app.
		assertEquals(Intent.ACTION_CHOOSER, Host.outside.getAction());
		Intent mail = Host.outside.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		// Picking 1 January twenty years before the current year Y stores the date as "01-01-Y"
		// and the age as "20".
		int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
		click(settings, R.id.rlt2);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		type(settings, R.id.fNameEdit, "Anna");
		type(settings, R.id.sayAboutEdit, "Likes tea");
		type(settings, R.id.oldPwdEdit, "password1");
		type(settings, R.id.newPwdEdit, "password2");
		type(settings, R.id.confPwdEdit, "password2");
		click(settings, R.id.updateBtn);

		assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Anna Lee", ann().getFullName());
		assertEquals("01-01-" + year, profile().get("USER_DOB"));
		assertEquals("20", profile().get("USER_AGE"));
		// The about text is stored with a space after what was typed.
		assertEquals("Likes tea ", profile().get("USER_COMMENT"));
		// The new password is also written to preferences, which the later log-in with it relies
		// on.
		assertEquals("password2", prefs().getString("QB_USER_PWD", ""));

		assertTrue(logOut(tabs) instanceof LoginSignupActivity);
		// Logging out blanks SUC, sets the stored id to -1 and ends the back-end session.
		assertEquals("", prefs().getString("SUC", null));
		assertEquals(-1, prefs().getInt("QB_USER_ID", 0));
		assertNull(StandInServer.sessionUserId);
		assertTrue(logIn("ann", "password2") instanceof AndroidTabLayoutActivity);
	}

	@Test
	public void newPictureFromGalleryReplacesStoredOneUnderSameFileId() throws Exception {
		Activity settings = tab(signUp("Ann", "Lee", "ann", "password1"), 2);
		int fileId = ann().getFileId();
		String url = StandInServer.FILES.get(fileId).getPublicUrl();
		byte[] photo = "new photo".getBytes(StandardCharsets.UTF_8);
		File picture = new File(Host.app().getCacheDir(), "picked.jpg");
		Files.write(picture.toPath(), photo);

		click(settings, R.id.profileImgIcon);
		// Item 1 of the picture dialog is the gallery. Host.follow() sends the pick intent outside
		// the app, and Gallery.pick hands the chosen file back to the settings screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // gallery
		Host.follow();
		assertEquals(Intent.ACTION_PICK, Host.outside.getAction());
		Gallery.pick(settings, picture);
		click(settings, R.id.updateBtn);

		assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
		// The upload overwrites the existing file: the file id and public URL stay the same, there
		// is still one file in total, and the URL's path now holds the new bytes.
		assertEquals(url, StandInServer.FILES.get(fileId).getPublicUrl());
		assertArrayEquals(photo, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
		assertEquals(1, StandInServer.FILES.size());
		assertEquals(Integer.valueOf(fileId), ann().getFileId());
	}

	@Test
	public void settingsRefuseMissingNamesAndBadPasswordChanges() {
		Activity settings = tab(signUp("Ann", "Lee", "ann", "password1"), 2);

		// Each row breaks one rule, in order: first name, last name, missing old password,
		// mismatch, length under 8, and new equal to old. Blank password fields ask for no
		// password change.
		refused(settings, "", "Lee", "", "", "", "Please enter first name");
		refused(settings, "Ann", "", "", "", "", "Please enter last name");
		refused(settings, "Ann", "Lee", "", "password2", "password2", "Please enter old password");
		refused(settings, "Ann", "Lee", "password1", "password2", "password3", "New and Confirm password need to be same");
		refused(settings, "Ann", "Lee", "password1", "short", "short", "Password length minimum 8 characters");
		refused(settings, "Ann", "Lee", "password1", "password1", "password1", "New and Old password need to be different");
		// None of the refused updates was saved: the password and about text are unchanged, though
		// "changed" was typed every time.
		assertEquals("password1", ann().getPassword());
		assertEquals("About Ann ", profile().get("USER_COMMENT"));

		// A wrong old password is refused with its own message and leaves the password unchanged.
		refused(settings, "Ann", "Lee", "password9", "password2", "password2", "Old password is wrong");
		assertEquals("password1", ann().getPassword());
	}

	@Test
	public void settingsShowFullNamesOfOneOrThreeWords() {
		Activity tabs = signUp("Ann", "Lee", "ann", "password1");
		// The first pass renames the user to a single word, so the second pass logs out through a
		// settings tab showing a one-word name. The second pass then leaves a three-word name for
		// the checks below.
		for (String name : new String[] {"Ann", "Ann van Dyke"}) {
			QBUser renamed = new QBUser(); // as another client of the back end may name her
			renamed.setId(ann().getId());
			renamed.setFullName(name);
			QBUsers.updateUser(renamed, null);
			logOut(tabs); // through the settings tab, which shows the name given before
			tabs = logIn("ann", "password1");
		}
		Activity settings = tab(tabs, 2);
		// The last-name field takes everything after the first word, and an update without edits
		// writes the full name back unchanged.
		assertEquals("van Dyke", text(settings, R.id.lNameEdit));
		click(settings, R.id.updateBtn);
		assertEquals("Ann van Dyke", ann().getFullName());
	}

	private static void refused(Activity settings, String first, String last, String old, String pwd, String confirm,
			String message) {
		type(settings, R.id.fNameEdit, first);
		type(settings, R.id.lNameEdit, last);
		// The about field is always changed, so a save that went through would show in
		// USER_COMMENT.
		type(settings, R.id.sayAboutEdit, "changed");
		type(settings, R.id.oldPwdEdit, old);
		type(settings, R.id.newPwdEdit, pwd);
		type(settings, R.id.confPwdEdit, confirm);
		click(settings, R.id.updateBtn);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
