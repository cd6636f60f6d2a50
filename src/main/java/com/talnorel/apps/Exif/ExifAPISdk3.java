package com.talnorel.apps.Exif;

import android.util.Log;

import unnamed.ExifReader;

//API level 3 before Eclair

public class ExifAPISdk3 extends ExifReader {

	@Override
	public int getOrientation(String path) {
		Log.i("URLy_ExifAPISdk3", "Exif access not supported for API level < 5.");
		// Always returns 1, the normal orientation, because Exif data cannot be read below API
		// level 5.
		return orientation;
	}
	
	private int orientation = 1;
	private int rotation = 0;
	
	/**
	 * Exif data can't be read here, so the rotation is always 0.
	 */
	@Override
	public int getRotation() {
		return rotation;
	}
}
