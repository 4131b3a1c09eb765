/*
 * Shows a picture chooser with camera, gallery and cancel buttons, starts the matching outside
 * activity and finishes with that activity's answer turned into a file path. For the camera, the
 * target file is named before the camera starts. Its path is kept in cameraPath and saved with the
 * instance state, because the camera's answer carries no path. For the gallery, pathOf turns the
 * returned Uri into a path. A missing path in either case is reported as RESULT_CANCELED.
 */
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.garnevel.lemongroupchat.R;

import java.io.File;

/**
 * Lets the user take a picture with the camera or pick one from the gallery. Answers RESULT_OK
 * with extras "path" (the picture's file) and "isVideo" (false), or RESULT_CANCELED. A custom
 * layout and button ids may be sent as extras "Custome Layout", "CameraBtnId", "GalleryBtnId" and
 * "CancelBtnId".
 */
public class DialogChoosePicture extends Activity implements View.OnClickListener {

    /**
     * Passed with each outside activity so onActivityResult can tell whether the camera or the
     * gallery answered.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
    private static final String CAMERA_PATH = "cameraPath";
    /**
     * Ids from the built-in choose_picture_main layout; onCreate replaces all three when a custom
     * layout is sent.
     */
    private int cameraBtnId = R.id.btnChoosePicCamera, galleryBtnId = R.id.btnChoosePicLibrary,
            cancelBtnId = R.id.btnChoosePicCancel;
    /**
     * Null until the camera button is pressed; it must survive until the camera answers.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (in.hasExtra("Custome Layout")) {
            setContentView(in.getIntExtra("Custome Layout", 0));
            cameraBtnId = in.getIntExtra("CameraBtnId", 0);
            galleryBtnId = in.getIntExtra("GalleryBtnId", 0);
            cancelBtnId = in.getIntExtra("CancelBtnId", 0);
        } else {
            setContentView(R.layout.choose_picture_main);
        }
        // A recreated activity gets back the camera file it was waiting on; without this a camera
        // answer after recreation would give a null path and be reported as cancelled.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(CAMERA_PATH);
        }
        // Registered after setContentView, because the ids are looked up in whichever layout was
        // set.
        findViewById(cameraBtnId).setOnClickListener(this);
        findViewById(galleryBtnId).setOnClickListener(this);
        findViewById(cancelBtnId).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CAMERA_PATH, cameraPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cameraBtnId) {
            // mkdirs also returns false when the folder already exists, so its result is not
            // checked.
            File dir = new File(Environment.getExternalStorageDirectory(), ImageUtilConstant.APPLICATION_NAME);
            dir.mkdirs();
            // The millisecond timestamp gives each capture its own file name unless two happen
            // within the same millisecond.
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            cameraPath = file.getPath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the image to this file, so the result intent's
            // data is not read on this path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (id == galleryBtnId) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_GALLERY);
        } else if (id == cancelBtnId) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            // Any result code other than RESULT_OK leaves path null; a gallery answer with no
            // intent or no Uri also gives null.
            path = requestCode == REQUEST_CAMERA ? cameraPath : pathOf(data == null ? null : data.getData());
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("isVideo", false));
        }
        // Finishes after every answer, so the chooser never stays open once an outside activity
        // returns.
        finish();
    }

    /** The file path of a picked picture: a file:// Uri's path, else the media store's DATA column. */
    private String pathOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, as with a Uri made by Uri.fromFile, so no query is
        // made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The content resolver may return no cursor, for example for a Uri it cannot resolve.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor means nothing matched, which is reported as no path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally so the cursor is released even if reading the column throws.
            cursor.close();
        }
    }
}
