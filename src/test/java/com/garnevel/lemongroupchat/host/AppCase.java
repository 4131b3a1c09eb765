package com.garnevel.lemongroupchat.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garnevel.lemongroupchat.AndroidTabLayoutActivity;
import com.garnevel.lemongroupchat.LoginSignupActivity;
import com.garnevel.lemongroupchat.R;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.standin.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: each case starts as a fresh install talking to an empty back end, and
 * drives the app through its screens as a person would. Test-side only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@Before
	public void freshInstall() throws Exception {
		StandInServer.reset();
		// Robolectric keeps static fields between cases; these belong to the previous install.
		clear("com.garnevel.lemongroupchat.databasemanager.LemonDbHelper", "sInstance");
		clear("com.garnevel.lemongroupchat.databasemanager.LemonDbHelper", "db");
		clear("com.garnevel.lemongroupchat.helper.DataHolder", "dataHolder");
		clear("com.garnevel.lemongroupchat.utils.DialogUtils", "toast");
		clear("com.garnevel.lemongroupchat.utils.DialogUtils", "dialog");
		clear("com.garnevel.lemongroupchat.applications.ApplicationSingleton", "baseActivity");
		Host.front = null;
		Host.outside = null;
	}

	private static void clear(String type, String name) throws Exception {
		Field field = Class.forName(type).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	public static SharedPreferences prefs() {
		return Host.app().getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view, then lets the app run and follows what it starts. */
	public static Activity click(Activity activity, int id) {
		assertTrue("no view " + id + " on " + activity, activity.findViewById(id).performClick());
		return Host.follow();
	}

	/** Clicks a row of a list, then lets the app run. */
	public static Activity clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Host.follow();
	}

	/** Long-presses a row of a list, then lets the app run. */
	public static Activity longPressRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return Host.follow();
	}

	/** Answers the popup in front (alert_msg_popup) with yes or no. */
	public static Activity answerPopup(boolean yes) {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue("no popup", popup != null && popup.isShowing());
		popup.findViewById(yes ? R.id.yesBtn : R.id.noBtn).performClick();
		return Host.follow();
	}

	/** The activity of a tab of the tab screen, after tapping its indicator on a 480 x 800 px screen. */
	public static Activity tab(Activity tabs, int index) {
		View screen = tabs.getWindow().getDecorView();
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		View indicator = ((TabActivity) tabs).getTabWidget().getChildTabViewAt(index);
		assertTrue("tab " + index + " has no width", indicator.getWidth() > 0);
		assertTrue(indicator.performClick());
		Host.settle();
		return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
	}

	/** Signs a new user up on the login screen in front; the app then opens the tab screen. */
	public static Activity signUp(String first, String last, String login, String password) {
		Activity login_ = Host.front instanceof LoginSignupActivity ? Host.front : Host.launch();
		Activity form = click(login_, R.id.signUpBtn);
		type(form, R.id.firstNameEdit, first);
		type(form, R.id.lastNameEdit, last);
		type(form, R.id.emailIdEdit, login + "@mail.example");
		type(form, R.id.userNameEdit, login);
		type(form, R.id.pwdEdit, password);
		type(form, R.id.cnfPwdEdit, password);
		type(form, R.id.sayAboutEdit, "About " + first);
		return click(form, R.id.submitBtn);
	}

	/** Logs in on the login screen in front (or a fresh start of the app). */
	public static Activity logIn(String loginOrEmail, String password) {
		Activity login_ = Host.front instanceof LoginSignupActivity ? Host.front : Host.launch();
		type(login_, R.id.userNameEmailEdit, loginOrEmail);
		type(login_, R.id.passwordEdit, password);
		return click(login_, R.id.loginBtn);
	}

	/** Presses back; an activity that finishes is then paused, stopped and destroyed, as Android does. */
	public static void back(Activity activity) {
		activity.onBackPressed();
		if (activity.isFinishing()) {
			Instrumentation host = InstrumentationRegistry.getInstrumentation();
			host.callActivityOnPause(activity);
			host.callActivityOnStop(activity);
			host.callActivityOnDestroy(activity);
		}
		Host.follow();
	}

	/** Logs the user out from the settings tab of the tab screen; the login screen opens. */
	public static Activity logOut(Activity tabs) {
		assertTrue(tabs instanceof AndroidTabLayoutActivity);
		click(tab(tabs, 2), R.id.userLogoutTv);
		return answerPopup(true);
	}

	/** Creates a group from the create/join tab (with a member limit when given); the app then shows it in view mode. */
	public static Activity createGroup(Activity tabs, String name, Integer limit) {
		Activity form = click(tab(tabs, 1), R.id.createGropuBtn);
		type(form, R.id.firstNameEdit, name);
		if (limit != null) {
			form.findViewById(R.id.chkgrplimit).performClick();
			((SeekBar) form.findViewById(R.id.sb_chatlimit)).setProgress(limit);
		}
		return click(form, R.id.createBtn);
	}

	/** Joins a group by its code from the create/join tab; answers the activity in front afterwards. */
	public static Activity joinGroup(Activity tabs, String code) {
		Activity join = click(tab(tabs, 1), R.id.joinGropuBtn);
		type(join, R.id.groupCode, code);
		return click(join, R.id.joinBtn);
	}

	/** The back end's GRP_NAME record of the group with this name, or null. */
	public static QBCustomObject groupRecord(String name) {
		synchronized (StandInServer.LOCK) {
			for (QBCustomObject record : StandInServer.table("GRP_NAME").values()) {
				if (name.equals(record.getFields().get("grp_nme"))) {
					return StandInServer.copy(record);
				}
			}
			return null;
		}
	}
}
