package com.imagepicker;

import android.graphics.Bitmap;

/**
 * This interface will get callback with bitmap result when used with BasePickerActivity
 * 
 * 
 */
public interface IGetBitmap {
	/**
	 * Called only when a bitmap was produced; for videos it is a thumbnail.
	 */
	void getImageBitmap(Bitmap bitmap, String imagePath, boolean isVideo);
}
