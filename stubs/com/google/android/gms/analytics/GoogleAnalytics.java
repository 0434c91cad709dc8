package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics service, which can't be had here: only the members the app
 * calls. Hits are written to android.util.Log; nothing goes over a network.
 */
public class GoogleAnalytics {
	static final String TAG = "GAv4";
	private static GoogleAnalytics oInstance;
	private final Logger oLogger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		if (oInstance == null) oInstance = new GoogleAnalytics();
		return oInstance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		Log.i(TAG, "dispatch period " + seconds + " s");
	}

	public Logger getLogger() {
		return oLogger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "activity start: " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "activity stop: " + activity.getClass().getSimpleName());
	}

	public void dispatchLocalHits() {
		Log.i(TAG, "dispatch: hits are logged as they are sent");
	}
}
