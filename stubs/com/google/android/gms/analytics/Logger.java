package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics logger (see GoogleAnalytics): the stand-in logs every hit, so
 * the level changes nothing.
 */
public class Logger {
	public static class LogLevel {
		public static final int VERBOSE = 0;
	}

	public void setLogLevel(int level) {
	}
}
