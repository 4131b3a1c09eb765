/*
 * Shows and edits the signed-in user's profile: name, password, gender, date of birth with derived
 * age, a free-text comment and a profile picture. onCreate fills the form from DataHolder, then
 * asynchronously fetches the USER_PROFILE custom object and loads the picture URL into the
 * ImageView. The update button runs updateProfileDetails, which validates the form and starts a
 * chain of three remote calls (updateProfileDetailsToQB, then uploadProfilePicToQB, then
 * userUpdateToQB), where each step starts the next only from its success callback. The "New"
 * string fields, flagPassword and imageUploadPath are written before the chain starts and read by
 * its later steps. The date picker and onActivityResult feed the DOB/age views and imageUploadPath
 * that the chain later sends.
 */
package com.garnevel.lemongroupchat.tabactivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.utils.DialogUtils;
import com.garnevel.lemongroupchat.utils.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "CommitPrefEdits", "SimpleDateFormat" })
public class SettingsActivity extends BaseActivity implements OnClickListener  {
	Button updateBtn;
	EditText fNameEdit, lNameEdit, oldPwdEdit, newPwdEdit, confPwdEdit, sayAboutEdit;
	ImageView profileImgIcon;
	TextView userNameTv, userEmailTv, dobPickerTv, ageValTv, userLogoutTv, gv_fdback;
	RadioGroup genderGroup; RadioButton genderBtnMale, genderBtnFemale, genderRadio;
	// Blob id of the current profile picture, read from DataHolder in onCreate;
	// uploadProfilePicToQB replaces the file stored under this id rather than creating a new blob.
	int userProfilePictureID;
	// year, month and day hold the chosen date of birth with a one-based month (1..12);
	// onCreateDialog and dateUpdate subtract one wherever Calendar or DatePickerDialog need a
	// zero-based month.
	ProgressBar progressBar1; ImageView mImage; int year, month, day;
	// PICK_FROM_CAMERA and PICK_FROM_GALLERY are the request codes onActivityResult uses to tell
	// the two image sources apart.
	static final int DATE_PICKER_ID = 1111; private static final int PICK_FROM_CAMERA = 1, PICK_FROM_GALLERY = 2;
	ImageHelper imageHelper; SharedPreferences sp;
	
	// The "New" strings are read from the form when update is pressed and are used by the later
	// asynchronous steps of the update chain; the "Old" strings keep the values loaded in
	// onCreate.
	String fNameEditStrNew="", lNameEditStrNew="", oldPwdEditStr="", oldPwdEditStrNew="", newPwdEditStr="", 
		   confPwdEditStr="", sayAboutEditStrNew="", genderStrNew="", dobStrNew = "", ageStrNew= "", 
		   sayAboutEditStrOld="", genderStrOld="", ageStrOld="", dobStrOld="",  fNameEditStrOld="", lNameEditStrOld="", customObjectId = "", genderStr ="";
	// Result of splitting the stored custom object id on "#####": index 0 is the USER_PROFILE
	// object id and index 1 is the profile picture URL.
	String[] tokenCustomObject; 
	String user="", oldPwd = "", monthStr = "", dayStr = "";  Bitmap bitmap; File imageFile; boolean flagImage = false, flagPassword = false;
	// imageUploadPath stays empty until a camera or gallery image is picked; uploadProfilePicToQB
	// uploads a picture only when it is non-empty.
	ApplicationSingleton cc = ApplicationSingleton.getInstance(); public String imageUploadPath="";
	protected ProgressDialog progressDialog; RelativeLayout rlt2; final Context context = this;
	
	//For camera
	public static final int MEDIA_TYPE_IMAGE = 1, MEDIA_TYPE_GALLERY = 2;  private Uri fileUri; // file url to store image/video
	// Subfolder created under the public Pictures directory for camera captures; also used as the
	// log tag when the folder cannot be created.
	private static final String IMAGE_DIRECTORY_NAME = "LEMON";

