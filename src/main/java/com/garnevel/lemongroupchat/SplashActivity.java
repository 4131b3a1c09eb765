/*
 * Decides where the app goes at launch, using the credentials saved in the "lemon_messenger"
 * preferences. If the saved "SUC" value is not "1", it opens LoginSignupActivity. Otherwise it
 * rebuilds a QBUser and creates a session. When the session succeeds it starts the user sign-in
 * and the chat login together, and only the chat login's success opens AndroidTabLayoutActivity.
 * When the session fails it fills the user from the saved id, name and custom data and still opens
 * the tabs. Either way the current user is stored in ApplicationSingleton and DataHolder for later
 * screens.
 */
package com.garnevel.lemongroupchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.List;

import org.jivesoftware.smack.SmackException;

/**
 * This class the main splash activity, in this it will check and get userlogin
 * credentails in sharedpreference ,and then intent to respective activity
 */
public class SplashActivity extends Activity {

	private ProgressBar progressBar;
	private QBChatService chatService;
	final Context context = this;

	SharedPreferences sp;
	int userID;
	QBUser qbUser;
	String user = "";
	String userLoginId = "";
	String userPwd = "";
	/**
	 * Kept only when no name is saved, and used only by the session-error path below.
	 */
	String fullName = "Empty Empty";
	String customData = "";
	/**
	 * Seconds between presence packets, started once the chat login succeeds.
	 */
	static final int AUTO_PRESENCE_INTERVAL_IN_SECONDS = 30;

	/**
	 * It will called, when this activity first time created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity_screen);

		// get the shared preference data , which shares data between
		// activities,
		// and names of keys and checking condition and get data
		sp = getSharedPreferences("lemon_messenger", MODE_PRIVATE);
		// Each read passes the field's current value as its default, so a missing key keeps the
		// initial value; the user id below defaults to 0.
		user = sp.getString("SUC", user);
		userLoginId = sp.getString("QB_USER_LOGIN", userLoginId);
		userPwd = sp.getString("QB_USER_PWD", userPwd);
		fullName = sp.getString("QB_USER_FULLNAME", fullName);
		customData = sp.getString("CUSTOM_DATA", customData);
		userID = sp.getInt("QB_USER_ID", 0);
		// Chooses whether the saved login is sent as an email or as a login name.
		boolean flagEmail = isValidEmail(userLoginId.trim());

		// progress bar
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		// if the stored login flag is not "1", no credentials are available
		// and it will intent to authentication page
		if (!user.trim().equalsIgnoreCase("1")) {
			Intent it = new Intent(SplashActivity.this,
					LoginSignupActivity.class);
			startActivity(it);
			// Finishing removes the splash from the back stack, so Back does not return to it.
			SplashActivity.this.finish();

		} else {

			// Initialises the chat service only when that has not been done yet, so getInstance
			// below has an instance to return.
			if (!QBChatService.isInitialized()) {
				QBChatService.init(this);
			}
			chatService = QBChatService.getInstance();
			// Email logins set only email and password; other logins use the login-and-password
			// constructor.
			if (flagEmail) {
				qbUser = new QBUser();
				qbUser.setEmail(userLoginId.trim());
				qbUser.setPassword(userPwd.trim());
			} else {
				qbUser = new QBUser(userLoginId.trim(), userPwd.trim());
			}

			// create a session for authentication
			QBAuth.createSession(qbUser, new QBEntityCallbackImpl<QBSession>() {
				@Override
				public void onSuccess(QBSession session, Bundle params) {
					// The session's user id replaces the saved one before the same qbUser is
					// reused for sign-in and chat login.
					qbUser.setId(session.getUserId());
					((ApplicationSingleton) getApplication())
							.setCurrentUser(qbUser);
					userID = session.getUserId();

					loginToChat(qbUser);
				}

				@Override
				public void onError(List<String> errors) {
					progressBar.setVisibility(View.GONE);

					// continue with the locally stored user data
					qbUser.setId(userID);
					// Session failure still leads to the tabs, using only values read from
					// preferences in onCreate.
					qbUser.setCustomData(customData);
					qbUser.setFullName(fullName);
					DataHolder.getDataHolder().setSignInQbUser(qbUser);
					DataHolder.getDataHolder()
							.setSignInUserPassword(userPwd);
					((ApplicationSingleton) getApplication())
							.setCurrentUser(qbUser);
					goToNextActivity();

				}
			});

		}
	}

	public static final boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	// login to chat
	private void loginToChat(QBUser user) {
		// This sign-in and the chat login below are started together, not one after the other, so
		// their callbacks may arrive in either order; this success only records the returned user
		// and password in DataHolder.
		QBUsers.signIn(qbUser, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle args) {
				SplashActivity.this.setResult(RESULT_OK);
				DataHolder.getDataHolder().setSignInQbUser(user);
				DataHolder.getDataHolder().setSignInUserPassword(
						userPwd);
				System.out.println(""
						+ DataHolder.getDataHolder().getSignInUserEmail());

			}

			@Override
			public void onError(List<String> errors) {
				// A sign-in failure only shows a toast; leaving the splash still depends on the
				// chat login.
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Unauthorized User",
						Toast.LENGTH_SHORT).show();

			}
		});

		chatService.login(user, new QBEntityCallbackImpl() {
			@Override
			public void onSuccess() {
				// Start sending presences

				try {
					// NotLoggedInException is only printed, and the next screen opens anyway.
					chatService.startAutoSendPresence(AUTO_PRESENCE_INTERVAL_IN_SECONDS);
				} catch (SmackException.NotLoggedInException e) {
					e.printStackTrace();
				}

				goToNextActivity();
			}

			@Override
			public void onError(List errors) {
				// On chat login failure the dialog is shown and the splash stays open.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SplashActivity.this);
				dialog.setMessage("chat login errors: " + errors).create()
						.show();
			}
		});
	}

	// intent to respective activity
	private void goToNextActivity() {
		Intent it = new Intent(SplashActivity.this,
				AndroidTabLayoutActivity.class);
		startActivity(it);
		SplashActivity.this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports visibility to ApplicationSingleton; it is paired with activityPaused in onPause.
		ApplicationSingleton.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationSingleton.activityPaused();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
