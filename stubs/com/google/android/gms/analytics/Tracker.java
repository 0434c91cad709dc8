package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Google Analytics tracker (see GoogleAnalytics): each hit sent is logged with the
 * fields set on the tracker.
 */
public class Tracker {
	private final Map<String, String> mFields = new HashMap<String, String>();

	Tracker(String trackingId) {
		mFields.put("&tid", trackingId);
	}

	/** A null value removes the field. */
	public void set(String key, String value) {
		if (value == null) mFields.remove(key);
		else mFields.put(key, value);
	}

	public void setAppName(String appName) {
		set("&an", appName);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(mFields);
		all.putAll(hit);
		Log.i(GoogleAnalytics.TAG, "hit " + all);
	}
}
