/*
 * Two forms take turns in one activity through setContentView. Each click is checked on the UI
 * thread and then starts a chain of asynchronous back-end calls, where every step begins in the
 * previous step's onSuccess and every onError ends in fail. The form values are copied into fields
 * at submit, and the callbacks read those fields rather than the views. The progress dialog is
 * shown before a chain starts and is dismissed at each of its ends: storeLogin, fail, or a failed
 * user-details fetch.
 */
package com.garnevel.lemongroupchat;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.definations.Consts;
import com.garnevel.lemongroupchat.utils.DialogUtils;
import com.garnevel.lemongroupchat.utils.GetLoginUserDetails;
import com.garnevel.lemongroupchat.utils.ILoginUserDetails;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Log in (login name or e-mail + password) and sign up (profile_create_screen, shown in place of the
 * login form). Both end in logIn, which checks the login with a session, stores it in the
 * "lemon_messenger" preferences the way SplashActivity reads it and hands on to SplashActivity.
 */
public class LoginSignupActivity extends Activity implements View.OnClickListener {

	/**
	 * Anonymous callbacks use this field because inside them "this" would mean the callback, not
	 * the activity.
	 */
	final Context context = this;
	SharedPreferences sp;
	ProgressDialog progressDialog;
	/**
	 * onBackPressed reads this flag to decide whether back returns to the login form or leaves the
	 * activity.
	 */
	boolean signUpShown = false;

