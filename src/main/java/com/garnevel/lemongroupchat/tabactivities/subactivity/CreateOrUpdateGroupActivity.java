/*
 * Runs one screen that either creates a public group chat or shows and edits an existing one,
 * chosen by the "CREATE_UPDATE" preference. In create mode a default photo is written to storage
 * and stays the upload path unless the user picks another image. The Create button starts a chain
 * of callbacks, each step running only when the one before succeeds: read the GROUP_CREATION_LIMIT
 * object, upload the photo, create the dialog, raise the counter, create a GRP_NAME object holding
 * a random code, then rename the dialog to "name$$$$objectId". The chain then sets "CREATE_UPDATE"
 * to "1" and reopens this screen with the new dialog. In view or update mode the dialog arrives in
 * the extras, and its name and its "id###url" photo string are split to find the custom object and
 * the picture.
 */
package com.garnevel.lemongroupchat.tabactivities.subactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity.Mode;
import com.garnevel.lemongroupchat.utils.DialogUtils;
import com.garnevel.lemongroupchat.utils.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CreateOrUpdateGroupActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Holds the "CREATE_UPDATE" preference; "1" selects the view or update layout and any other
	 * value the create layout.
	 */
	String user = "";
	public final Context context=this;
	CheckBox chkgrplimit;
	EditText firstNameEdit;
	String firstNameEditStr="";
	EditText groupDescEdt;
	ProgressBar progressBar1, progressBar2;
	TextView startTv1,startTv2,tv_type,groupCode;
	ImageView groupImage,groupImageIcon;
	String imagePath="";
	private Bitmap photo=null;
	/**
	 * MEDIA_TYPE_* only choose the file name pattern in getOutputMediaFile, while PICK_FROM_* are
	 * request codes matched in onActivityResult.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLERY = 2;
	public static final int MEDIA_TYPE_GALLERY=2;
	Button createBtn;
	private Button bt_share;
	/**
	 * Shared by the async chains; it is shown before network work starts, and the callbacks hide
	 * or dismiss it when a step finishes or fails.
	 */
	protected ProgressDialog progressDialog;
	File imageFile = null;
	private boolean flagImage = false;
	/**
	 * Either the String "NA", when the checkbox is off, or the Integer set from the seek bar; it
	 * is stored as grp_limit unchanged, so that field can hold either type.
	 */
	Object limit="NA";
	ApplicationSingleton cc = ApplicationSingleton.getInstance();
	String customObjectId="";
	public String imageUploadPath="";
	TextView inviteUser;
	/**
	 * Custom object id of the GROUP_CREATION_LIMIT record that createGroupChatMethod reads and
	 * goToGroupMaxCreation writes back.
	 */
	String tokenCustomObject = "546edde0535c1294cf0349f1";
	ImageHelper imageHelper;
	public static final String EXTRA_DIALOG_GROUP_UPDATE="group_update";
	private QBDialog dialog;
	/**
	 * The part of the dialog name after "$$$$"; groupUpdateToQB appends it again when it rebuilds
	 * the name.
	 */
	String goupCustomId="";
	String groupDesc="";
	SharedPreferences sp;
	/**
	 * Filled from the dialog photo split on "###": index 0 is the uploaded file id, which
	 * updateGroupChatMethod parses, and index 1 is the public URL that is shown.
	 */
	String[] tokenGroupPhoto;
	/**
	 * Builds the string one character at a time, each drawn by SecureRandom from the 36 lowercase
	 * letters and digits, then uppercases it; length 6 gives something like "K3Z9QA", and a length
	 * of zero or less gives an empty string.
	 */
	public static String getAlphaNumbericRandom( int length )
	{
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		String code="";
		SecureRandom random = new SecureRandom();
		for( int i = 0 ; i < length ; i++ )
		{
			char c = chars.charAt(random.nextInt(chars.length()));
			code += c;
		}
		return code.toUpperCase(Locale.getDefault());
	}
	/**
	 * Only passes the bundle through; onCreate picks update mode from the "CREATE_UPDATE"
	 * preference, not from this bundle.
	 */
	public static void startGroupUpdate(Context context,Bundle bundle){
		Intent intent=new Intent(context, CreateOrUpdateGroupActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_update_group_screen);
		getActionBar().hide();
		findViewById(R.id.lock_group).setVisibility(View.GONE);
		findViewById(R.id.imageButton).setOnClickListener(this);
		// The default for the read is the current value of user, so a missing preference keeps
		// create mode.
		sp=getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
		user = sp.getString("CREATE_UPDATE", user);
		Log.d("Profile", "1");
		groupDescEdt = (EditText) findViewById(R.id.sayAboutEdit);
		groupImage = (ImageView) findViewById(R.id.groupPic);
		groupImageIcon=(ImageView)findViewById(R.id.groupImgIcon);
		createBtn = (Button) findViewById(R.id.createBtn);
		inviteUser = (TextView) findViewById(R.id.inviteUser);
		groupCode = (TextView) findViewById(R.id.groupCode);
		firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		startTv1 = (TextView) findViewById(R.id.startTv1);
		startTv2 = (TextView) findViewById(R.id.startTv2);
		tv_type=(TextView)findViewById(R.id.tv_type);
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_share.setOnClickListener(this);
		chkgrplimit = (CheckBox) findViewById(R.id.chkgrplimit);

		final SeekBar sb_chatlimit = (SeekBar) findViewById(R.id.sb_chatlimit);
		// The bar runs from 0 to 150 and starts full; limit changes only in onProgressChanged, so
		// until the bar moves it keeps its previous value.
		sb_chatlimit.setMax(150);
		sb_chatlimit.setProgress(150);
		sb_chatlimit.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				limit = progress;
				groupCode.setText("Group creation limit: "+progress);
			}
		});
		chkgrplimit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
				{
					sb_chatlimit.setVisibility(View.VISIBLE);
					groupCode.setVisibility(View.VISIBLE);
				}
				else
				{
					// Unchecking puts limit back to "NA", so no number is stored even if the bar
					// was moved before.
					limit="NA";
					groupCode.setVisibility(View.GONE);
					sb_chatlimit.setVisibility(View.GONE);
				}
			}
		});
		progressDialog = DialogUtils.getProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		imageHelper = new ImageHelper(this);
		startTv1.setVisibility(View.GONE);
		// View or update branch; here the extras must be non-null and must hold a dialog whose
		// photo string contains "###".
		if(user.trim().equals("1")){
			chkgrplimit.setVisibility(View.GONE);
			bt_share.setVisibility(View.VISIBLE);
			startTv2.setVisibility(View.GONE);
			final TextView groupUnqCodeTxt = (TextView) findViewById(R.id.groupUniqueCode);
			progressBar1.setVisibility(View.VISIBLE);
			Intent intent = getIntent();
			Bundle bun = getIntent().getExtras();
			// false gives a read-only view whose button continues to the group details, true gives
			// editable fields and an Update button.
			is_updateing = bun.getBoolean("is_updateing", false);
			dialog=(QBDialog)intent.getSerializableExtra(EXTRA_DIALOG_GROUP_UPDATE);

			if (!is_updateing) {
				firstNameEdit.setEnabled(false);
				groupImageIcon.setEnabled(false);
                groupImage.setEnabled(false);
				groupDescEdt.setEnabled(false);
				createBtn.setText("Continue");
			}else{
				createBtn.setText("Update");
			}
			// Resets the flag at once, so the next launch that does not set it again opens in
			// create mode.
			SharedPreferences.Editor edit=sp.edit();
			edit.putString("CREATE_UPDATE", "0");
			edit.commit();
			try {
				// Values from the launcher are shown first; the custom object fetch below replaces
				// them when its reply arrives.
				groupDesc = bun.getString("desc","");
				groupUniqueCode = bun.getString("groupUniqueCode","");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Names holding "$$$$" carry the GRP_NAME object id after the marker; for example
			// "Book Club$$$$abc123" shows "Book Club" and keeps "abc123" for later updates.
			if(dialog.getName().contains("$$$$")){
				String[] grpName=dialog.getName().split("\\$\\$\\$\\$");
				firstNameEdit.setText(""+grpName[0]);
				goupCustomId=grpName[1];
				QBCustomObject customObject=new QBCustomObject("GRP_NAME", grpName[1]);
				QBCustomObjects.getObject(customObject,new QBEntityCallbackImpl<QBCustomObject>(){
					@Override
					public void onSuccess(QBCustomObject customObject, Bundle bundle){
                        groupUniqueCode=customObject.getFields().get("grp_code").toString();
						groupUnqCodeTxt.setText("Group Code :- "+customObject.getFields().get("grp_code").toString());

                        groupUnqCodeTxt.setVisibility(View.VISIBLE);
						// desc_shrt may be absent, in which case the bundle description stays.
						if(customObject.getFields().get("desc_shrt")!=null){
							groupDesc=customObject.getFields().get("desc_shrt").toString();
						}
						groupDescEdt .setText(groupDesc);

						status = (String) customObject.getFields().get("grp_status");
						// The occupants field is cast straight to a list of strings and passed on
						// later by continueToGroupProfile.
						occupent_ids=(ArrayList<String>)customObject.getFields().get("occupants");
					}
					@Override
					public void onError(List<String> errors) {
						DialogUtils.showLong(context, errors.get(0));
					}
				});

			}
			else{
				// A name without the marker leaves goupCustomId empty.
				firstNameEdit.setText(""+dialog.getName().toString());
			}
			groupUnqCodeTxt.setText("Group Code :- "+groupUniqueCode);
			// Replaces the listener set on bt_share earlier, so in this mode the share button no
			// longer reaches onClick. The code is read when the button is pressed, so a value
			// fetched later is used.
			bt_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent theIntent = new Intent(android.content.Intent.ACTION_SEND);
					String todaysAffirmation="Please join my new Lemon Group, the code to join the group is "+groupUniqueCode;
					theIntent.setType("text/plain");
					theIntent.putExtra(android.content.Intent.EXTRA_TEXT, todaysAffirmation);
					theIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Lemon Group code sharing");
					theIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
					theIntent.putExtra(android.content.Intent.EXTRA_PHONE_NUMBER, new String[] {});
					Intent chooserIntent = Intent.createChooser(theIntent, "Share using Lemon...");
                    startActivity(chooserIntent);

				}
			});

            groupDescEdt.setText(groupDesc);
			tv_type.setVisibility(View.VISIBLE);
			tv_type.setText("Type: "+dialog.getType().toString().trim());
		
			// With no "###" in the photo string there is no index 1 for the line below.
			tokenGroupPhoto = dialog.getPhoto().trim().split("###");

			// The spinner follows the load; on failure a placeholder drawable is shown in place of
			// the photo.
			cc.mUniversalImageloader.displayImage( tokenGroupPhoto[1], groupImage, cc.SetDisplaImageOption(100, true, 0), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar1.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					progressBar1.setVisibility(View.GONE);
					groupImage.setImageResource(R.drawable.profile_image2);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progressBar1.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar1.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			// Create mode writes a default image so that imageUploadPath is never empty before
			// Create is pressed.
			groupCode.setText("Group creation limit: 150");
			getDrawableFolderFilePath();
			startTv2.setVisibility(View.VISIBLE);
			createBtn.setText("Create");
		}
		createBtn.setOnClickListener(this);
		 groupImageIcon.setOnClickListener(this);
	}

	/**
	 * Decodes the group_image drawable and writes it at JPEG quality 100 as drawable_img1.jpg in
	 * the root of external storage. imageUploadPath is set whether or not the write worked; a
	 * missing file is only logged, and the upload at creation fails later on it.
	 */
	private void getDrawableFolderFilePath() {

		Bitmap bitMap =
                BitmapFactory.decodeResource(getResources(), R.drawable.group_image);

		File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = "drawable_img1.jpg";
		File mFile2 = new File(mFile1, fileName);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(mFile2);
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		imageUploadPath=mFile1.getAbsolutePath().toString()+"/"+fileName;
		Log.i("KESTREL", "Your IMAGE ABSOLUTE PATH:-"+ imageUploadPath);
		File temp =new File(imageUploadPath);
		if(!temp.exists()){
			Log.e("file", "no image file at location :" + imageUploadPath);
		}

	}



	/**
	 * Checks only that some network is connected, not that the server can be reached.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.createBtn:
			firstNameEditStr=firstNameEdit.getText().toString().trim();
			// With no network the button does nothing and shows no message.
			if(isNetworkAvailable()){
				// In update mode only the name is required; is_updateing chooses between saving
				// changes and continuing to the details screen.
				if(user.trim().equals("1")){
					if (!firstNameEditStr.trim().equalsIgnoreCase("")) {
						if(is_updateing){
							try {
								progressDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							updateGroupChatMethod();
						}else{
							continueToGroupProfile();
						}
					}
					else
						Toast.makeText(getApplicationContext(),"Please enter a group name", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Create needs both a photo path and a name; the photo is checked first, so
					// its message wins when both are missing.
					if(!TextUtils.isEmpty(imageUploadPath)){
						if (!firstNameEditStr.trim().equalsIgnoreCase("")) {
							progressDialog.show();
							createGroupChatMethod();
						}
						else
							Toast.makeText(getApplicationContext(),"Please enter a group name", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(),"Please choose a group photo first", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
	case R.id.groupImgIcon:
	    selectImage();
		break;
			
	case R.id.imageButton:
			finish();
	break;
		}

	}
	/**
	 * A path is set in update mode only once the user picks a new image; then that file replaces
	 * the content of the existing upload with the id in tokenGroupPhoto[0], after which the dialog
	 * itself is updated. With no path, only the dialog is updated.
	 */
	private void updateGroupChatMethod() {
        if(!TextUtils.isEmpty(imageUploadPath)){
            final File file = new File(imageUploadPath.trim());

            QBContent.updateFileTask(file,Integer.parseInt(tokenGroupPhoto[0].trim()), null,
                    new QBEntityCallbackImpl<QBFile>() {
                        @Override
                        public void onSuccess(QBFile qbFile, Bundle params) {

                            flagImage = false;
                            Log.d("Sign Up", "3 Image BLOB ID " + qbFile);
                            groupUpdateToQB();
                        }
                        @Override
                        public void onError(List<String> errors) {
                            progressDialog.hide();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(CreateOrUpdateGroupActivity.this);
                            dialog.setMessage("" + errors).create().show();
                        }

                    });
        }else{
            groupUpdateToQB();
        }

	}
	/**
	 * Set from grp_status by the fetch in onCreate and forwarded by continueToGroupProfile.
	 */
	private String status;

	private ArrayList<String> occupent_ids;

	/**
	 * Saves the name in "GROUP_NAME" and opens the details screen with the dialog, its id, status,
	 * occupants and a mode chosen by the dialog type. This activity then finishes, and only when a
	 * dialog is present.
	 */
	private void continueToGroupProfile() {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("GROUP_NAME", firstNameEdit.getText().toString().trim());
		edit.commit();
		if(dialog!=null){
			Bundle bundle=new Bundle();
			bundle.putSerializable("dialog", mainDialog);
			if(dialog.getType().equals(QBDialogType.PUBLIC_GROUP)){
				bundle.putSerializable("mode", Mode.GROUP);
			}
			else{
				bundle.putSerializable("mode", Mode.PRIVATE);
			}
			bundle.putSerializable("details",dialog);
			bundle.putString("id", dialog.getDialogId().toString());
            bundle.putStringArrayList("ocupentlist",new ArrayList<String>());
            bundle.putString("status", status);

			 // Same key as three lines up, so this overwrites the empty list and the screen
			 // receives occupent_ids.
			 bundle.putStringArrayList("ocupentlist", occupent_ids);
			GroupDetailsMemberNameListActivity.startGroupDetails(this,bundle);
			finish();
		}
	}
	/**
	 * Sends a fresh dialog carrying only name, id and type; the name is rebuilt as edited text +
	 * "$$$$" + goupCustomId, which keeps the link to the GRP_NAME object.
	 */
	private void groupUpdateToQB() {
		QBDialog dialogToCreate = new QBDialog();
		dialogToCreate.setName(firstNameEdit.getText().toString()+"$$$$"+goupCustomId);
		dialogToCreate.setDialogId(dialog.getDialogId().trim());
	
		dialogToCreate.setType(QBDialogType.PUBLIC_GROUP);
		QBChatService.getInstance().getGroupChatManager().updateDialog(dialogToCreate, null, new QBEntityCallbackImpl<QBDialog>() {
			@Override
			public void onSuccess(QBDialog dialog, Bundle args) {
				Log.d("Update Group", dialog.getName());
				progressDialog.hide();
				// Clearing both caches makes the loader fetch a replaced photo again instead of
				// the cached copy.
				cc.mUniversalImageloader.clearDiscCache();
				cc.mUniversalImageloader.clearMemoryCache();
				Toast.makeText(getApplicationContext(), "Group Successfully Updated", Toast.LENGTH_LONG).show();
				// The description lives in the custom object, not the dialog, so it is written
				// only after the dialog update succeeds.
				updateGroupDesc();
			}
			@Override
			public void onError(List<String> errors) {
				progressDialog.hide();
				AlertDialog.Builder dialog = new AlertDialog.Builder(CreateOrUpdateGroupActivity.this);
				dialog.setMessage("dialog creation errors: " + errors).create().show();
			}
		});
		
	}
	/**
	 * Set only by the creation chain, after the dialog has been created on the server.
	 */
	private QBDialog mainDialog;
	private boolean is_updateing=false;
	/**
	 * Both start at 0 and are filled by createGroupChatMethod before goToFinalGroupCreation
	 * compares them.
	 */
	int maxGroup,currentGroup;
	/**
	 * The object id is taken from the original dialog name after "$$$$". All three callbacks are
	 * empty, so success and failure look the same to the user.
	 */
	protected void updateGroupDesc() {
		HashMap<String, Object> fields=new HashMap<String, Object>();
		fields.put("desc_shrt", groupDescEdt.getText().toString());
		QBCustomObject qbCustomObject=new QBCustomObject();
		qbCustomObject.setClassName("GRP_NAME");
		qbCustomObject.setFields(fields);
		qbCustomObject.setCustomObjectId(dialog.getName().split("\\$\\$\\$\\$")[1].trim());
		QBCustomObjects.updateObject(qbCustomObject, new QBEntityCallback<QBCustomObject>() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onSuccess(QBCustomObject arg0, Bundle arg1) {
			}
			@Override
			public void onError(List<String> arg0) {
			}
		});

		
	}


    /**
     * Starts as the bundle value, may be replaced by the fetched grp_code, and is generated new
     * during creation.
     */
    String groupUniqueCode="";

	/**
	 * Fetches the limit record and reads its fields by key, trimmed and without regard to case;
	 * both counters must be stored as numeric strings for the String cast and parseInt. Each key
	 * found overwrites a field, and unknown keys are skipped.
	 */
	protected void createGroupChatMethod() {
		QBCustomObject customObject=new QBCustomObject("GROUP_CREATION_LIMIT", tokenCustomObject.trim());
		QBCustomObjects.getObject(customObject, new QBEntityCallbackImpl<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject qbcustomObject, Bundle params) {
                Iterator<String> myVeryOwnIterator = qbcustomObject.getFields().keySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    String key=myVeryOwnIterator.next();
                    if(key.trim().equalsIgnoreCase("MAX_GROUP_NUMBER")){
                        maxGroup=Integer.parseInt((String)qbcustomObject.getFields().get(key));
                    }
                    else if(key.trim().equalsIgnoreCase("CURRENT_GROUP_NUMBER")){
                        currentGroup=Integer.parseInt((String)qbcustomObject.getFields().get(key));
                    }
                    else if(key.trim().equalsIgnoreCase("device_type")){
                    }
                }
                goToFinalGroupCreation();

            }

            @Override
            public void onError(List<String> errors) {
                progressDialog.dismiss();
                DialogUtils.showLong(context, errors.get(0));
            }
        });
	}

	protected void goToFinalGroupCreation() {
		// The counters are compared before anything is uploaded. The counter is raised by one only
		// after the dialog exists; for example, current 149 and max 150 passes and writes 150.
		// Keys missing from the limit object leave both at 0, which fails.
		if(currentGroup<maxGroup){
		// The photo is uploaded as public so its URL can be saved in the dialog photo string.
		final Boolean fileIsPublic=true;
		final File file = new File(imageUploadPath.trim());
		QBContent.uploadFileTask(file, fileIsPublic, null,new QBEntityCallbackImpl<QBFile>() {
			@Override
			public void onSuccess(QBFile qbFile, Bundle params) {
				final int uploadedFileID = qbFile.getId();
				final String groupFileUrl = qbFile.getPublicUrl();
				
				Log.d("Sign Up", "3 Image BLOB ID " + uploadedFileID);
				ArrayList<Integer> occupantIdsList = new ArrayList<Integer>();
				Log.e("Userid", "userid="+DataHolder.getDataHolder().getSignInUserId());
				occupantIdsList.add(DataHolder.getDataHolder().getSignInUserId());
				QBDialog dialogToCreate = new QBDialog();
				dialogToCreate.setName(firstNameEditStr.trim());
				// Saved as "fileId###url", the layout that onCreate splits.
				dialogToCreate.setPhoto(String.valueOf(uploadedFileID)+"###"+groupFileUrl.trim());
				dialogToCreate.setType(QBDialogType.PUBLIC_GROUP);
								

				QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, new QBEntityCallbackImpl<QBDialog>() {
					@Override
					public void onSuccess(QBDialog dialog, Bundle args) {
						dialog.getId();
						// Kept for the later steps, which append the object id to its name and
						// read its dialog id.
						mainDialog=dialog;
						goToGroupMaxCreation();
					}

					private void goToGroupMaxCreation() {
						HashMap<String, Object> fields=new HashMap<String, Object>();
						// Written as an Integer, whereas createGroupChatMethod reads the field
						// back as a String.
						fields.put("CURRENT_GROUP_NUMBER", currentGroup+1);
						QBCustomObject qbCustomObject=new QBCustomObject();
						qbCustomObject.setClassName("GROUP_CREATION_LIMIT");
						qbCustomObject.setFields(fields);
						qbCustomObject.setCustomObjectId(tokenCustomObject.trim());
						QBCustomObjects.updateObject(qbCustomObject,new QBEntityCallbackImpl<QBCustomObject>(){
						@Override
						public void onSuccess(QBCustomObject qbcustomObject, Bundle params){
							addDataToCustomObject();
							cc.mUniversalImageloader.clearDiscCache();
							cc.mUniversalImageloader.clearMemoryCache();
						}

						// Builds the GRP_NAME record: the owner from the "QB_USER_ID" preference,
						// or 0 when that is absent, a new six-character code, description, dialog
						// id, name, limit and status "open".
						private void addDataToCustomObject() {
					        ArrayList<Integer> occupantIdsList = new ArrayList<Integer>();
					        occupantIdsList.add(sp.getInt("QB_USER_ID",0));
					        final QBCustomObject object = new QBCustomObject();
					        HashMap<String, Object> fields = new HashMap<String, Object>();
                            groupUniqueCode=getAlphaNumbericRandom(6);
					        fields.put("grp_code", groupUniqueCode);
					        fields.put("desc_shrt", groupDescEdt.getText().toString());
					        fields.put("grp_id", mainDialog.getDialogId());
					        fields.put("occupants", occupantIdsList);
					        fields.put("grp_nme", firstNameEdit.getText().toString());
					        Log.e("limit", "Limit="+limit.toString());
					        fields.put("grp_limit", limit);
					        fields.put("grp_status", "open");
							fields.put("device_type", "Android");
					        object.setFields(fields);
					        object.setClassName("GRP_NAME");
					        QBCustomObjects.createObject(object, new QBEntityCallbackImpl<QBCustomObject>() {
								@Override
								public void onSuccess(QBCustomObject createdObject, Bundle params) {
									QBRequestUpdateBuilder requestBuilder=new QBRequestUpdateBuilder();
									// Link the dialog to its custom object by appending the object id to the name
									mainDialog.setName(mainDialog.getName()+"$$$$"+createdObject.getCustomObjectId());
									// The request builder is empty, so only the changed name is
									// sent.
									QBChatService.getInstance().getGroupChatManager().updateDialog(mainDialog, requestBuilder, new QBEntityCallback<QBDialog>() {
									     @Override
									     public void onSuccess(QBDialog dialog, Bundle args) {
									    		 progressDialog.hide();
									    		 Toast.makeText(getApplicationContext(), "Group Successfully Created", Toast.LENGTH_LONG).show();
									    		 goupCustomId=createdObject.getCustomObjectId();
									    		 SharedPreferences.Editor edit = sp.edit();
									    			// Makes the reopened screen start in view mode; its
									    			// onCreate sets the flag back to "0".
									    			edit.putString("CREATE_UPDATE", "1");
									    			edit.commit();
									    			Bundle bundle=new Bundle();
									    			bundle.putString("groupUniqueCode", groupUniqueCode);
									    			if(TextUtils.isEmpty(groupDescEdt.getText().toString()))
									    				bundle.putString("desc", "");
									    			else
									    				bundle.putString("desc", groupDescEdt.getText().toString());
									    			bundle.putSerializable("group_update", dialog);
                                                    System.out.println("@@");
									    			// putExtras copies the bundle now, so the boolean
									    			// added two lines later is not in the intent; the
									    			// new screen reads is_updateing as false and opens
									    			// read-only with Continue.
									    			Intent intent=new Intent(context,CreateOrUpdateGroupActivity.class);
									    			intent.putExtras(bundle);
									    			bundle.putBoolean("is_updateing", false);
									    			// The screen finishes before the copy starts, so
									    			// only the new one stays on the stack.
									    			finish();    
									    			startActivity(intent);
									     }

									     @Override
									     public void onSuccess() {

									     }

									     @Override
									     public void onError(List<String> errors) {
									    		 progressDialog.dismiss();
									    		 DialogUtils.showLong(context, errors.get(0));
									     }

					 
									});
								}

								@Override
								public void onError(List<String> errors) {
                                    System.out.println(errors.toString());
									progressDialog.dismiss();
									DialogUtils.showLong(context, errors.get(0));
								}
							});
							
						}

						@Override
						public void onError(List<String> errors) {
							progressDialog.dismiss();
							DialogUtils.showLong(context, errors.get(0));
						}
						});
					}

					@Override
					public void onError(List<String> errors) {
						progressDialog.hide();
						AlertDialog.Builder dialog = new AlertDialog.Builder(CreateOrUpdateGroupActivity.this);
						dialog.setMessage("dialog creation errors: " + errors).create().show();
					}
				});
			}
			@Override
			public void onError(List<String> errors) {
				progressDialog.hide();
				AlertDialog.Builder dialog = new AlertDialog.Builder(CreateOrUpdateGroupActivity.this);
				dialog.setMessage("" + errors).create().show();
			}

		});
		}else{
			// The message is fixed text and does not show maxGroup.
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Group creation limit 150 expired", Toast.LENGTH_LONG).show();
		}
	}

	private Uri fileUri;
	/**
	 * Choices are matched by their label text, so changing a label in options also changes which
	 * branch runs.
	 */
	private void selectImage() {
		final CharSequence[] options = { "Take Photo from Camera", "Choose from Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

	/*
	 * returning image / video
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Uri.fromFile throws on a null File, which getOutputMediaFile returns when the folder
		// cannot be made or the type is unknown.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Subfolder of the public Pictures directory where camera shots are saved.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "LEMON";

	/*
	 * returning image / video
	 */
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
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile;
		// Type 1 gives IMG_yyyyMMdd_HHmmss.jpg, such as IMG_20240105_143012.jpg, and type 2 gives
		// a VID_ name ending in .mp4; because the stamp is in seconds, two calls in the same
		// second get the same name.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_GALLERY) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		
		return mediaFile;
	}

	private void captureImage() {
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 // The target URI is kept in a field because the camera writes to EXTRA_OUTPUT and
		 // onActivityResult reads the path from fileUri instead of from the result data.
		 fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	private void fromGallery() {
    // Picks from the external image store; the result is a content URI that is turned into a file
    // path below.
    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(i, PICK_FROM_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each success branch sets imageUploadPath, which the create and update flows then upload;
		// cancel and failure leave the previous path as it was.
		if (requestCode == PICK_FROM_CAMERA) {

			if (resultCode == RESULT_OK) {
				cc.displayUniversalImg("file:///"+fileUri.getPath().trim(), groupImage, 0, 100, true);
				imageUploadPath = fileUri.getPath();
			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == PICK_FROM_GALLERY){

			if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();

                // The DATA column of the media store holds the file path behind the content URI;
                // its first row is read.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                ImagePath = cursor.getString(columnIndex);
                cursor.close();
                imageUploadPath=ImagePath;
                cc.displayUniversalImg("file:///"+ImagePath, groupImage, 0, 100, true);

			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),"User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),"Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
			} 
		}
	}
	String ImagePath;

	/**
	 * Asks the media store for the DATA column and returns the first row's path, or null when the
	 * query gives no cursor.
	 */
	public String getAbsolutePath(Uri uri) {
		// try to retrieve the image from the media store first
		// this will only work for images selected from gallery
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if( cursor != null ){
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The back menu item closes the screen, the same as the imageButton in onClick.
		if (id == R.id.back_btn) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		ApplicationSingleton.getInstance()
		.setCurrentActivityName("com.garnevel.lemongroupchat.tabactivities.subactivity.CreateOrUpdateGroupActivity");
		// The resume and pause hooks are paired so ApplicationSingleton can tell whether an
		// activity of the app is in the foreground.
		ApplicationSingleton.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the name on pause means no activity is recorded as current while this screen is
		// not in front.
		ApplicationSingleton.getInstance().setCurrentActivityName("");
		ApplicationSingleton.activityPaused();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationSingleton.getInstance().setCurrentActivityName("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
