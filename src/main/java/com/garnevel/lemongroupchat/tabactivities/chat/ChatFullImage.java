/*
 * Shows one chat image full screen and can upload it as a group picture. onCreate reads the image
 * path and group id from the launching intent, then initView displays the image and wires a back
 * arrow and a save button. Saving runs two remote steps in order: the file is uploaded to
 * QuickBlox content storage, and only on success is a GROUP_PIC custom object created that links
 * the file id, its public URL and the group id. One progress dialog spans both steps, and a
 * failure in either shows the first error message as a toast.
 */
package com.garnevel.lemongroupchat.tabactivities.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ProgressBar;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ChatFullImage extends Activity {
	ImageView iv_leftArrow, iv_save, iv_layout;
	ApplicationSingleton app;
	/**
	 * Both come from intent extras, and getStringExtra returns null for an extra the launcher did
	 * not supply.
	 */
	String chatImagePath, groupID;
	ProgressBar pb_Imageprogress;
	ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_chat_image);
		getActionBar().hide();
		chatImagePath = getIntent().getStringExtra("chatImagePath");
		groupID = getIntent().getStringExtra("groupID");
		System.out.println("My test chatImagePath >" + chatImagePath);
		initView();
	}

	private void initView() {

		app = ApplicationSingleton.getInstance();
		iv_layout = (ImageView) findViewById(R.id.iv_layout);
		iv_leftArrow = (ImageView) findViewById(R.id.iv_leftArrow);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		pb_Imageprogress = (ProgressBar) findViewById(R.id.pb_Imageprogress);
		ApplicationSingleton.mInstance.displayUniversalImg(chatImagePath,
				iv_layout, R.drawable.transperent_image, 0,true);

		iv_leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		iv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// strip the file URI scheme to get a plain path for upload
				String imgUpload = chatImagePath.replace("file:///", "");
				System.out.println("imgUpload " + imgUpload);

				uploadImage(imgUpload);

			}

		});
	}

	private void uploadImage(String imageUploadPath) {

		// Uploaded as public, so the returned file's public URL is what gets stored as pic_url.
		Boolean fileIsPublic = true;
		System.out.println("imageUploadPath2 chat" + imageUploadPath);

		final File file = new File(imageUploadPath);
		// The dialog is dismissed when the GROUP_PIC record is created or a step fails.
		progress = ProgressDialog.show(ChatFullImage.this, "Uploading Image", "Please Wait",
				true);
		// The callback fires after the upload finishes. The record step needs the id and URL it
		// returns, so it cannot start any earlier.
		QBContent.uploadFileTask(file, fileIsPublic, "",
				new QBEntityCallbackImpl<QBFile>() {
					@Override
					public void onSuccess(QBFile qbFile, Bundle params) {
						// Starts the second step, and the dialog stays open until that step
						// reports back.
						updateFileToDB(qbFile.getId(), qbFile.getPublicUrl());
                        // Drops both the disc and memory caches of the image loader, so later
                        // displays load their images anew instead of from cache.
                        app.mUniversalImageloader.clearDiscCache();
                        app.mUniversalImageloader.clearMemoryCache();

					}

					@Override
					public void onError(List<String> errors) {
						// An upload failure ends the flow here, so no GROUP_PIC record is created.
						progress.dismiss();
						Toast.makeText(ChatFullImage.this, errors.get(0), Toast.LENGTH_LONG).show();
					}
					
				});

	}

	/**
	 * Update customobject to DB
	 */
	protected void updateFileToDB(Integer blobId, String picUrl) {
		HashMap<String, Object> fields = new HashMap<String, Object>();

		// blob_id is stored as text, and a null id would become the string "null".
		fields.put("blob_id", String.valueOf(blobId));
		fields.put("pic_url", picUrl);
		fields.put("group_id", groupID);

		final QBCustomObject qbCustomObject = new QBCustomObject();
		qbCustomObject.setClassName("GROUP_PIC");
		qbCustomObject.setFields(fields);

		QBCustomObjects.createObject(qbCustomObject,
				new QBEntityCallback<QBCustomObject>() {

					@Override
					public void onSuccess(QBCustomObject qbCustomObject,
							Bundle params) {
						progress.dismiss();
					}

					// This no-argument overload does nothing. The dialog is closed by the overload
					// that receives the created object, or by onError.
					@Override
					public void onSuccess() {

					}

					@Override
					public void onError(List<String> errors) {
						progress.dismiss();
						Toast.makeText(ChatFullImage.this, errors.get(0), Toast.LENGTH_LONG).show();
					}
				});
	}

}