	// login form
	EditText userNameEmailEdit, passwordEdit;
	// sign-up form
	EditText firstNameEdit, lastNameEdit, emailIdEdit, userNameEdit, pwdEdit, cnfPwdEdit, sayAboutEdit;
	/**
	 * These sign-up views are looked up again in showSignUp each time that form is inflated.
	 */
	RadioGroup genderGroup;
	TextView dobPickerTv, ageValTv;
	/**
	 * The asynchronous sign-up steps read these copies of the form values. For example,
	 * createProfileRecord uses fName, gender, dob, age and about.
	 */
	String fName = "", lName = "", email = "", login = "", pwd = "", gender = "", about = "", dob = "";
	/**
	 * Only the year has a fixed default. onCreate sets month and day from today, so the picker
	 * first opens on today's day and month in 1995.
	 */
	int year = 1995, month, day, age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences("lemon_messenger", MODE_PRIVATE);
		progressDialog = DialogUtils.getProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH runs 0 to 11; adding 1 keeps month as 1 to 12 for the dob text, and the
		// picker is given month - 1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		showLogin();
	}

	private void showLogin() {
		signUpShown = false;
		// setContentView replaces the whole layout, so the login views are looked up again here.
		// Any text typed earlier is lost, because fresh views are inflated.
		setContentView(R.layout.login_activity_screen);
		userNameEmailEdit = (EditText) findViewById(R.id.userNameEmailEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		((Button) findViewById(R.id.loginBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.signUpBtn)).setOnClickListener(this);
	}

	private void showSignUp() {
		signUpShown = true;
		setContentView(R.layout.profile_create_screen);
		firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
		lastNameEdit = (EditText) findViewById(R.id.lastNameEdit);
		emailIdEdit = (EditText) findViewById(R.id.emailIdEdit);
		userNameEdit = (EditText) findViewById(R.id.userNameEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		cnfPwdEdit = (EditText) findViewById(R.id.cnfPwdEdit);
		sayAboutEdit = (EditText) findViewById(R.id.sayAboutEdit);
		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
		dobPickerTv = (TextView) findViewById(R.id.dobPickerTv);
		ageValTv = (TextView) findViewById(R.id.ageValTv);
		dobPickerTv.setOnClickListener(this);
		((Button) findViewById(R.id.submitBtn)).setOnClickListener(this);
		// Filling dob and age now means a submit without ever opening the picker still sends the
		// default date and its age.
		dateUpdate();
	}

	@Override
	public void onClick(View v) {
		// Views from both layouts share this one switch. Only the views of the form currently
		// shown have this listener set.
		switch (v.getId()) {
			case R.id.loginBtn: onLoginClick(); break;
			case R.id.signUpBtn: showSignUp(); break;
			case R.id.submitBtn: onSubmitClick(); break;
			case R.id.dobPickerTv:
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// The picker reports 0-based months. Picking 5 March 2000 gives m = 2,
						// which is stored as month = 3.
						year = y; month = m + 1; day = d;
						dateUpdate();
					}
				}, year, month - 1, day).show();
				break;
		}
	}

	private void onLoginClick() {
		String loginStr = userNameEmailEdit.getText().toString().trim();
		String pwdStr = passwordEdit.getText().toString().trim();
		// The values are trimmed before the check, so input made only of spaces counts as empty.
		if (loginStr.equals("")) {
			toast("Please enter login name or e-mail");
		} else if (pwdStr.equals("")) {
			toast("Please enter password");
		} else {
			// The dialog stays up until logIn reaches storeLogin, fail, or a failed user-details
			// fetch.
			progressDialog.show();
			logIn(loginStr, pwdStr);
		}
	}

	private void onSubmitClick() {
		fName = firstNameEdit.getText().toString().trim();
		lName = lastNameEdit.getText().toString().trim();
		email = emailIdEdit.getText().toString().trim();
		login = userNameEdit.getText().toString().trim();
		pwd = pwdEdit.getText().toString().trim();
		String cnfPwd = cnfPwdEdit.getText().toString().trim();
		about = sayAboutEdit.getText().toString().trim();
		// Gender is the label text of whichever radio button is checked in the group.
		gender = ((RadioButton) findViewById(genderGroup.getCheckedRadioButtonId())).getText().toString().trim();
		// The checks run in order, and only the first one that fails shows a toast. Because the
		// confirm check comes before the length check, "abc" against "abd" reports the mismatch,
		// not the length.
		if (fName.equals("")) {
			toast("Please enter first name");
		} else if (lName.equals("")) {
			toast("Please enter last name");
		} else if (email.equals("")) {
			toast("Please enter e-mail");
		} else if (login.equals("")) {
			toast("Please enter login name");
		} else if (pwd.equals("")) {
			toast("Please enter password");
		} else if (!pwd.equals(cnfPwd)) {
			toast("Password and confirm password need to be same");
		} else if (pwd.length() < 8) {
			toast("Password length minimum 8 characters");
		} else {
			progressDialog.show();
			signUp();
		}
	}

	/**
	 * Sign-up chain: new user, session as that user, default picture upload, USER_PROFILE record, user
	 * update with custom data "recordId#####pictureUrl" and the picture's file id, then logIn.
	 */
	private void signUp() {
		// login and pwd were copied from the form in onSubmitClick just before this call.
		QBUser newUser = new QBUser(login, pwd);
		newUser.setEmail(email);
		newUser.setFullName(fName + " " + lName);
		QBUsers.signUp(newUser, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle args) {
				// A session is opened with the new account's own login and password. Its user id
				// is handed to every later step of the chain.
				QBAuth.createSession(new QBUser(login, pwd), new QBEntityCallbackImpl<QBSession>() {
					@Override
					public void onSuccess(QBSession session, Bundle args) {
						uploadDefaultPicture(session.getUserId());
					}

					@Override
					public void onError(List<String> errors) {
						fail(errors);
					}
				});
			}

			@Override
			public void onError(List<String> errors) {
				fail(errors);
			}
		});
	}

	private void uploadDefaultPicture(final int userId) {
		// The picture always goes to the same file name in the cache directory, so each sign-up
		// overwrites the last one.
		File file = new File(getCacheDir(), "default_profile.jpg");
		try {
			Drawable d = getResources().getDrawable(R.drawable.profile_image1);
			// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no natural
			// size, so 100 by 100 is used instead.
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 100;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 100;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A new ARGB_8888 bitmap starts out transparent, and JPEG has no alpha channel. The
			// white fill decides how transparent parts of the drawable come out.
			canvas.drawColor(Color.WHITE);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The true flag uploads the file as public. Its public URL is the part of the custom data
		// that member lists need.
		QBContent.uploadFileTask(file, true, null, new QBEntityCallbackImpl<QBFile>() {
			@Override
			public void onSuccess(QBFile qbFile, Bundle params) {
				createProfileRecord(userId, qbFile.getId(), qbFile.getPublicUrl());
			}

			@Override
			public void onError(List<String> errors) {
				fail(errors);
			}
		});
	}

	private void createProfileRecord(final int userId, final int fileId, final String pictureUrl) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		// The age goes in as a string; an age of 29 is stored as "29".
		fields.put(Consts.USER_NAME_FIELD1, fName + " " + lName);
		fields.put(Consts.USER_GENDER_FIELD2, gender);
		fields.put(Consts.USER_DOB_FIELD3, dob);
		fields.put(Consts.USER_AGE_FIELD4, "" + age);
		// Settings writes the comment with a trailing space too, so it is never empty
		fields.put(Consts.USER_COMMENT_FIELD5, about + " ");
		QBCustomObject profile = new QBCustomObject();
		profile.setClassName(Consts.CLASS_NAME);
		profile.setFields(fields);
		QBCustomObjects.createObject(profile, new QBEntityCallbackImpl<QBCustomObject>() {
			@Override
			public void onSuccess(QBCustomObject created, Bundle params) {
				QBUser update = new QBUser();
				update.setId(userId);
				// The custom data joins the new record id and the picture URL with "#####".
				// DataHolder.pictureUrl reads the part after the marker, and
				// GroupDetailsMemberNameListActivity leaves out users whose custom data has
				// nothing there.
				update.setCustomData(created.getCustomObjectId() + "#####" + pictureUrl);
				update.setFileId(fileId);
				QBUsers.updateUser(update, new QBEntityCallbackImpl<QBUser>() {
					@Override
					public void onSuccess(QBUser user, Bundle args) {
						// Sign-up ends on the same path as the login button, using the login name
						// that was just registered.
						logIn(login, pwd);
					}

					@Override
					public void onError(List<String> errors) {
						fail(errors);
					}
				});
			}

			@Override
			public void onError(List<String> errors) {
				fail(errors);
			}
		});
	}

	/**
	 * Session (a wrong password fails here) and user details; only then the login is stored and the
	 * splash screen restores it. The typed login name or e-mail is stored as QB_USER_LOGIN.
	 */
	private void logIn(final String loginOrEmail, final String password) {
		final QBUser qbUser;
		// SplashActivity.isValidEmail decides whether the typed text is sent as the e-mail or as
		// the login name.
		if (SplashActivity.isValidEmail(loginOrEmail)) {
			qbUser = new QBUser();
			qbUser.setEmail(loginOrEmail);
			qbUser.setPassword(password);
		} else {
			qbUser = new QBUser(loginOrEmail, password);
		}
		QBAuth.createSession(qbUser, new QBEntityCallbackImpl<QBSession>() {
			@Override
			public void onSuccess(QBSession session, Bundle params) {
				// fetches the user into DataHolder (an error shows an alert there)
				GetLoginUserDetails.getUserDetails(context, session.getUserId(), password, new ILoginUserDetails() {
					@Override
					public void onUserDetails(QBUser user, boolean isGet) {
						// When isGet is false the form stays on screen, and only the dialog is
						// dismissed.
						if (isGet) {
							storeLogin(user, loginOrEmail, password);
						} else {
							progressDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onError(List<String> errors) {
				fail(errors);
			}
		});
	}

	// stores the login as SplashActivity reads it; its restore signs in, logs in to chat and opens the tabs
	private void storeLogin(QBUser user, String loginOrEmail, String password) {
		SharedPreferences.Editor edit = sp.edit();
		// "SUC" = "1" is written together with the credentials and ids. commit writes
		// synchronously, so SplashActivity reads the new values when it starts.
		edit.putString("SUC", "1");
		edit.putString("QB_USER_LOGIN", loginOrEmail);
		edit.putString("QB_USER_PWD", password);
		edit.putString("QB_USER_FULLNAME", user.getFullName());
		edit.putString("CUSTOM_DATA", user.getCustomData());
		edit.putInt("QB_USER_ID", user.getId());
		edit.commit();
		progressDialog.dismiss();
		startActivity(new Intent(LoginSignupActivity.this, SplashActivity.class));
		// finish takes this screen out of the back stack, so back from the screens that follow
		// does not return to the login form.
		finish();
	}

	private void fail(List<?> errors) {
		progressDialog.dismiss();
		// Only the first error is shown. A null or empty list gives the generic message.
		toast(errors == null || errors.isEmpty() ? "Something went wrong" : "" + errors.get(0));
	}

	private void toast(String msg) {
		// The application context is used so the toast does not depend on this activity staying
		// alive.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	// date of birth as dd-mm-yyyy and the age in whole years, as Settings shows them
	private void dateUpdate() {
		// Day 5, month 3, year 2000 gives "05-03-2000". Locale.US keeps the digits ASCII whatever
		// the device language.
		dob = String.format(Locale.US, "%02d-%02d-%d", day, month, year);
		GregorianCalendar now = new GregorianCalendar();
		// The age starts as the difference in years and drops by one if this year's birthday has
		// not come yet. For a birthday on day 20 of month 6, checked on day 10 of month 6, the
		// months are equal and 10 < 20, so one is taken off.
		age = now.get(Calendar.YEAR) - year;
		if (now.get(Calendar.MONTH) + 1 < month
				|| (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		// A date of birth in the future would give a negative age, which is clamped to 0.
		if (age < 0) { age = 0; }
		dobPickerTv.setText("Date of birth: " + dob);
		ageValTv.setText("Age: " + age);
	}

	@Override
	public void onBackPressed() {
		// On the sign-up form, back returns to the login form instead of leaving the activity.
		if (signUpShown) {
			showLogin();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same publish-on-resume, clear-on-pause pattern as the other screens feeds the
		// app-wide screen name and visibility flag.
		ApplicationSingleton.getInstance().setCurrentActivityName("com.garnevel.lemongroupchat.LoginSignupActivity");
		ApplicationSingleton.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationSingleton.getInstance().setCurrentActivityName("");
		ApplicationSingleton.activityPaused();
	}
}
