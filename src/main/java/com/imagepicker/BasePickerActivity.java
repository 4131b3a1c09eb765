/*
 * Lets a subclass screen pick an image or a video through DialogChoosePicture and get the result
 * back as a Bitmap. initImageRetriever records the target ImageView and the callback, then starts
 * the chooser for a result. onActivityResult passes an OK result's Intent to setData. setData
 * reads the "path" and "isVideo" extras, builds a bitmap either by shrinking the image toward 500
 * by 500 or as a micro video thumbnail, then shows it and hands it to the callback. The callback
 * sits in a static field, so every instance shares it.
 */
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;

public abstract class BasePickerActivity extends FragmentActivity {
	/**
	 * Holds a bitmap only while setData runs; it is cleared after delivery, so getBitmap returns
	 * null once setData has finished.
	 */
	private Bitmap imageBitmap = null;
	private String filePath = "FilePath";
	/**
	 * Static, so it outlives a recreated activity; it is cleared whenever the chooser returns
	 * without RESULT_OK.
	 */
	private static IGetBitmap iGetBitmap;

	/**
	 * Overwritten by the "path" extra on each setData call, so it can become null.
	 */
	private String uploadableImagePath = "";

	public Bitmap getBitmap() {
		return imageBitmap;
	}

	private ImageView image;
	private int sampleSize = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("IMG", "onActivityResult " + data + " resultCode " + resultCode);
		Log.d("IMG", "onActivityResult " + iGetBitmap);

		// requestCode is not checked, so any OK result reaching this activity goes to setData.
		if (resultCode == Activity.RESULT_OK) {
			setData(data);
		} else {
			iGetBitmap = null;// reset
		}
	}

	public String getPathKey() {
		return filePath;
	}

	public void setData(Intent data) {

		Log.d("IMG", "isVideo " + data);

		if (data != null) {

			boolean isVideo = data.getBooleanExtra("isVideo", false);
			Log.d("IMG", "isVideo " + isVideo);

			uploadableImagePath = data.getStringExtra("path");

			Log.d("IMG", "Path " + uploadableImagePath);

			// Without a path, nothing is decoded or shown, no callback runs and no Toast appears.
			if (uploadableImagePath != null) {

				if (!isVideo) {

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inScaled = true;
					opt.inSampleSize = sampleSize;

					imageBitmap = scalePicture(500f, 500f, uploadableImagePath);

					// Overwrites the picked file with the scaled bitmap as PNG, so later reads of
					// this path get the smaller image; a file that does not decode is kept.
					saveScaledBitMap(uploadableImagePath, imageBitmap);

				} else {
					// Returns a small thumbnail, or null if the video cannot be read.
					imageBitmap = ThumbnailUtils.createVideoThumbnail(uploadableImagePath, MediaStore.Video.Thumbnails.MICRO_KIND);

				}

				if (imageBitmap != null) {

					if (image != null) {
						image.setImageBitmap(imageBitmap);
					}

					System.out.println("iGetBitmap " + imageBitmap + " iGetBitmap " + iGetBitmap + " " + uploadableImagePath);

					if (iGetBitmap != null) {
						iGetBitmap.getImageBitmap(imageBitmap, uploadableImagePath, isVideo);
					}

					// Drops this activity's reference once the view and the callback have the
					// bitmap.
					if (imageBitmap != null) {
						imageBitmap = null;
					}

				} else {
					// If decoding failed, the path is shown in a long Toast in place of an image.
					Toast.makeText(this, uploadableImagePath, Toast.LENGTH_LONG).show();
				}

			}
		}

	}

	/**
	 * Reads only the bounds first, then decodes the pixels with a sample size chosen from those
	 * bounds.
	 */
	public static Bitmap scalePicture(float width, float height, String mCurrentPhotoPath) {
		// Get the dimensions of the View
		int targetW = (int) width;
		int targetH = (int) height;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		// Returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	}

	public static void saveScaledBitMap(String filePath, Bitmap bitmap) {

		// Nothing decoded: the file is left as it is, not emptied.
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Opening the stream empties the file before compress writes to it; PNG is lossless,
			// so the quality value 100 has no effect.
			out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Throwable ignore) {
				ignore.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("IMG", "Onconfig imageview " + image);

	}


	/**
	 * A value of -1 marks an id as unset.
	 */
	private int layoutId = -1, cameraBtnId = -1, galleryBtnId = -1, cancelBtnId = -1;

	/**
	 * Only stores the ids; they are read when initImageRetriever runs, so this must be called
	 * before it.
	 */
	public void setUpCustomeChooseDialog(int layoutId, int cameraBtnId, int galleryBtnId, int cancelBtnId) {

		this.layoutId = layoutId;
		this.cameraBtnId = cameraBtnId;
		this.galleryBtnId = galleryBtnId;
		this.cancelBtnId = cancelBtnId;

	}

	/**
	 * Each call replaces the shared callback and the target view, then starts the chooser with
	 * request code 0.
	 */
	public void initImageRetriever(ImageView iv, int scaleSize, final IGetBitmap iGetBitmap) {

		this.sampleSize = scaleSize;
		BasePickerActivity.iGetBitmap = iGetBitmap;
		image = iv;

		Log.d("IMG", "imageview " + image);
		Log.d("IMG", "iGetBitmap " + BasePickerActivity.iGetBitmap);

		Intent in = new Intent(this, DialogChoosePicture.class);

		// The custom chooser layout is only passed on when all ids were set
		if (layoutId == -1 || cameraBtnId == -1 || galleryBtnId == -1 || cancelBtnId == -1) {

		} else {
			in.putExtra("Custome Layout", layoutId);
			in.putExtra("CameraBtnId", cameraBtnId);
			in.putExtra("GalleryBtnId", galleryBtnId);
			in.putExtra("CancelBtnId", cancelBtnId);
		}

		startActivityForResult(in, 0);
	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly, without the default back handling.
		finish();
	}
}
