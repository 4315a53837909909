package app.util;

import android.content.Context;

/**
 * Every method is a no-op; calls are placeholders.
 */
public class Analytics {

	public static void startSession() {
	    // no-op
	}

	public static void trackEvent(Context context, String event) {
	    // no-op
	}

    public static void trackScreen(Context context, String screenName) {
        // no-op
    }

}
