/*
 * Stands in for the device gallery during tests: pick stores a file in the static picture field,
 * registers this provider under the media store authority, then hands the screen an OK result
 * whose data is an image URI. When the app queries that URI, query answers one row holding the
 * picture's path.
 */
package com.garnevel.lemongroupchat.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/** The device's gallery (test side): its media store knows one picture, the one last picked. */
public class Gallery extends ContentProvider {
	static File picture;

	/** Answers the gallery pick that the screen started (Host.outside) with this picture file. */
	public static void pick(Activity screen, File file) {
		// Set before the result is delivered, because query reads this field when the app resolves
		// the URI.
		picture = file;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Query ignores the URI, so any image id here resolves to the same picture.
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
		shadowOf(screen).receiveResult(Host.outside, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		// A single row for every query, whatever URI, selection or order was asked for.
		cursor.addRow(new Object[] {picture.getPath()});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return 0;
	}
}
