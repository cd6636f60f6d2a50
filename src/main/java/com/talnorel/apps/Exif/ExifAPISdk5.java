/*
 * Reads an image's Exif orientation tag with the platform ExifInterface and turns it into a
 * rotation angle. getOrientation must run before getRotation, because it stores the tag in a field
 * that getRotation then maps to 180, 90, 270 or otherwise 0.
 */
package com.talnorel.apps.Exif;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

import unnamed.ExifReader;

//API level 5 or higher, Eclair and above

public class ExifAPISdk5 extends ExifReader {

	@Override
	public int getOrientation(String path) {
		Log.i("URLy_ExifAPISdk5", "Getting orientation from Exif data...");
		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			// On a read error the field keeps its earlier value, which starts as
			// ORIENTATION_NORMAL, so the last good orientation is returned.
			Log.i("URLy_ExifAPISdk5", "Error: " + e.toString());
		}
		return orientation;
	}
	
	private int orientation = ExifInterface.ORIENTATION_NORMAL;
	private int rotation = 0;
	
	/**
	 * Convert Exif orientation value to actual image rotation angle.
	 */
	@Override
	public int getRotation() {
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			rotation = 180;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			rotation = 90;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			rotation = 270;
		else
			rotation = 0;
		
		Log.i("URLy_ExifAPISdk5", "orientation = " + orientation + ", rotation = " + rotation);
		
		return rotation;
	}
}
