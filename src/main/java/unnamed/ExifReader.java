/*
 * Chooses an implementation by platform level. ECLAIR (API 5) and newer get ExifAPISdk5, older
 * levels get ExifAPISdk3, and callers use only the two abstract methods.
 */
package unnamed;

import android.os.Build;

import com.talnorel.apps.Exif.ExifAPISdk3;
import com.talnorel.apps.Exif.ExifAPISdk5;

/**
 * Reads an image's Exif orientation where the platform can.
 */
public abstract class ExifReader {

	public static ExifReader getInstance() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			return new ExifAPISdk5();
		return new ExifAPISdk3();
	}

	public abstract int getOrientation(String path);

	public abstract int getRotation();
}
