package app.util;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for an analytics service: events and screens are written to the platform log under
 * one tag, so that they can be read there; startSession is a no-op.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void startSession() {
	    // no-op
	}

	public static void trackEvent(Context context, String event) {
	    Log.i(TAG, "event: " + event);
	}

    public static void trackScreen(Context context, String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

}