	// For facebook control 
	String User_Type; boolean isFBUser = false;
	DisplayImageOptions options; ProgressDialog pDialog;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_screen);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// The camera writes to the path chosen before launch and its result intent does not return
		// that path, so if the activity was recreated meanwhile, fileUri would be null in
		// onActivityResult without this restore.
		if (savedInstanceState != null) { fileUri = savedInstanceState.getParcelable("fileUri"); } // the camera's file, if it was open
		
		// SharedPrefrences
		sp = getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
		// "SUC" and "QB_USER_PWD" are the same keys userUpdateToQB rewrites after a successful
		// password change; the current field value ("") is the default when a key is absent.
		user=sp.getString("SUC", user);
		oldPwd=sp.getString("QB_USER_PWD", oldPwd);
		Log.d("Profile", "1");
		
		mImage = (ImageView) findViewById(R.id.profilePic);
		gv_fdback = (TextView) findViewById(R.id.gv_fdback); gv_fdback.setOnClickListener(this);
		profileImgIcon = (ImageView) findViewById(R.id.profileImgIcon);
		
		updateBtn = (Button) findViewById(R.id.updateBtn);
		dobPickerTv = (TextView) findViewById(R.id.dobPickerTv);
		ageValTv = (TextView) findViewById(R.id.ageValTv);
		userNameTv = (TextView) findViewById(R.id.userNameTv);
		userEmailTv = (TextView) findViewById(R.id.userEmailTv);
		userLogoutTv = (TextView) findViewById(R.id.userLogoutTv);
		
		fNameEdit = (EditText) findViewById(R.id.fNameEdit);
		lNameEdit = (EditText) findViewById(R.id.lNameEdit);
		oldPwdEdit = (EditText) findViewById(R.id.oldPwdEdit);
		newPwdEdit = (EditText) findViewById(R.id.newPwdEdit);
		confPwdEdit = (EditText) findViewById(R.id.confPwdEdit);
		sayAboutEdit = (EditText) findViewById(R.id.sayAboutEdit);
		
		// Facebook
		if(isFBUser){
			oldPwdEdit.setEnabled(false);
			newPwdEdit.setEnabled(false);
			confPwdEdit.setEnabled(false);
		}else{
			// Regular Users
			oldPwdEdit.setEnabled(true);
			newPwdEdit.setEnabled(true);
			confPwdEdit.setEnabled(true);
		}
		
		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
		genderBtnMale = (RadioButton) findViewById(R.id.maleRadio); genderBtnFemale = (RadioButton) findViewById(R.id.femaleRadio);
		rlt2 =  (RelativeLayout) findViewById(R.id.rlt2);

		updateBtn.setOnClickListener(this); profileImgIcon.setOnClickListener(this); 
		userLogoutTv.setOnClickListener(this); rlt2.setOnClickListener(this);
		imageHelper = new ImageHelper(SettingsActivity.this);
		
		progressDialog = DialogUtils.getProgressDialog(this);
		progressDialog.setTitle("Profile Update");
		
		// The DOB starts as today's day and month in 1995, e.g. "14-03-1995 " on 14 March, and
		// dateUpdate also fills the age; the remote fetch below overwrites these views if the
		// stored object has USER_DOB and USER_AGE.
		final Calendar c = Calendar.getInstance();
		year = 1995;
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		dateUpdate();
		
		if(isFBUser){
			userNameTv.setText("FB User");
		}else{ userNameTv.setText(""+DataHolder.getDataHolder().getSignInUserLogin());}
		
		
		userEmailTv.setText(""+DataHolder.getDataHolder().getSignInUserEmail());
		// The limit of 2 keeps everything after the first space as the last name: "Ana Maria
		// Lopez" gives "Ana" and "Maria Lopez", while a single word leaves the last name "".
		// userUpdateToQB joins the two with one space.
		String[] token = DataHolder.getDataHolder().getSignInUserFullName().trim().split(" ", 2);
		this.fNameEditStrOld = token[0].trim();	this.lNameEditStrOld = token.length > 1 ? token[1].trim() : "";
		oldPwdEditStr = DataHolder.getDataHolder().getSignInUserPassword().trim();
		fNameEdit.setText(""+this.fNameEditStrOld); lNameEdit.setText(""+this.lNameEditStrOld);
		
		// Custom object id and profile image URL are stored together, separated by "#####"
		this.customObjectId =  DataHolder.getDataHolder().getSignInUserCustomObjectID().trim();
		// A value of the form "id#####url" yields ["id", "url"]; both the object fetch below and
		// updateProfileDetailsToQB use element 0.
		this.tokenCustomObject = customObjectId.split("#####");
		
		// Fetching Inside fields from Custom Object 
		QBCustomObject customObject = new QBCustomObject("USER_PROFILE", this.tokenCustomObject[0].trim());
		// Runs asynchronously, so the callback fills the views after onCreate has returned. Keys
		// are matched after trimming and ignoring case; any gender other than "male" checks the
		// female button, and any non-null USER_TYPE sets isFBUser.
		QBCustomObjects.getObject(customObject, new QBEntityCallbackImpl<QBCustomObject>() {
		@Override
			public void onSuccess(QBCustomObject qbcustomObject, Bundle bundle) {
                Map<String,Object> gotFields = qbcustomObject.getFields();
                                        
                Iterator<String> myVeryOwnIterator = gotFields.keySet().iterator();
                while(myVeryOwnIterator.hasNext()) { String key=myVeryOwnIterator.next();
	                if(key.trim().equalsIgnoreCase("USER_GENDER")){
	                	genderStrOld = (String)gotFields.get(key);
	                	if(genderStrOld.trim().equalsIgnoreCase("male")){
	                		genderBtnMale.setChecked(true);
	                		genderBtnFemale.setChecked(false);
	                	}else{genderBtnFemale.setChecked(true); genderBtnMale.setChecked(false); }
	                }else if(key.trim().equalsIgnoreCase("USER_DOB")){
	                	dobStrOld = (String)gotFields.get(key);
	                	dobPickerTv.setText(""+dobStrOld);
	                }else if(key.trim().equalsIgnoreCase("USER_AGE")){
	                	ageStrOld = (String)gotFields.get(key);
	                	ageValTv.setText(""+ageStrOld);
	                }else if(key.trim().equalsIgnoreCase("USER_COMMENT")){
	                	sayAboutEditStrOld = (String)gotFields.get(key);
	                	sayAboutEdit.setText(""+sayAboutEditStrOld);
	                }else if(key.trim().equalsIgnoreCase("USER_TYPE")){
	                	User_Type = (String)gotFields.get(key);
	   				 	if(User_Type != null){ isFBUser = true; }else{ isFBUser = false; }
	   				 	System.out.println("My Test isFBUser " + isFBUser);
	                }
                }
			}
			// Errors are ignored, so the form keeps the defaults set above.
			@Override
			public void onError(List<String> errors) {
			}
		});
		
		
		final String imageStr = this.tokenCustomObject[1];
		// The progress bar is visible only while this load runs, and updateProfileDetails refuses
		// to update while it is visible; on failure the bundled placeholder picture is shown
		// instead.
		cc.mUniversalImageloader.displayImage(""+imageStr, mImage, cc.SetDisplaImageOption(100, true, 0), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) { 
				progressBar1.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar1.setVisibility(View.GONE);
				mImage.setImageResource(R.drawable.profile_image2);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar1.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar1.setVisibility(View.GONE);
			}
		});
		
		try{
			if(isFBUser) {}
			else{
				// The picture blob id is read only when isFBUser is false at this point.
				userProfilePictureID = DataHolder.getDataHolder().getSignInUserPicBlobId();
			}
		}catch (Exception e){ e.printStackTrace(); }
		

	}
	
	
	@Override
	public void onClick(View v) {
		// Dispatches by the id of the clicked view; the date row, update button, picture icon,
		// logout text and feedback text all register this activity as their listener.
		switch(v.getId()){
			case R.id.rlt2: showDialog(DATE_PICKER_ID); break; // date picker dialog
			case R.id.updateBtn: updateProfileDetails();  break; // update user profile details
			case R.id.profileImgIcon:  selectImage(); break; // Select profile image from camera or gallery
			case R.id.userLogoutTv: DialogUtils.logoutPopUp(context, "Would you like to log-out now?", isFBUser); break;
			case R.id.gv_fdback:
				// Builds a mailto intent and lets the user choose a mail app; the subject and body
				// are both preset text.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Feedback");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "My Feedback");
				startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
			  break;
		}
	}
	
	// Reads every form field into the "New" fields before validating, because the asynchronous
	// steps after validation read those fields rather than the views. Checks run in order: picture
	// still loading, first name, last name, then the password fields. When all three password
	// fields are empty, only the profile is updated; otherwise the old password must be given, new
	// and confirm must match, the new one must have at least 8 characters and must differ from the
	// old. For example, old "oldpass1" and new/confirm "abc12345" sets flagPassword and starts the
	// chain.
	private void updateProfileDetails() {
		// getting the data from ui components
			this.fNameEditStrNew = fNameEdit.getText().toString().trim();
			this.lNameEditStrNew = lNameEdit.getText().toString().trim();
			
			this.oldPwdEditStrNew = oldPwdEdit.getText().toString().trim();
			this.newPwdEditStr = newPwdEdit.getText().toString().trim();
			this.confPwdEditStr = confPwdEdit.getText().toString().trim();
			
			this.sayAboutEditStrNew = sayAboutEdit.getText().toString().trim();
			// Reading the selected gender radio button
			int selectedId = genderGroup.getCheckedRadioButtonId(); genderRadio = (RadioButton) findViewById(selectedId);
			// The stored gender is the label text of the checked radio button, which onCreate
			// later compares with "male".
			this.genderStr = genderRadio.getText().toString().trim();
				
			// Check for the mandatory fields of the user profile
			if(progressBar1.getVisibility() == View.VISIBLE){
				Toast.makeText(getApplicationContext(), "Please wait...\nProfile image still downloading", Toast.LENGTH_LONG).show();
			}else{
				if(this.fNameEditStrNew.trim().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), "Please enter first name", Toast.LENGTH_LONG).show();
				}else if(this.lNameEditStrNew.trim().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), "Please enter last name", Toast.LENGTH_LONG).show();
				}
				else if( (this.oldPwdEditStrNew.trim().equalsIgnoreCase("")) && (this.newPwdEditStr.trim().equalsIgnoreCase("")) && (this.confPwdEditStr.trim().equalsIgnoreCase("")) ){
					// No password change, update the profile fields only
					this.flagPassword = false;
					progressDialog.show(); progressDialog.setMessage("Step 0 of 3");
					updateProfileDetailsToQB();
				}
				else if(this.oldPwdEditStrNew.trim().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), "Please enter old password", Toast.LENGTH_LONG).show();
				}else{ 					
					// Password change requested, validate the new password
					if( this.newPwdEditStr.trim().equals(this.confPwdEditStr.trim()) ){

						if(this.newPwdEditStr.trim().length() >= 8){
							if( !(this.newPwdEditStr.trim().equals(this.oldPwdEditStrNew.trim())) ){
								this.flagPassword = true;
								progressDialog.show(); progressDialog.setMessage("Step 0 of 3");
								updateProfileDetailsToQB();
							}else{ Toast.makeText(getApplicationContext(), "New and Old password need to be different",Toast.LENGTH_LONG).show(); }
						}else{ 
							Toast.makeText(getApplicationContext(), "Password length minimum 8 characters", Toast.LENGTH_LONG).show();
						}
					}else{ 
						Toast.makeText(getApplicationContext(), "New and Confirm password need to be same",Toast.LENGTH_LONG).show();
					}
				}
			}	
	}


	// First step of the chain: writes gender, DOB text, age text and comment into the existing
	// USER_PROFILE object. The DOB and age come from the text views, so they carry whatever the
	// fetch or the date picker last put there.
	private void updateProfileDetailsToQB() {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("USER_GENDER", this.genderStr.trim()); fields.put("USER_DOB", dobPickerTv.getText().toString().trim()); fields.put("USER_AGE", ageValTv.getText().toString().trim());
		// A space is appended after trimming, so the stored comment is never an empty string.
		fields.put("USER_COMMENT", this.sayAboutEditStrNew.trim()+" ");
		
		QBCustomObject myCustomObject = new QBCustomObject();
		myCustomObject.setClassName("USER_PROFILE" ); myCustomObject.setFields(fields); 
		// Setting the id taken from token 0 makes this an update of the user's existing record.
		myCustomObject.setCustomObjectId(tokenCustomObject[0].trim());
		Log.d("Sign Up", "2");
		
		QBCustomObjects.updateObject(myCustomObject, new QBEntityCallbackImpl<QBCustomObject>() {
		  @Override
		 	public void onSuccess(QBCustomObject qbcustomobject, Bundle bundle) {
				// Only on success does the chain move on to the picture step.
				progressDialog.setMessage("Step 1 of 3");
			 	uploadProfilePicToQB();
		 	}
		   @Override
		   public void onError(List<String> errors) {
			   progressDialog.dismiss();
		   	   // Every error callback in the chain closes the progress dialog and shows only the
		   	   // first error message, and the remaining steps are not run.
		   	   DialogUtils.showLong(context, errors.get(0));
		   	}
		});
	}

	protected void uploadProfilePicToQB() {
		// With no picked image, the upload is skipped and the chain goes straight to the user
		// update, so the dialog stays at "Step 1 of 3" until that finishes.
		if(imageUploadPath.trim().equalsIgnoreCase("")){
			userUpdateToQB();
		}else{
	        File myImageFile = new File(imageUploadPath);
	        // Replaces the file stored under the existing picture blob id with the local file at
	        // imageUploadPath.
	        QBContent.updateFileTask(myImageFile, userProfilePictureID, null, new QBEntityCallbackImpl<QBFile>(){
	            @Override
	            public void onSuccess(QBFile result, Bundle params) {
	            	flagImage = false;
	            	Log.d("Sign Up", "3 Image BLOB ID "+result);
	            	progressDialog.setMessage("Step 2 of 3");
	            	userUpdateToQB();
	            }
	            @Override
	            public void onError(List<String> errors) {
	            	progressDialog.dismiss();
	                DialogUtils.showLong(context, errors.get(0));
	            }
	        });
		}
	}


	protected void userUpdateToQB() {
		// Final step: updates the signed-in user's full name and, only when flagPassword is set,
		// both the old and new passwords.
		QBUser newUser = new QBUser(); newUser.setId(DataHolder.getDataHolder().getSignInUserId());
		newUser.setFullName(this.fNameEditStrNew.trim()+" "+this.lNameEditStrNew.trim());
		if(flagPassword){newUser.setOldPassword(this.oldPwdEditStrNew.trim()); newUser.setPassword(this.newPwdEditStr.trim());}
		QBUsers.updateUser(newUser,   new QBEntityCallbackImpl<QBUser>() {
		  @Override
		  public void onSuccess(QBUser qbUser, Bundle bundle) {
			  progressDialog.setMessage("Step 3 of 3");
			  
			  // After a password change the new password is saved in DataHolder and in the shared
			  // preferences, and the flag is cleared so a later profile-only update sends no
			  // password.
			  if(flagPassword){
				  DataHolder.getDataHolder().setSignInUserPassword(newPwdEditStr.trim()); flagPassword = false; SharedPreferences.Editor e=sp.edit();
				  e.putString("SUC", "1");e.putString("QB_USER_PWD", newPwdEditStr.trim());e.commit();
			  }	
			  Log.d("Update Users=", ""+qbUser);
			  
			  // Both image caches are cleared so later loads fetch the picture again instead of
			  // reusing a cached copy.
			  cc.mUniversalImageloader.clearDiscCache(); cc.mUniversalImageloader.clearMemoryCache();
			  
			  Toast.makeText(getApplicationContext(), "Profile updated successfully",Toast.LENGTH_LONG).show();
			  progressDialog.hide();

			 }
			  @Override
			  public void onError(List<String> errors) {
				  progressDialog.dismiss();
				  DialogUtils.showLong(context, errors.get(0));
			  }
			});
	}
	
	/**
	 * Date Picker Dialog
	*/
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_PICKER_ID builds a dialog; any other id returns null.
		switch (id) {
			case DATE_PICKER_ID: 
				// Open the datepicker dialog; the picker expects a zero-based month
			   return new DatePickerDialog(this, pickerListener, year, month - 1, day);
		}
		return null;
	}
	
	private OnDateSetListener pickerListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Show selected date 
			year  = selectedYear;
			// The picker reports a zero-based month, which is stored back as one-based, e.g. 2
			// becomes 3 for March.
			month = selectedMonth+1;
			day   = selectedDay; 
			dateUpdate();
		}
	};
	
	// Pads month and day to two digits and writes "dd-MM-yyyy " with a trailing space; for day 7,
	// month 3, year 2000 the text is "07-03-2000 ". It then recomputes the age, passing the month
	// as zero-based.
	public void dateUpdate(){
		if(this.month <= 9){ monthStr = "0"+this.month; }else{ monthStr = ""+this.month; }
		if(this.day <= 9){ dayStr = "0"+this.day; }else{ dayStr = ""+this.day; }
		Log.d("Day", this.dayStr+this.day);
		dobPickerTv.setText(new StringBuilder().append(this.dayStr).append("-").append(this.monthStr).append("-")
		.append(this.year).append(" "));		

		// Calculate the age
		getAge(year, month-1,  day);
	}
	
	// The age is the difference in years, minus one if this year's birthday has not yet come, and
	// is clamped at 0 for future dates. For example, if the current year is 30 years after the
	// birth year and the birth month comes later in the year than the current month, a is 30 - 1 =
	// 29.
	public void getAge (int _year, int _month, int _day) {
		  GregorianCalendar cal = new GregorianCalendar();
		  int y, m, d, a;

		  y = cal.get(Calendar.YEAR);
		  m = cal.get(Calendar.MONTH);
		  d = cal.get(Calendar.DAY_OF_MONTH);
		  // The same calendar is reused for the birth date, so today's year, month and day must be
		  // read before this call.
		  cal.set(_year, _month, _day);
		  a = y - cal.get(Calendar.YEAR);
		  if ((m < cal.get(Calendar.MONTH))
		    || ((m == cal.get(Calendar.MONTH)) && (d < cal
		      .get(Calendar.DAY_OF_MONTH)))) {
		    a--;
		  }
		  if(a < 0){a = 0;}
		  ageValTv.setText(""+a);
	}

	// Select user images for the profile picture change
	private void selectImage() {
		// The clicked option is identified by comparing its label text, so a changed label must be
		// changed in both places.
		final CharSequence[] options = { "Take Photo from Camera", "Choose from Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo from Camera")) {
					captureImage();
				} else if (options[item].equals("Choose from Gallery")) {
					fromGallery();
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	
	public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

	// Returns null when the folder cannot be created or the type is unknown. The name uses a
	// timestamp down to seconds; an image type gives IMG_<timestamp>.jpg and the gallery type
	// gives VID_<timestamp>.mp4.
	private static File getOutputMediaFile(int type) {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_GALLERY) {mediaFile = new File(mediaStorageDir.getPath() + File.separator +"VID_"+ timeStamp + ".mp4");} 
        else {return null;}
        return mediaFile;
    }

	
	private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        // The target URI is kept in a field because onActivityResult reads the captured image from
        // it, and onSaveInstanceState preserves it across recreation.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	private void fromGallery() {
		// Picks an image from external media; onActivityResult resolves the returned content URI
		// to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_FROM_GALLERY);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pairs with the restore in onCreate so the camera's target file survives the activity
		// being recreated.
		super.onSaveInstanceState(outState); outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The image is read from fileUri, not from the result intent, because the camera
				// was told where to write; setting imageUploadPath makes the next update upload
				// this file.
				cc.displayUniversalImg("file:///"+fileUri.getPath().trim(), mImage, 0, 100, true);
				imageUploadPath = fileUri.getPath();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),"User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),"Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PICK_FROM_GALLERY) {
			if (resultCode == RESULT_OK) {
				// Let's read picked image data - its URI
                 Uri pickedImage = data.getData();
                  
                 // Let's read picked image path using content resolver
                 String[] filePathColumn = { MediaStore.Images.Media.DATA };
                 // Queries the DATA column to turn the picked content URI into a filesystem path,
                 // which both the preview and the later upload need.
                 Cursor cursor = getContentResolver().query(pickedImage,    filePathColumn, null, null, null);
                 if (cursor == null || !cursor.moveToFirst()) { // the source gave no row to read
                     if (cursor != null) cursor.close();
                     Toast.makeText(getApplicationContext(),"Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
                     return;
                 }
                 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                 // ImagePath is the field declared below this method; it is also copied into
                 // imageUploadPath.
                 ImagePath = cursor.getString(columnIndex);
                 cursor.close();
                 imageUploadPath = ImagePath; 
 				 cc.displayUniversalImg("file:///"+ImagePath, mImage, 0, 100, true);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),"User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),"Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
			}
		}
	}
	String ImagePath;
	// Looks up the DATA column for the given URI through a managed cursor and returns the first
	// row's path, or null when the query gives no cursor.
	public String getAbsolutePath(Uri uri) {
	      String[] projection = {MediaStore.MediaColumns.DATA};
	      @SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, projection, null, null, null);
	      if (cursor != null) {
	            int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	            cursor.moveToFirst();
	            return cursor.getString(column_index);
	      }
	      else return null;
	  }
	
	// Let's attach listener to back button
	@Override
	public void onBackPressed(){
		// Back does not finish directly; it shows a confirmation pop-up instead.
		DialogUtils.quitPopUp(context, "Would you like to leave now?");
	}
	
	@Override
	protected void onResume() {
		// onResume and onPause report to ApplicationSingleton in pairs so it sees this activity's
		// foreground state.
		super.onResume(); ApplicationSingleton.activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause(); ApplicationSingleton.activityPaused();
	}
	
	@Override
	public void onDestroy() {  
		super.onDestroy();	}
	
}
