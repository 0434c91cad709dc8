/*
 * App-wide static tags and flags; every field except bNoAdvPurchased can be reassigned at runtime.
 */
package com.ixmeno.wifipassgen.util;

public class SettingsCommon {
	public static String LOG_TAG	= null;

	public static String RATE_TAG	= "rate_app";

	public static final boolean bNoAdvPurchased = false;
	public static boolean toLog	= false;
	
	public static boolean bUseGoogleAnalytics = false;
	public static boolean bRateShown = false;
}
