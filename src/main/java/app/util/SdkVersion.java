package app.util;

import android.os.Build;

public class SdkVersion {

	/**
	 * Get the current Android API level. This is the version of the Android OS.
	 * 
	 * @return The Android API level.
	 */
	public static int getSdkVersion() {
		// Read straight from the running OS, so it is fixed for the process lifetime.
		return Build.VERSION.SDK_INT;
	}

}
