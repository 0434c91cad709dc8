/*
 * Runs a static ad plugin: init checks its arguments, stores them in static fields, works out
 * cache paths under external storage, starts Countly tracking and launches a background thread
 * that parses cached or packaged JSON properties and tells the delegate. That same thread then
 * waits for connectivity, fetches fresh JSON from the server, overwrites the cache, re-parses it
 * and re-downloads hotlink icons whose version changed. After init, the host calls
 * enablePluginWork, then updatePlugin each frame and addTouches, which drive the startup,
 * time-periodic and tap-periodic interstitials; custom and closing interstitials are requested
 * directly. Every interstitial is shown by the IAdServerDelegate through eventShowInterstitial,
 * which reports back through a RunnableWithArg callback. All state is in static fields written
 * both by the loader thread and by the host's calls, with no locking, and release resets those
 * fields.
 */
package com.zalrevo.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import ly.count.android.api.Countly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances and holds a single global plugin
 * state.
 */
public class AdServer {
	/**
	 * Written into the debug log line that init prints.
	 */
	public final static String AdServerVersion = "v.1.5.5"; 

	// Log data
	private final static String LOG_TAG = "AdServer";
	/**
	 * Used by log_i; the second format is used by log_e and log_w with a level label, e.g.
	 * "[AdServer] WARNING: text".
	 */
	private final static String LOG_FORMAT = "[" + LOG_TAG + "] %s";
	private final static String LOG_EW_FORMAT = "[" + LOG_TAG + "] %s: %s";	
	
	/**
	 * Category names passed to the tracker; the shared category lets trackAppAllEvent record one
	 * event across all apps next to the per-app categories built by mTrackAppEvent.
	 */
	static final String TRACK_CATEGORY_ADSERVER = "AdServer";
	static final String TRACK_CATEGORY_ALL_APPS = "All Apps";
  	
	/**
	 * Segment keys: each tracked event is a one-entry map from one of these keys to a value
	 * string.
	 */
	static final String TRACK_SEGMENT_ADSERVER_EXCEPTIONS = "Exceptions";
	static final String TRACK_SEGMENT_ADSERVER_PLUGIN     = "Plugin";

 	static final String TRACK_SEGMENT_APP_HOTLINK         = "Hotlinks";
  	static final String TRACK_SEGMENT_APP_CLICKS          = "Clicks";
	
  	
	/**
	 * Top-level keys of the server JSON: a response is cached only when it has app, banner_ads and
	 * screen_ads; links and pushes are optional in parsePropertiesFromJsonText.
	 */
	private static final String RECEIVE_TAG_ERROR = "error";
	private static final String RECEIVE_TAG_APP = "app";
	private static final String RECEIVE_TAG_BANNER_ADS = "banner_ads";
	private static final String RECEIVE_TAG_SCREEN_ADS = "screen_ads";
	/**
	 * Package-visible, unlike the other keys.
	 */
	static final String RECEIVE_TAG_LINKS = "links";
	private static final String RECEIVE_TAG_PUSHES = "pushes";
	
	// Preferences
	private static final String PREFS = "AdServerPrefs";
	
	// Default local properties file path	
	private static final String PACKED_FILE_DIRECTORY = "";	
	/**
	 * Asset name copied into the local properties file when no cached file exists yet.
	 */
	private static final String PACKED_FILE_PATH = "DefaultProps";
	
	// Url API data
	private static final int API_METHOD_GET_ALL_INFO = 1;
  	
	/**
	 * initPushes multiplies the hour values from push properties by this to get delays in seconds.
	 */
	private static final int SECONDS_IN_HOUR = 3600;
	
	// Inner data
  	private static Context mContext = null;
  	/**
  	 * Connection settings copied in by init and cleared by release.
  	 */
  	private static String mServerAddress = null;
  	private static int	  mApplicationCode = 0;
  	private static boolean mIsDevMode = false;
  	private static boolean mIsDebugMode = false;
  	private static IAdServerDelegate mDelegate = null;
  	/**
  	 * Full path of the cached properties file, "<external storage>/<appCode>d/_p", built in init.
  	 */
  	private static String mLocalFileWithProperties = null;
  	/**
  	 * Directory prefix with a trailing slash; cached icons are stored under it as "<bundle>.png".
  	 */
  	private static String mLocalPrefixWithHotLinkIcon = null;
  	
  	/**
  	 * Set by the loader thread only after local properties parse, not by init itself.
  	 */
  	private static boolean mIsInited = false;
  	/**
  	 * Set by enablePluginWork; updatePlugin and both periodic updaters do nothing until it is
  	 * true.
  	 */
  	private static boolean mIsPluginWorked = false;
  	/**
  	 * Set after the server load attempt returns, whether or not it succeeded, and required before
  	 * the startup interstitial can be scheduled.
  	 */
  	private static boolean mIsDataLoadedFromServer = false;
  	/**
  	 * Keeps the delegate's loaded-from-server event to one call per init.
  	 */
  	private static boolean mActualPropertiesLoad_evented = false;
  	/**
  	 * Package-visible; set only when the delayed startup interstitial is actually shown.
  	 */
  	static boolean mIsStartupInterstitialOpened = false;
  	/**
  	 * Stops updatePlugin from starting a second delay thread while the first one is still
  	 * sleeping.
  	 */
  	private static boolean mIsStartupInterstitialScheduled = false;
  	/**
  	 * While true, showInterstitialWithProps and showPeriodicInterstitialWithProps refuse new
  	 * requests and the periodic counters stop advancing.
  	 */
  	private static boolean mIsInterstitialOpened = false;
  	/**
  	 * Makes onCloseInterstitial show the closing interstitial at most once per init.
  	 */
  	private static boolean mIsEndInterstitialOpened = false;
  	/**
  	 * Host-controlled switches; init turns both on and release turns both off.
  	 */
  	private static boolean mIsTimePeriodicInterstitialEnabled = false;
  	private static boolean mIsTapPeriodicInterstitialEnabled = false;
  	
  	/**
  	 * Milliseconds accumulated toward the next time-periodic interstitial.
  	 */
  	private static long mTimePeriodicInterstitialTimer = 0;
  	/**
  	 * Touches accumulated toward the next tap-periodic interstitial.
  	 */
  	private static long mTapPeriodicInterstitialTouches = 0;
  	
  	/**
  	 * Internal switches: true when "interval" or "tap" properties exist, and cleared while a
  	 * periodic interstitial is showing so the two kinds cannot overlap.
  	 */
  	private static boolean mIsTimeIntervalInterstitialEnabled = false;
  	private static boolean mIsTapIntervalInterstitialEnabled  = false;
  	
  	/**
  	 * Properties found under the custom names "interval" and "tap" at each parse; null when the
  	 * server supplies none.
  	 */
  	private static AdServerProperties mTimeInterstitialProperties = null;
  	private static AdServerProperties mTapInterstitialProperties = null;
  	
  	/**
  	 * Type being attempted now; the close callbacks read it to label tracking events.
  	 */
  	private static AdServerInterstitialType mCurrentInterstitialType = null;
  	
  	/**
  	 * Package-visible tracker; trackEvent and trackException skip recording while it is null.
  	 */
  	static Countly mTracker;
  	
  	/**
  	 * Per-code show counter for custom interstitials, filled by incShowNumForInterstitial.
  	 */
  	private static Hashtable<String, Integer> mInterstitialsShowNums = new Hashtable<String, Integer>();
  	
  	/**
  	 * Filled from the app properties after the local load and reset to -1 by release.
  	 */
  	private static int AppIconCurrentVersion = -1;
	/**
	 * Hotlinks are on by default; init overwrites this from its argument.
	 */
	private static boolean mEnabledHotLinks = true;
	
	/**
	 * Builds the per-app tracking category, e.g. app code 42 gives "App_42", or "App_42(AND)" when
	 * isAndroid is true; trackAppEvent records under both.
	 */
	static String mTrackAppEvent(boolean isAndroid) { return "App_" + Integer.toString(mApplicationCode) + (isAndroid ? "(AND)" : "");}
  	
	/**
	 * Constant values are distinct powers of two, so a set of networks can travel as one integer
	 * bitmask.
	 */
	public enum AdServerInterstitialType {
		Chartboost   		     (1),  
		AdBuddiz     		     (2),
		AppSponsor      		 (4),  
		AdMob        		     (8),
		ChartboostAppWall        (16),
		Upsight                  (32),
		Revmob                   (64);
		
		private final int mValue;
		AdServerInterstitialType(int value) {
			mValue = value;
		}
		
		public int asInt () {
			return mValue;
		}
		
		/**
		 * Maps exactly one bit value to its constant; a combined value such as 3 or any unlisted
		 * value returns null.
		 */
		public static AdServerInterstitialType getOneItemByValue(int value) {
			AdServerInterstitialType res = null;
			switch (value) {
				case 1: res = AdServerInterstitialType.Chartboost; break;
				case 2: res = AdServerInterstitialType.AdBuddiz; break;
				case 4: res = AdServerInterstitialType.AppSponsor; break;
				case 8: res =AdServerInterstitialType.AdMob; break;
				case 16: res =AdServerInterstitialType.ChartboostAppWall; break;
				case 32: res =AdServerInterstitialType.Upsight;break;
				case 64: res =AdServerInterstitialType.Revmob;break;
				
				default: 
					break;
			}
			return res;
		}
		
		/**
		 * Decodes a bitmask, e.g. 10 = 2 | 8 gives the constants with values 2 and 8; bits above
		 * 64 are ignored and 0 gives an empty set.
		 */
		public static EnumSet<AdServerInterstitialType> getByValue(int value) {
			EnumSet<AdServerInterstitialType> res = EnumSet.noneOf(AdServerInterstitialType.class);
			if ((value & 1) == 1) res.add(AdServerInterstitialType.Chartboost);
			if ((value & 2) == 2) res.add(AdServerInterstitialType.AdBuddiz);
			if ((value & 4) == 4) res.add(AdServerInterstitialType.AppSponsor);
			if ((value & 8) == 8) res.add(AdServerInterstitialType.AdMob);
			if ((value & 16)== 16) res.add(AdServerInterstitialType.ChartboostAppWall);
			if ((value & 32)== 32) res.add(AdServerInterstitialType.Upsight);
			if ((value & 64)== 64) res.add(AdServerInterstitialType.Revmob);
			
			return res;
		}
	}
	
  	/**
  	 * One makes showInterstitialWithProps try the candidates in random order and stop at the first
  	 * success; Queue tries them in list order and goes on to the next even after a success.
  	 */
  	public enum AdServerShowType {
  		One(0), 
  		Queue(1);
  		
  		private final int mValue;
		AdServerShowType(int value) {
			mValue = value;
		}
		
		public int asInt () {
			return mValue;
		}
		
		/**
		 * Any value other than 0 or 1 falls back to One.
		 */
		public static AdServerShowType getByValue(int value) {
			AdServerShowType res = null;
			switch (value) {
				case 0: res = AdServerShowType.One; break;
				case 1: res = AdServerShowType.Queue; break;
				
				default: 
					res = AdServerShowType.One;
			}
			return res;
		}
  	}
  	
  	/**
  	 * Values cover a 3x3 grid as row * 3 + column, e.g. 5 is the middle row, right column.
  	 */
  	public enum AdServerBannerPivot {
  		TopLeft(0),
  		Top(1),
  		TopRight(2),
  		Left(3),
  		Center(4),
  		Right(5),
  		BottomLeft(6),
  		Bottom(7),
  		BottomRight(8);
  		
  		private final int mValue;
		AdServerBannerPivot(int value) {
			mValue = value;
		}
		
		public int asInt () {
			return mValue;
		}
		
		/**
		 * Out-of-range values fall back to Center.
		 */
		public static AdServerBannerPivot getByValue(int value) {
			AdServerBannerPivot res = null;
			switch (value) {
				case 0: res = AdServerBannerPivot.TopLeft; break;
				case 1: res = AdServerBannerPivot.Top; break;
				case 2: res = AdServerBannerPivot.TopRight; break;
				case 3: res = AdServerBannerPivot.Left; break;
				case 4: res = AdServerBannerPivot.Center; break;
				case 5: res = AdServerBannerPivot.Right; break;
				case 6: res = AdServerBannerPivot.BottomLeft; break;
				case 7: res = AdServerBannerPivot.Bottom; break;
				case 8: res = AdServerBannerPivot.BottomRight; break;
				
				default: 
					res = AdServerBannerPivot.Center;
			}
			return res;
		}
  	}
  	
  	// Server properties
  	private static AdServerProperties mAppProperties = null;
  	/**
  	 * Replaced as whole arrays on each parse, so a lookup done on another thread sees either the
  	 * old set or the new one.
  	 */
  	private static AdServerProperties[] mScreenAdsProperties = null;
  	private static AdServerProperties[] mBannersProperties = null;	
  	private static AdServerProperties mLinksProperties = null;
  	private static AdServerProperties[] mPushesProperties = null;
  	
	// Getters
	public static String getServerAddress () 		{ return AdServer.mServerAddress; }
	public static int getApplicationCode ()  		{ return AdServer.mApplicationCode; }
	public static boolean isInited () 				{ return AdServer.mIsInited; } 
	public static boolean isDevMode () 				{ return AdServer.mIsDevMode; } 
	public static boolean isDebugMode () 			{ return AdServer.mIsDebugMode; } 
	public static boolean isPluginWorked () 		{ return AdServer.mIsPluginWorked; } 
	
	/**
	 * Host-facing switch; updateTimePeriodicInterstitial also needs the internal interval switch
	 * and enabled properties before it counts time.
	 */
	public static boolean isTimePeriodicInterstitialEnabled () 	{ return AdServer.mIsTimePeriodicInterstitialEnabled; } 
	public static void setTimePeriodicInterstitialEnabled (boolean value) 		
	{ 
		AdServer.mIsTimePeriodicInterstitialEnabled = value; 
	} 
	
	public static boolean isTapPeriodicInterstitialEnabled () 	{ return AdServer.mIsTapPeriodicInterstitialEnabled; } 
	public static void setTapPeriodicInterstitialEnabled (boolean value) 		
	{ 
		AdServer.mIsTapPeriodicInterstitialEnabled = value; 
	}
	
	/**
	 * Sets both host-facing switches together; init and release call it.
	 */
	public static void setAllPeriodicInterstitialEnabled (boolean value)
	{
		AdServer.mIsTapPeriodicInterstitialEnabled = value;
		AdServer.mIsTimePeriodicInterstitialEnabled = value;
	}
	
	/**
	 * Returns null until the plugin is inited, links have been parsed and hotlinks are enabled;
	 * otherwise the link for that index comes from the links properties.
	 */
	public static String getHotLink(int indx) {
		return ((AdServer.mIsInited 
					&& AdServer.mLinksProperties != null
					&& AdServer.mEnabledHotLinks) ?
				AdServer.mLinksProperties.lnk_AndroidHotLink(indx) : null);
	}
	
	public static String getHotLinkIcon(int indx) {
		return ((AdServer.mIsInited 
					&& AdServer.mLinksProperties != null
					&& AdServer.mEnabledHotLinks) ?
				AdServer.mLinksProperties.lnk_AndroidHotLinkIcon(indx) : null);
	}
	
	/**
	 * Returns the path of the cached icon file for that hotlink's bundle, or null when the file is
	 * not on disk; it reads the links properties without checking init, so it needs them to have
	 * been parsed.
	 */
	public static String getHotLinkCachedIcon(int indx) {
		String path = AdServer.mLocalPrefixWithHotLinkIcon + AdServer.mLinksProperties.lnk_AndroidHotLinkBundle(indx)+".png";
		
		File iconPath = new File(path);
		if (!iconPath.exists()) path = null;
		
		return path;
	}
	
	public static boolean isHotlinksEnabled() { return AdServer.mEnabledHotLinks; }
	
	/**
	 * Linear search by custom name in which the first match wins; returns null before properties
	 * are parsed or when no entry matches, logging a warning in debug mode.
	 */
	public static AdServerProperties findPropertiesForInterstitial(String custom_ID) 
	{
		if (AdServer.mScreenAdsProperties == null) return null;
		
		for (int i=0; i< AdServer.mScreenAdsProperties.length; i++)
		{
			if (AdServer.mScreenAdsProperties[i].scrAd_Custom_name().equals(custom_ID))
			{
				return AdServer.mScreenAdsProperties[i];
			}
		}
		
		AdServer.log_w_d(String.format("Properties fro interstitial %s not founded", custom_ID));
		return null;
	}
	
	/**
	 * Same lookup as findPropertiesForInterstitial, applied to banner properties.
	 */
	public static AdServerProperties findPropertiesForBanner(String custom_ID)
	{
		if (AdServer.mBannersProperties == null) return null;
		
		for (int i=0; i< AdServer.mBannersProperties.length; i++)
		{
			if (AdServer.mBannersProperties[i].ban_Custom_name().equals(custom_ID))
			{
				return AdServer.mBannersProperties[i];
			}
		}
		
		AdServer.log_w_d(String.format("Properties for banner %s not founded", custom_ID));
		return null;
	}
	
	/**
	 * For address A, code 7 and dev mode off this gives "A/service.php?m=1&app=7&dev=0&p=0"; dev
	 * mode on changes the tail to "dev=1&p=2".
	 */
	private static String getAPIURL() 
  	{
  		return String.format("%s/service.php?m=%d&app=%d&dev=%d&p=%d", 
  				AdServer.mServerAddress, 
  				AdServer.API_METHOD_GET_ALL_INFO,
  				AdServer.mApplicationCode,
  				(AdServer.mIsDevMode ?  1 : 0),
  				 AdServer.mIsDevMode ?  2 : 0);
  	}
	
	 /**
	  * Returns false when there is no context; a connecting network already counts as online.
	  */
	 private static boolean isOnline() {
		 if (AdServer.mContext != null) {
		 	ConnectivityManager cm = (ConnectivityManager) AdServer.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    
		    if (netInfo != null && 
		        netInfo.isConnectedOrConnecting()) {
		 		
		    	return true;
		    }
		 }
		 return false;

	}
	
	/**
	 * Reads the whole body line by line and joins the lines with no separators; any connection or
	 * read error propagates to the caller.
	 */
	private static String responseGetRequest(String url) throws Exception 
	{
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
		con.setRequestMethod("GET");
		BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();
 
		try{ 
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			if (in != null)  in.close();
		}
		
		return response.toString();
	}
	
	/**
	 * Copies raw bytes in 1 KB chunks until end of stream and closes neither stream.
	 */
	@Deprecated
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}

	/**
	 * Copies text line by line, ending every line with "\n", so line separators are normalised;
	 * the file is created first if missing, and the reader and writer are both closed even on
	 * failure.
	 */
	private static void copyFile(InputStream in, File out) throws IOException {
		
		if (!out.exists()) out.createNewFile();
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		String sCurrentLine;
		 
		try
		{
			br = new BufferedReader(new InputStreamReader(in));
			
			StringBuilder sb = new StringBuilder();
			while ((sCurrentLine = br.readLine()) != null) {
				sb.append(sCurrentLine).append("\n");
			}
			
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out)));
			bw.write(sb.toString());
		} finally {
			if (br != null)  br.close();
			if (bw != null)  bw.close();
		}
	}

	/**
	 * Parses the cached properties file, seeding it from the packaged asset on first run, then
	 * registers pushes and replays icon events for cached hotlinks; any exception is tracked and
	 * swallowed, so fields assigned before the failure keep their new values.
	 */
	private static void loadPropertiesFromLocalRepository()
  	{	
  		try {
  			BufferedReader br = null;
  			
  			File localFile = new File(AdServer.mLocalFileWithProperties);

  			AdServer.log_i_d("local prop file "+AdServer.mLocalFileWithProperties);
  			// First run, or the cache was removed: there is no local file yet.
  			if (!localFile.exists()) {
	  			// take from assets
  				
  				InputStream is = mContext.getAssets().open(PACKED_FILE_PATH);
  				
  				if (is == null) {
  					// File not found
  					AdServer.log_e("Can't find packed file with default settings");
  					throw new FileNotFoundException("AdServer packed file not found.");
  				}
  				else {
  					try {
  						// The asset is copied into the cache so that this load and later server
  						// updates all read the same file.
  						AdServer.copyFile(is, localFile);
  					}
  					finally{
  						if(is!=null)
  							is.close();
  					}
  				}
  			}
  			
  			// The file's lines are joined with "\n" into one JSON text before parsing.
  			br = new BufferedReader(new FileReader(localFile));
  			try {
  				String propertiesAsJsonText = null;
  				{
  					String sCurrentLine;
  					StringBuilder sb = new StringBuilder();
  					sCurrentLine = br.readLine();
  					while (sCurrentLine != null) {
  						sb.append(sCurrentLine).append("\n");
  						sCurrentLine = br.readLine();
  					}
  					propertiesAsJsonText = sb.toString();
  				}
  				// Parsing must come first, because initPushes and the icon replay below read the
  				// fields it sets.
  				AdServer.parsePropertiesFromJsonText(propertiesAsJsonText);
				
				AdServer.initPushes();
  				
				// Generate hotlinks list
				if (AdServer.mEnabledHotLinks)
				{
  					// The "lastHotlink" value is the array saved by loadPropertiesFromServer; a
  					// missing value or anything not starting with "[" is treated as an empty list.
  					SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
  					String lastHotlinks = settings.getString("lastHotlink", null);
  					if (lastHotlinks == null || !lastHotlinks.startsWith("[")) lastHotlinks = "[]";
  					List<AdServerHotlinkInfo> lastHotlinkList = AdServerHotlinkInfo.loadList(new JSONArray(lastHotlinks));
  					
  					// Fires an icon-loaded event for each position of the saved list, so the
  					// delegate can show cached icons before the network answers; the event takes
  					// the index, and the path is looked up again from the current links.
  					for (int i=0; i<lastHotlinkList.size(); i++)
  					{
  						eventHotLinkIconLoaded(i);
  					}
				}
  				
  			} finally {
  				if (br != null)
  					br.close();
  			}
  			
  		}
  		catch(Exception e) {
  			AdServer.trackException(e);
  			e.printStackTrace();
  		}
		
  	}
	
	/**
	 * Fetches fresh properties, caches the raw response, re-parses it through
	 * loadPropertiesFromLocalRepository, then brings cached hotlink icons in line with the new
	 * list; all failures are tracked and swallowed.
	 */
	private static void loadPropertiesFromServer()
  	{		
  		try {
  			// Request to API
  			String url = AdServer.getAPIURL();
  			String responsed = AdServer.responseGetRequest(url);
  			
  			JSONObject json = new JSONObject(responsed);
  			
  			// Parsing data
  			if (json.has(AdServer.RECEIVE_TAG_ERROR))
  			{
  				String error = json.getString(AdServer.RECEIVE_TAG_ERROR);
  				AdServer.log_e(String.format("Error receive data: %s", error));
  			}
  			else if (json.has(AdServer.RECEIVE_TAG_APP) &&
  					 json.has(AdServer.RECEIVE_TAG_BANNER_ADS) &&
  					 json.has(AdServer.RECEIVE_TAG_SCREEN_ADS))
  			{
  				
  				// Only the three top-level keys are checked here; the content is validated when
  				// the file written below is parsed.
  				File file = new File(AdServer.mLocalFileWithProperties);
  				
  				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
  				try {
  				    bw.write(responsed);
  				} finally {
  				    if (bw != null) bw.close();
  				}
  				
  				// Re-parsing also re-registers local pushes and replays icon events for the new
  				// data.
  				AdServer.loadPropertiesFromLocalRepository();
  				
  				if (AdServer.mEnabledHotLinks)
  				{
  					// update cached icons and remove old ones
  					SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
  					String lastHotlinks = settings.getString("lastHotlink", null);
  					if (lastHotlinks == null || !lastHotlinks.startsWith("[")) lastHotlinks = "[]";

  					List<AdServerHotlinkInfo> lastHotlinkList = AdServerHotlinkInfo.loadList(new JSONArray(lastHotlinks));
  					// Current hotlinks as described by the freshly parsed server properties.
  					List<AdServerHotlinkInfo> currentHotlinksList = AdServer.mLinksProperties.lnk_CachedHotlinks();
  					
  					// Each current hotlink is matched by bundle against the saved list, and
  					// matched entries are removed from it, so whatever is left afterwards belongs
  					// to hotlinks no longer served. Example: saved [a v1, b v2] and current [b v3,
  					// c v1] re-download b, download c, and delete a.png.
  					for (int i=0; i<currentHotlinksList.size(); i++) {
  	  					boolean thisApp = false;
  	  					boolean actualVersion = false;
  	  					AdServerHotlinkInfo lastData = null;
  						
  	  					for (int j=0;j<lastHotlinkList.size(); j++) {
  	  						
  	  						// Both flags are recomputed for every saved entry; at the break they
  	  						// describe the matched entry, and if no entry matches thisApp ends
  	  						// false.
  	  						thisApp = currentHotlinksList.get(i).bundle.equals(lastHotlinkList.get(j).bundle);
  	  						
  	  						if (currentHotlinksList.get(i).hotlinkVersion == lastHotlinkList.get(j).hotlinkVersion) {
  	  							actualVersion = true;
  	  						}
  	  						else {
  	  							actualVersion = false;
  	  						}
  	  						
  	  						if (thisApp) {
  	  							lastData = lastHotlinkList.get(j);
  	  							lastHotlinkList.remove(j);
  	  							break;
  	  						}
  	  					}
  	  					
  	  					if (thisApp) {
	  						// Если общий бандл найден, смотрим на версию
	  						if (actualVersion) {
	  							//  Файл актуальный - ничего не делаем
	  							AdServer.log_i_d(String.format("Hot link icon. Skip downloading icon. Local version is actual %d", lastData.hotlinkVersion));
	  							AdServer.trackAppAllEvent(TRACK_SEGMENT_APP_HOTLINK, "Skip loading");
	  						}
	  						else {
	  							// Версия изменилась - загружаем иконку заново
  	  							AdServer.log_i_d(String.format("Hot link icon. Downloading new version of icon (%d->%d)", 
  	  									lastData.hotlinkVersion, currentHotlinksList.get(i).hotlinkVersion));
  	  							AdServer.trackAppAllEvent(TRACK_SEGMENT_APP_HOTLINK, "Load from server");
	  							try {
	  								AdServer.loadHotLinkIcon(i, 
	  										currentHotlinksList.get(i).hotlinkIconPath, 
	  										AdServer.mLocalPrefixWithHotLinkIcon+lastData.bundle+".png");
	  							} catch (Exception e) {
	  								// Marking the version -1 means the saved record will not match
	  								// next time unless the server version is also -1, so the
	  								// download is retried.
	  								currentHotlinksList.get(i).hotlinkVersion = -1;
	  								e.printStackTrace();
	  								AdServer.trackAppEvent(TRACK_SEGMENT_APP_HOTLINK, "Failed load from server");
	  								AdServer.trackException(e);
	  							}
	  						}
  	  					}
  	  					else {
  	  						AdServer.log_i_d("Hot link icon. Downloading new icon");
  	  						AdServer.trackAppAllEvent(TRACK_SEGMENT_APP_HOTLINK, "Load from server");
	  						try {
	  							AdServer.loadHotLinkIcon(i, 
	  									currentHotlinksList.get(i).hotlinkIconPath,
	  									AdServer.mLocalPrefixWithHotLinkIcon+currentHotlinksList.get(i).bundle+".png");
		  					} catch (Exception e) {
		  						currentHotlinksList.get(i).hotlinkVersion = -1;
		  						e.printStackTrace();
		  						AdServer.trackAppEvent(TRACK_SEGMENT_APP_HOTLINK, "Failed load from server");
		  						AdServer.trackException(e);
		  					}
	  					}
  					}
  					
  					// Saved after the downloads so that the failure markers are stored along with
  					// the new list.
  					SharedPreferences.Editor editor = settings.edit();
  					String jsonSave = AdServerHotlinkInfo.asJson(currentHotlinksList);
  					editor.putString("lastHotlink", jsonSave);
  					editor.commit();
  					
  					// remove files
  					AdServer.log_i_d("Cached icons for remove "+lastHotlinkList.size());
  					// Entries still in the saved list had no current match, so their icon files
  					// are deleted.
  					for (int i=0; i<lastHotlinkList.size(); i++) {
  						String tempPath = AdServer.mLocalPrefixWithHotLinkIcon + lastHotlinkList.get(i).bundle+".png";
  						File tempFile = new File(tempPath);
  						
  						AdServer.log_i_d("NEED Remove cached hotlink icon - "+tempPath);
  						
  						if (tempFile.exists()) {
  							AdServer.log_i_d("Remove cached hotlink icon - "+tempPath);
  							tempFile.delete();
  						}
  					}
  				}
  			}
  			else {
  				// The response parsed as JSON but lacked the required keys; the URL and body are
  				// logged only in debug mode.
  				AdServer.log_e("Error receive data: unsupported format");
  				AdServer.log_e_d(String.format("Received from - %s", url));
  				AdServer.log_e_d(String.format("Received format\n%s", responsed));
  			}
  			
  		}
  		catch(Exception e) {
  			AdServer.trackException(e);
  			e.printStackTrace();
  		}
  		
  	}
	
	/**
	 * The app, screen_ads and banner_ads keys are required, and getJSONObject or getJSONArray
	 * throws JSONException without them; links and pushes default to empty.
	 */
	private static void parsePropertiesFromJsonText(String jsonText) throws JSONException
	{
		JSONObject json = new JSONObject(jsonText);
		
		// Parsing data
		AdServer.mAppProperties = new AdServerProperties(json.getJSONObject(RECEIVE_TAG_APP));
		
		// Interstitial Ads
		JSONArray list = json.getJSONArray(RECEIVE_TAG_SCREEN_ADS);
		AdServer.mScreenAdsProperties = new AdServerProperties[list.length()];
		for( int i=0; i<list.length(); i++) {
  				AdServer.mScreenAdsProperties[i] = new AdServerProperties(list.getJSONObject(i));
  		}
  		
  		// Banners 
  		list = json.getJSONArray(RECEIVE_TAG_BANNER_ADS);
  		AdServer.mBannersProperties = new AdServerProperties[list.length()];
  		for( int i=0; i<list.length(); i++) {
  			AdServer.mBannersProperties[i] = new AdServerProperties(list.getJSONObject(i));
  		}
  		
  		// Links
  		JSONObject links = new JSONObject();
  		
  		if (json.has(RECEIVE_TAG_LINKS)) {
	  		list = json.getJSONArray(RECEIVE_TAG_LINKS);
	  		links.put(RECEIVE_TAG_LINKS, list);
  		}
  		else {
	  		links.put(RECEIVE_TAG_LINKS, new JSONArray());
  		}
  		
  		AdServer.mLinksProperties = new AdServerProperties(links);

    	// push 
  		if (json.has(RECEIVE_TAG_PUSHES)) {
  			list = json.getJSONArray(RECEIVE_TAG_PUSHES);
  			AdServer.mPushesProperties = new AdServerProperties[list.length()];
	  		for( int i=0; i<list.length(); i++) {
	  			AdServer.mPushesProperties[i] = new AdServerProperties(list.getJSONObject(i));
	  		}
  		}
  		else {
  			AdServer.mPushesProperties = new AdServerProperties[0];
  		}
  		
  		// Custom names "interval" and "tap" pick the periodic interstitials, and both counters
  		// restart after each parse.
  		AdServer.mTimeInterstitialProperties = AdServer.findPropertiesForInterstitial("interval");
		AdServer.mIsTimeIntervalInterstitialEnabled = (AdServer.mTimeInterstitialProperties != null);
		AdServer.mTimePeriodicInterstitialTimer = 0;
		
		AdServer.mTapInterstitialProperties = AdServer.findPropertiesForInterstitial("tap");
		AdServer.mIsTapIntervalInterstitialEnabled  = (AdServer.mTapInterstitialProperties != null);
		AdServer.mTapPeriodicInterstitialTouches = 0;
	}

	/**
	 * Runs the whole load sequence on one new thread so init returns at once: local load, init
	 * event, wait for network, server load, loaded event.
	 */
	private static void loadProperties() 
  	{
  		AdServer.log_i_d("Load local properties");
  		Thread loadFromLocalRep_Thread = new Thread(new Runnable () {
  			@Override
  			public void run() {
  				AdServer.loadPropertiesFromLocalRepository();
  				// Without parsed app properties the thread ends here: the plugin stays uninited
  				// and no server request is made.
  				if (AdServer.mAppProperties == null) return;
  				AdServer.AppIconCurrentVersion = AdServer.mAppProperties.appIconVersion();
  				AdServer.mIsInited = true;
  				
  				AdServer.eventPluginInited();
  				
  				AdServer.log_i_d("Wait internet connection");
  				// Polls every 400 ms with no time limit until a network is available.
  				while (!AdServer.isOnline()) 
  				{
  					try {
  						Thread.sleep(400);  
  					}
  					catch (Exception e) {
  						AdServer.trackException(e);
  					}
  				}
  				
  				AdServer.log_i_d("Load properties from server");
  				
  				AdServer.loadPropertiesFromServer();
  				
  				AdServer.log_i_d("Complete load properties");
  				
  				if (!AdServer.mActualPropertiesLoad_evented)
  				{
  					AdServer.mActualPropertiesLoad_evented = true;
  					AdServer.eventLoadedActialPropertiesFromServer();
  				}
  				
 				// Set even when the server load failed, because loadPropertiesFromServer catches
 				// its own errors, so the startup interstitial can still run on cached data.
 				AdServer.mIsDataLoadedFromServer = true;
  			}
  		});
  		
  		loadFromLocalRep_Thread.start();
  	}

	/**
	 * Downloads the icon, decodes it as a bitmap, saves it as PNG at toPath and fires the loaded
	 * event for that index; a null or empty URL returns with no event, and errors go to the
	 * caller, which marks the version -1.
	 */
	private static void loadHotLinkIcon(int indx, String fromPath, String toPath) throws Exception
	{
		try {
		if (fromPath == null || fromPath.length() == 0) return;
		
	    URL url = new URL(fromPath);
	    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	    connection.setDoInput(true);
	    connection.connect();
	    InputStream input = connection.getInputStream();
	    
	    Bitmap icon = BitmapFactory.decodeStream(input);
	    input.close();
	    connection.disconnect();
	    
	    boolean wasSuccess = false;
	    FileOutputStream out = null;
	    try {
	        out = new FileOutputStream(toPath);
	        icon.compress(Bitmap.CompressFormat.PNG, 90, out);
	        // PNG is a lossless format, the compression factor (90) is ignored
	        AdServer.log_i_d("Icon saved");
	        wasSuccess = true;
	    } finally {
	       try{ out.close(); } catch(Throwable t) {}
	    }
	    
	    if (wasSuccess) AdServer.eventHotLinkIconLoaded(indx);
	    
		}catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Looks up enabled "start" properties and, on a new thread, waits their start delay in seconds
	 * (1.5 means 1500 ms) before showing them.
	 */
	private static void showStartupInterstitial()
	{
		if (!AdServer.mIsStartupInterstitialOpened && !AdServer.mIsStartupInterstitialScheduled)
  		{
			final AdServerProperties startupInterstitialProps = findPropertiesForInterstitial("start");
			final boolean hasStartupInterstitial = (startupInterstitialProps != null &&
					startupInterstitialProps.isEnabled());
  			
  			if  (hasStartupInterstitial)
  			{
  				Thread showInterstitialThread = new Thread(new Runnable () {
  		  			@Override
  		  			public void run() {
  		  				try {
  		  					Thread.sleep((long) (1000.0f * startupInterstitialProps.scrAd_StartDelay()));  
  		  					// Checked again after the sleep, in case the startup interstitial was
  		  					// shown meanwhile.
  		  					if (!AdServer.mIsStartupInterstitialOpened) {
  		  						AdServer.log_i_d("Show startup interstitial");
  		  						AdServer.mIsStartupInterstitialOpened = true;
  		  						AdServer.showInterstitialWithProps(startupInterstitialProps, new Runnable(){
  									@Override
  									public void run() {
  										AdServer.log_i_d("Startup interstitial fully closed");
  									}
  		  						});
  								}
  		  			}
  		  			catch (Exception e) {
  		  				AdServer.trackException(e);
  		  				e.printStackTrace();
  		  			}
  		  			}
  				});
  				
  				// Set before the thread starts, so later updatePlugin calls during the delay do
  				// not schedule a second one.
  				AdServer.mIsStartupInterstitialScheduled = true;
  				showInterstitialThread.start();
  			}
  		}
	}
	
	/**
	 * Adds frame time and fires when whole elapsed seconds exceed the interval: with an interval
	 * of 60 it fires once the timer reaches 61000 ms.
	 */
	private static void updateTimePeriodicInterstitial(long deltaMS)
	{
		if (AdServer.mIsPluginWorked && 
				!AdServer.mIsInterstitialOpened &&
				AdServer.mIsTimePeriodicInterstitialEnabled)
		{
			// Checking the switch first means the properties object, which is null when there is
			// no "interval" entry, is only used when it exists.
			if (AdServer.mIsTimeIntervalInterstitialEnabled &&
					AdServer.mTimeInterstitialProperties.isEnabled()) {
				AdServer.mTimePeriodicInterstitialTimer+=deltaMS;
				
				if (AdServer.mTimePeriodicInterstitialTimer/1000 > AdServer.mTimeInterstitialProperties.scrAd_TimeInterval_interval())
				{
					AdServer.mIsTimeIntervalInterstitialEnabled = false;
					AdServer.log_i_d("Open time perodic interstitial");
					
					// Both interval switches are cleared while this interstitial shows; the close
					// callback resets the timer, turns time back on and restores tap to its
					// previous value.
					final boolean tempTapEnabled = AdServer.mIsTapIntervalInterstitialEnabled;
					AdServer.mIsTapIntervalInterstitialEnabled = false;
					AdServer.showPeriodicInterstitialWithProps(mTimeInterstitialProperties, new Runnable()
					{
						@Override
						public void run() {
							AdServer.mTimePeriodicInterstitialTimer = 0;
							AdServer.mIsTimeIntervalInterstitialEnabled = true;
							AdServer.mIsTapIntervalInterstitialEnabled = tempTapEnabled;
						}
					});
				}
			} 
			else {
				// Disabled properties reset the timer, so time spent disabled does not count
				// toward the next show.
				AdServer.mTimePeriodicInterstitialTimer = 0;
			}
		}
	}
	
	/**
	 * Adds touches and fires when the total exceeds the tap interval: with an interval of 10 it
	 * fires on the 11th touch.
	 */
	private static void updateTapPeriodicInterstitial(int touchNum)
	{
		if (AdServer.mIsPluginWorked && 
				!AdServer.mIsInterstitialOpened &&
				AdServer.mIsTapPeriodicInterstitialEnabled)
		{
			// Checking the switch first means the "tap" properties object, null when absent, is
			// only used when it exists.
			if (AdServer.mIsTapIntervalInterstitialEnabled &&
					AdServer.mTapInterstitialProperties.isEnabled()) {
				
				AdServer.mTapPeriodicInterstitialTouches+=touchNum;
				
				if (AdServer.mTapPeriodicInterstitialTouches > AdServer.mTapInterstitialProperties.scrAd_TapInterval_interval())
				{
					AdServer.mIsTapIntervalInterstitialEnabled = false;
					AdServer.log_i_d("Open tap perodic interstitial");
					// Mirrors the time path: time is paused while the tap interstitial shows and
					// is restored to its previous value when it closes.
					final boolean tempTimeEnabled = AdServer.mIsTimeIntervalInterstitialEnabled;
					AdServer.mIsTimeIntervalInterstitialEnabled = false;
					AdServer.showPeriodicInterstitialWithProps(mTapInterstitialProperties, new Runnable()
					{
						@Override
						public void run() {
							AdServer.mTapPeriodicInterstitialTouches = 0;
							AdServer.mIsTapIntervalInterstitialEnabled = true;
							AdServer.mIsTimeIntervalInterstitialEnabled = tempTimeEnabled;
						}
					});
				}
			}
			else {
				AdServer.mTapPeriodicInterstitialTouches = 0;
			}
		}
	}
	
	/**
	 * Shows one of the networks listed in the properties, passing through the delegate; returns
	 * true if any candidate survived the availability filter, even though the delegate may still
	 * fail later.
	 */
	static boolean showInterstitialWithProps(final AdServerProperties props, final Runnable onClose)
	{
		boolean result = false;
		if (AdServer.mIsInterstitialOpened)
		{
			AdServer.log_w_d("Interstitial already opened. New interstitial canceled");
			return result;
		}
		
		final List<AdServerInterstitialType> interstitialType = props.scrAd_Queue();
		final AdServerShowType showType = props.scrAd_StartShowType();
		final int availableType = props.scrAd_AvailableTypes();
		
		// Used as a stack: the bottom entry is the final close handler, each entry above it tries
		// one network, and the iterator pops and runs the top entry.
		final ArrayList<Runnable> finalOnClose = new ArrayList<Runnable>();
		finalOnClose.add(new Runnable () {
			@Override
			public void run() {
				AdServer.mIsInterstitialOpened = false;
				if (onClose != null) onClose.run();
			}
		});
		
		// The delegate calls this with (shown, clicked); in One mode a success drops the remaining
		// attempts and runs the final handler, otherwise the next entry is popped.
		final RunnableWithArg<Boolean, Boolean> finalOnCloseIterator = new RunnableWithArg<Boolean, Boolean> () {
			@Override
			public void run(Boolean value, Boolean opened) {
				
				// These checks record events only after a real attempt; the opening call has the
				// flag cleared and records nothing.
				if (!value && AdServer.mIsInterstitialOpened)
				{
					trackAppEvent(mCurrentInterstitialType.toString(), "Failed to open");
				}
				
				if (value && AdServer.mIsInterstitialOpened)
				{
					trackAppEvent(mCurrentInterstitialType.toString(), "Succes opened");
				}
				
				if (AdServer.mIsInterstitialOpened && opened)
				{
					trackAppEvent(mCurrentInterstitialType.toString(), "Clicked");
					trackAppAllEvent(TRACK_SEGMENT_APP_CLICKS, mCurrentInterstitialType.toString());
				}
				
				if (showType != AdServerShowType.Queue && value) {
					if (finalOnClose.size() > 0) { 
						Runnable temp = finalOnClose.get(0);
						finalOnClose.clear();
						temp.run();
					}
					return;
				}
				if (finalOnClose.size() > 0) {
					Runnable temp = finalOnClose.get(finalOnClose.size() - 1);
					finalOnClose.remove(finalOnClose.size() - 1);
					temp.run();
				}
			}
		};
		
		// Offline requests skip the whole chain and go to the else branch.
		if (AdServer.isOnline()) {
			for (int i=0; i< interstitialType.size(); i++)
			{
				// Keeps a type only when its bit is set in availableType, e.g. with 5 = 1 | 4 only
				// the values 1 and 4 stay; i-- re-checks the element shifted into the removed
				// slot.
				if ( (interstitialType.get(i).asInt() & availableType) != interstitialType.get(i).asInt())
				{
					AdServer.log_i_d("Remove " + interstitialType.get(i).toString() + " from queue");
					interstitialType.remove(i);
					i--;
				}
			}
			// Captured before the list is emptied below, because the result reports whether any
			// candidate existed.
			final boolean availableInterstitialNotEmpty = interstitialType.size() > 0;
			
			if (showType == AdServerShowType.One) {
				while (interstitialType.size() > 0)
				{
					// Pushes the candidates in random order; since attempts are popped from the
					// top, the order of tries stays random.
					int indx = new Random().nextInt(interstitialType.size());
					final AdServerInterstitialType temp = (AdServerInterstitialType)interstitialType.toArray()[indx];
					interstitialType.remove(temp);
					
					finalOnClose.add(new Runnable () {
								@Override
								public void run() {
									
									AdServer.mIsInterstitialOpened = true;
									AdServer.mCurrentInterstitialType = temp;
									AdServer.trackAppEvent(mCurrentInterstitialType.toString(), "Try open interstitial");
									// If the delegate cannot start this network it returns false,
									// and the chain moves straight on to the next entry.
									if (!AdServer.eventShowInterstitial(temp, finalOnCloseIterator)){
										AdServer.mIsInterstitialOpened = false;
										AdServer.trackAppEvent(mCurrentInterstitialType.toString(), "Interstitial not supported");
										
										finalOnCloseIterator.run(false, false);
									}
								}
							});
				}
			}
			else {						
				// Pushed from last to first, so the first listed type is on top and is tried
				// first.
				Object[] types = interstitialType.toArray();
						
				for (int i=(types.length-1); i>-1; i--) 
				{
					final AdServerInterstitialType temp = (AdServerInterstitialType)types[i];
					finalOnClose.add(new Runnable () {
								@Override
								public void run() {
									
									AdServer.mIsInterstitialOpened = true;
									AdServer.mCurrentInterstitialType = temp;
									AdServer.trackAppEvent(mCurrentInterstitialType.toString(), "Try open interstitial");
									if (!AdServer.eventShowInterstitial(temp, finalOnCloseIterator)) {
										AdServer.mIsInterstitialOpened = false;
										AdServer.trackAppEvent(mCurrentInterstitialType.toString(), "Interstitial not supported");
										
										finalOnCloseIterator.run(false, false);
									}
								}
					});
				}
			}
			
			// Starts the chain: with the flag cleared this call only pops and runs the top
			// attempt, or the close handler when there are no candidates.
			finalOnCloseIterator.run(false, false);
			
			result = availableInterstitialNotEmpty;
		}
		else {
			// Offline: the close callback runs at once and false is returned.
			AdServer.mIsInterstitialOpened = false;
			AdServer.log_w_d("Interner not reachcble. Interstitial canceled");
			if (onClose != null) onClose.run();
		}
		
		return result;
	}
	
	/**
	 * Picks one network by weighted random choice and tries only that one; if it fails, the close
	 * handler runs at once instead of trying another.
	 */
	private static void showPeriodicInterstitialWithProps(AdServerProperties props, final Runnable onClose)
	{
		if (AdServer.mIsInterstitialOpened)
		{
			AdServer.log_w_d("Interstitial already opened. New interstitial canceled");
			return;
		}
		
		if (!AdServer.isOnline()) {
			AdServer.mIsInterstitialOpened = false;
			AdServer.log_w_d("Internet not reachable. Interstitial canceled");
			if (onClose != null) onClose.run();
			return;
		}
		
		// Sums the chances of all seven types and scales the sum by a uniform random fraction,
		// giving a value in [0, sum).
		float perc = props.scrAd_Interval_Chance(AdServerInterstitialType.Chartboost) +
					 props.scrAd_Interval_Chance(AdServerInterstitialType.AdBuddiz) +
					 props.scrAd_Interval_Chance(AdServerInterstitialType.AppSponsor) + 
					 props.scrAd_Interval_Chance(AdServerInterstitialType.AdMob) +
					 props.scrAd_Interval_Chance(AdServerInterstitialType.ChartboostAppWall) +
					 props.scrAd_Interval_Chance(AdServerInterstitialType.Upsight)+
					 props.scrAd_Interval_Chance(AdServerInterstitialType.Revmob);
		perc =  perc * new Random().nextFloat();
		final RunnableWithArg<Boolean, Boolean> finalOnClose = new RunnableWithArg<Boolean, Boolean> () {
			@Override
			public void run(Boolean value, Boolean opened) {
				
				if (!value && AdServer.mIsInterstitialOpened)
				{
					trackAppEvent(mCurrentInterstitialType.toString(), "Failed to open");
				}
				
				if (value && AdServer.mIsInterstitialOpened)
				{
					trackAppEvent(mCurrentInterstitialType.toString(), "Succes opened");
				}
				
				if (AdServer.mIsInterstitialOpened && opened)
				{
					trackAppEvent(mCurrentInterstitialType.toString(), "Clicked");
					trackAppAllEvent(TRACK_SEGMENT_APP_CLICKS, mCurrentInterstitialType.toString());
				}
				
				// The close handler clears the open flag whatever the outcome, then runs onClose,
				// which restores the periodic switches.
				AdServer.mIsInterstitialOpened = false;
				AdServer.log_i_d("Interstitial closed");
				if (onClose != null)
					onClose.run();
			}
		};
		
		// Set before the delegate is called, so requests made while it is opening are rejected.
		AdServer.mIsInterstitialOpened = true;
		{
			// Weighted random choice by chance of each network
			AdServerInterstitialType finalType = AdServerInterstitialType.Chartboost;
			// Subtracts each chance in turn until the value falls inside one type's share.
			// Example: chances 30, 0, 70 and 0 for the rest with random 0.5 give 50, then 20,
			// which is under 70, so the third type wins. If every chance is 0 nothing matches and
			// the first type stays.
			if (perc < props.scrAd_Interval_Chance(AdServerInterstitialType.Chartboost)) finalType = AdServerInterstitialType.Chartboost;
			else if ((perc -= props.scrAd_Interval_Chance(AdServerInterstitialType.Chartboost)) < props.scrAd_Interval_Chance(AdServerInterstitialType.AdBuddiz)) finalType = AdServerInterstitialType.AdBuddiz;
			else if ((perc -= props.scrAd_Interval_Chance(AdServerInterstitialType.AdBuddiz)) < props.scrAd_Interval_Chance(AdServerInterstitialType.AppSponsor)) finalType = AdServerInterstitialType.AppSponsor;
			else if ((perc -= props.scrAd_Interval_Chance(AdServerInterstitialType.AppSponsor)) < props.scrAd_Interval_Chance(AdServerInterstitialType.AdMob)) finalType = AdServerInterstitialType.AdMob;
			else if ((perc -= props.scrAd_Interval_Chance(AdServerInterstitialType.AdMob)) < props.scrAd_Interval_Chance(AdServerInterstitialType.ChartboostAppWall)) finalType = AdServerInterstitialType.ChartboostAppWall;
			else if ((perc -= props.scrAd_Interval_Chance(AdServerInterstitialType.ChartboostAppWall)) < props.scrAd_Interval_Chance(AdServerInterstitialType.Upsight)) finalType = AdServerInterstitialType.Upsight;
			else if ((perc -= props.scrAd_Interval_Chance(AdServerInterstitialType.Upsight)) < props.scrAd_Interval_Chance(AdServerInterstitialType.Revmob)) finalType = AdServerInterstitialType.Revmob;
						
			final AdServerInterstitialType temp = finalType;
			AdServer.mCurrentInterstitialType = temp;
			AdServer.trackAppEvent(mCurrentInterstitialType.toString(), "Try open interstitial");
			if (!AdServer.eventShowInterstitial(temp, finalOnClose)) {
				AdServer.mIsInterstitialOpened = false;
				AdServer.trackAppEvent(mCurrentInterstitialType.toString(), "Interstitial not supported");
				
				finalOnClose.run(false, false);
			}
		}
	}
	
	/**
	 * Returns the count before incrementing, so the first call for a name returns 0, the next 1,
	 * and so on.
	 */
	private static int incShowNumForInterstitial(String name)
	{
		if (!AdServer.mInterstitialsShowNums.containsKey(name)) 
			AdServer.mInterstitialsShowNums.put(name, 0);
		
		int value = AdServer.mInterstitialsShowNums.get(name);
		AdServer.mInterstitialsShowNums.put(name, value + 1);
		
		return value;
	}
	
	/**
	 * Clears the delegate's local pushes, then registers every push again with delays in seconds,
	 * so repeated parses do not pile up duplicates.
	 */
	private static void initPushes()
	{
		// Reset pushes
		eventClearLocalPushes();
		
		// Add registered pushes
		for(int i=0; i<AdServer.mPushesProperties.length; i++)
		{
			AdServerProperties item = AdServer.mPushesProperties[i];
			
			// The values are in seconds despite the names. Example: start 2, length 10, period 4
			// gives delays 7200, 21600 and 36000, since 50400 reaches the 43200 end.
			int fromInHours = (item.push_StartTime() * AdServer.SECONDS_IN_HOUR);
			int toInHours = fromInHours + item.push_Length() * AdServer.SECONDS_IN_HOUR;
			int periodInHours = item.push_Period() * AdServer.SECONDS_IN_HOUR;
			
			// value = 0 => 15 days
			if (item.push_Length() == 0) toInHours = fromInHours + 15*24*SECONDS_IN_HOUR;
			
			for (int j=fromInHours; j < toInHours; j+=periodInHours)
			{
				AdServer.log_i_d(String.format("Registre local push[%d:%s] with text '%s', with delay %d", 
						item.ID(), item.push_Name(), item.push_Template(), j));
			
				eventAddLocalPush(item.push_Template(), j);
				// A period of 0 or less registers only the first push, because stepping by it
				// would never reach the end.
				if (periodInHours <= 0) break;
			}
		}
	}
	
	/**
	 * True when the package manager knows the given package name; false without a context.
	 */
	static boolean checkApplicationInstalled(String uri ) {
		
		boolean is_installed;
		if (AdServer.mContext != null) {
			PackageManager pm = AdServer.mContext.getPackageManager();
			
			try {
				pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				is_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				is_installed = false;
			}
		}
		else {
			AdServer.log_e("Native plugin without Activity");
			is_installed = false;
		}
		return is_installed;
	}
	
	// Initialization
	public static void init(Context context, IAdServerDelegate delegate, String adServerAddress, int appCode) throws Exception 
	{
		// Defaults to dev mode off, debug off and hotlinks on.
		init(context, delegate, adServerAddress, appCode, false, false, true);
	}
	
	public static void init(Context context, IAdServerDelegate delegate, String adServerAddress, int appCode, boolean devMode) throws Exception 
	{
		init(context, delegate, adServerAddress, appCode, devMode, false, true);
	}
	
	public static void init(Context context,
						  IAdServerDelegate delegate, 
						  String adServerAddress, 
						  int appCode, 
						  boolean devMode,
						  boolean enableHotLinks) throws Exception
	{
		init(context, delegate, adServerAddress, appCode, devMode, false, enableHotLinks);
	}
	
	/**
	 * Checks the arguments, resets all state, sets up tracking and starts the load thread; the
	 * context must be non-null, the address non-blank and the code positive, or it throws.
	 */
	public static void init(Context context,
						  IAdServerDelegate delegate, 
						  String adServerAddress, 
						  int appCode, 
						  boolean devMode,
						  boolean debugMode,
						  boolean enableHotLinks) throws Exception
	{
		// Set before the duplicate check, so even a rejected repeat call changes debug logging.
		AdServer.mIsDebugMode = debugMode;
		
		// Checking initialization
		if (AdServer.mIsInited) 
		{
			AdServer.log_w("Duplicate initialization for AdServer. Check that.");
			AdServer.trackEvent(TRACK_CATEGORY_ADSERVER, TRACK_SEGMENT_ADSERVER_PLUGIN, "Duplicate initialization");
			return;
		}
		
		// Checking context
		if (context == null) 
		{
			AdServer.log_e("Context is null");
			throw new NullPointerException("AdServer context is null");
		}
		
		// Checking server address
		if (adServerAddress == null || adServerAddress.trim().equals("")) 
		{
			AdServer.log_e("Server address can't be null or empty");
			throw new Exception("Server address for AdServer can't be null or empty");
		}
		
		// Checking application code
		if (appCode <= 0) 
		{
			AdServer.log_e("Application code must be greater than 0");
			throw new Exception("Application code for AdServer must be greater than 0");
		}
		
		// Init data
		AdServer.mContext = context;
		AdServer.mServerAddress = adServerAddress;
		AdServer.mApplicationCode = appCode;
		AdServer.mIsDevMode = devMode;
		AdServer.mDelegate = delegate;
		AdServer.mEnabledHotLinks = enableHotLinks;
		AdServer.log_i_d(String.format("AdServer (%s) inited with params:\n"+ 
			    "Server address = %s\n" + 
			    "Application code = %s\n" +
			    "Development mode = %s\n" +
			    "Debug mode = %s\n" +
			    "Hotlinks = %s", 
			    AdServer.AdServerVersion, 
			    adServerAddress, 
			    Integer.toString(appCode), 
			    Boolean.toString(devMode),
			    Boolean.toString(debugMode),
			    Boolean.toString(AdServer.mEnabledHotLinks)));
		
		// The directory is named after the app code with a "d" suffix; if it cannot be created the
		// failure is only logged.
		AdServer.mLocalFileWithProperties = Environment.getExternalStorageDirectory().getPath()
										+ "/"+Integer.toString(AdServer.mApplicationCode)+"d";

		File localFile = new File(AdServer.mLocalFileWithProperties);
		if (!localFile.exists() && !localFile.mkdirs()) {
			AdServer.log_e(String.format("Can't create directory %s. Maybe you forgot add android.permission.WRITE_EXTERNAL_STORAGE?", 
										  AdServer.mLocalFileWithProperties));
		}
		
		// The icon prefix must be taken before the next line reuses the variable to hold the
		// properties file path.
		AdServer.mLocalPrefixWithHotLinkIcon = AdServer.mLocalFileWithProperties + "/";
		
		AdServer.mLocalFileWithProperties = AdServer.mLocalFileWithProperties + "/" + "_p";
		AdServer.mIsPluginWorked = false;
		AdServer.mIsDataLoadedFromServer = false;
  		AdServer.mActualPropertiesLoad_evented = false;
  		
  		AdServer.mIsStartupInterstitialOpened = false;
  		AdServer.mIsStartupInterstitialScheduled = false;
  		AdServer.mIsInterstitialOpened = false;
  		AdServer.mIsEndInterstitialOpened = false;
  		AdServer.mTimePeriodicInterstitialTimer = 0;
  		AdServer.mTapPeriodicInterstitialTouches = 0;
  		// Both periodic interstitials start enabled after each init.
  		AdServer.setAllPeriodicInterstitialEnabled(true);
  		
  		// A fresh map is needed because release sets it to null.
  		AdServer.mInterstitialsShowNums = new Hashtable<String, Integer>();
  		
  		// Init tracker
  		AdServer.mTracker = Countly.sharedInstance();
  		if (AdServer.mTracker != null) {
  			// Initialises Countly with the context, a server address and an app key, then records
  			// an init event.
  			AdServer.mTracker.init(mContext, "https://cloud.count.ly", "YOUR_COUNTLY_APP_KEY");
  			trackEvent(AdServer.TRACK_CATEGORY_ADSERVER, AdServer.TRACK_SEGMENT_ADSERVER_PLUGIN, "Init plugin");
  		}
		
		// Called last so that every field the loader thread reads is already set.
		AdServer.loadProperties();
	}
	
	/**
	 * Clears connection data, flags, parsed properties and counters so init can run again; the
	 * inited flag is cleared along the way.
	 */
	public static void release() {
		
		AdServer.log_i_d("Plugin released");
		AdServer.mContext = null;
		AdServer.mServerAddress = null;
		AdServer.mApplicationCode = 0;
		AdServer.mIsDevMode = false;
		AdServer.mIsDebugMode = false;
		AdServer.mDelegate = null;
		AdServer.mEnabledHotLinks = false;
		AdServer.mLocalFileWithProperties = null;
		AdServer.mLocalPrefixWithHotLinkIcon = null;
		
		AdServer.mIsPluginWorked = false;
		AdServer.mIsDataLoadedFromServer = false;
  		AdServer.mActualPropertiesLoad_evented = false;
  		
  		AdServer.mIsStartupInterstitialOpened = false;
  		AdServer.mIsStartupInterstitialScheduled = false;
  		AdServer.mIsInterstitialOpened = false;
  		AdServer.mIsEndInterstitialOpened = false;
  		AdServer.mTimePeriodicInterstitialTimer = 0;
  		AdServer.mTapPeriodicInterstitialTouches = 0;
  		AdServer.setAllPeriodicInterstitialEnabled(false);
  		
  		AdServer.mTracker = null;
  		
  		AdServer.mIsInited = false;
  		
  		AdServer.mAppProperties = null;
  		AdServer.mBannersProperties = null;
  		AdServer.mScreenAdsProperties = null;
  		AdServer.mLinksProperties = null; 
  		AdServer.mPushesProperties = null;
    	
    	if (AdServer.mInterstitialsShowNums != null) AdServer.mInterstitialsShowNums.clear();
    	AdServer.mInterstitialsShowNums = null;
    	
    	AppIconCurrentVersion = -1;
		AdServer.mEnabledHotLinks = false;
	}
	
	/**
	 * Passes the app's start and stop to the tracker's session handling when a tracker exists.
	 */
	public static void applicationStart()
	{
		if (AdServer.mTracker != null) AdServer.mTracker.onStart();
	}
	
	public static void applicationStop()
	{
		if (AdServer.mTracker != null) AdServer.mTracker.onStop();
	}
	
	public static void openHotlink() {
		AdServer.openHotlink(0);
	}
	
	/**
	 * Records four click events, then opens the hotlink URL with an ACTION_VIEW intent through the
	 * stored context; it does nothing when getHotLink returns null.
	 */
	public static void openHotlink(int indx) {
		if (AdServer.getHotLink(indx) == null) return;
		
		// трек хотлинков
		String hotlinkBundle = "(" + AdServer.mLinksProperties.lnk_AndroidHotLinkBundle(indx) + ")";
		
		trackAppAllEvent(TRACK_SEGMENT_APP_HOTLINK, "Clicked "+hotlinkBundle);
		trackAppAllEvent(TRACK_SEGMENT_APP_CLICKS, "Hotlink "+hotlinkBundle);
		
		trackAppAllEvent(TRACK_SEGMENT_APP_HOTLINK, "All clicks");
		trackAppAllEvent(TRACK_SEGMENT_APP_CLICKS, "All hotlinks");
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdServer.getHotLink(indx)));
		AdServer.mContext.startActivity(marketIntent);
	}
	
	/**
	 * Call once per frame with elapsed milliseconds; the startup interstitial is scheduled only
	 * once server data has loaded and work has been enabled.
	 */
	public static void updatePlugin (long deltaTimeInMilliseconds)
	{
		if (AdServer.mIsInited && AdServer.mIsPluginWorked) {
			if (AdServer.mIsInited && AdServer.mIsPluginWorked && AdServer.mIsDataLoadedFromServer && !AdServer.mIsStartupInterstitialOpened)
  			{
  				AdServer.showStartupInterstitial();
  			}
  			
  			AdServer.updateTimePeriodicInterstitial(deltaTimeInMilliseconds);
		}
	}
	
	/**
	 * Not gated by init here; updateTapPeriodicInterstitial checks the work and enable flags
	 * itself.
	 */
	public static void addTouches (int touches) {
		AdServer.updateTapPeriodicInterstitial(touches);
	}
	
	/**
	 * Until this is called, no startup or periodic interstitial is shown.
	 */
	public static void enablePluginWork()
	{
		if (!AdServer.mIsPluginWorked) {
			AdServer.log_i_d("Plugin start working");
		}
		AdServer.mIsPluginWorked = true;
	}
	
	/**
	 * Returns true when the caller may go ahead with closing. It returns false while an
	 * interstitial is open, or when it has just shown the closing interstitial because the
	 * delegate returned false. A second call after that returns true, since the closing
	 * interstitial is shown once per init.
	 */
	public static boolean onCloseInterstitial() {
		// если нет сети - ретурнимся
		if (!mIsInited || !AdServer.isOnline()) {
			return true;
		}
				
		AdServerProperties endInterstitialProperties = findPropertiesForInterstitial("end");
		boolean hasEndInterstitial = (endInterstitialProperties != null &&
				endInterstitialProperties.isEnabled());
		
		if (hasEndInterstitial)
		{
			if (AdServer.mIsInterstitialOpened)
			{
				return false;
			}
			
			boolean needOpenEndInterstitial = AdServer.eventCheckCloseInterstitial();
			if (!needOpenEndInterstitial)
			{
				if (AdServer.mIsEndInterstitialOpened) {
					return true;
				}
				
				AdServer.mIsEndInterstitialOpened = true;
				// showInterstitialWithProps sets and clears mIsInterstitialOpened itself
				showInterstitialWithProps(endInterstitialProperties, null);
				
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Shows a custom interstitial when its count before incrementing is a multiple of its period:
	 * period 3 shows on calls 1, 4 and 7. A period of 0 or less shows every time, and unknown,
	 * disabled or non-custom codes return false.
	 */
	public static boolean showInterstitialWithCode(String interstitialCode, final Runnable onClose) {
		boolean result = false;
		
		AdServerProperties interstitialProps = AdServer.findPropertiesForInterstitial(interstitialCode);
		if (interstitialProps != null && interstitialProps.isEnabled() && interstitialProps.scrAd_isCustom())
		{
			int period = interstitialProps.scrAd_Custom_period();
			int showNums = AdServer.incShowNumForInterstitial(interstitialCode);
			
			if (period > 0 && showNums % period != 0) {
				return result;
			}
			else {
				
				AdServer.log_i_d("Show custom interstitial " + interstitialCode);
				
				return AdServer.showInterstitialWithProps(interstitialProps, onClose);
			}
		}
		
		return result;
	}
	
	// PRIVATE METHODS
	private static void eventPluginInited() {
		// Each event helper passes the call to the delegate and does nothing when none is set.
		if (AdServer.mDelegate != null)
			AdServer.mDelegate.OnInited();
	}

	/**
	 * The delegate returns whether it could start the network; without a delegate the callback
	 * runs at once as a failure and false is returned.
	 */
	private static boolean eventShowInterstitial(AdServerInterstitialType typeOfAd, RunnableWithArg<Boolean, Boolean> onClose) {
		boolean result = false;
		if (AdServer.mDelegate != null) { 
			result = AdServer.mDelegate.OnShowInterstitial(typeOfAd,  onClose);
		}
		else {
			if (onClose != null) onClose.run(false, false);
		}
		
		return result;
	}
	
	private static void eventLoadedActialPropertiesFromServer()
	{
		if (AdServer.mDelegate != null) 
			AdServer.mDelegate.OnLoadedActialPropertiesFromServer();
	}
	
	/**
	 * With no delegate this answers true, so no closing interstitial is shown.
	 */
	private static boolean eventCheckCloseInterstitial()
	{
		if (AdServer.mDelegate != null) 
			return AdServer.mDelegate.OnTryCloseInterstitial();
		else
			return true;
	}
	
	private static void eventClearLocalPushes() {
		if (AdServer.mDelegate != null) 
			AdServer.mDelegate.OnClearLocalPushes();
	}
	
	private static void eventAddLocalPush(String message, int delay) {
		if (AdServer.mDelegate != null) 
			AdServer.mDelegate.OnAddLocalPush(message, delay);
	}
	
	private static void eventHotLinkIconLoaded(int indx) {
		// Passes the index with its cached icon path, which is null when the file is not on disk.
		if (AdServer.mDelegate != null)  AdServer.mDelegate.OnHotLinkIconLoaded(indx, AdServer.getHotLinkCachedIcon(indx));	
	}
	
	/***********LOG METHODS************/
	static void log_i (String message) {
		// All output goes under one log tag, and the message is prefixed by LOG_FORMAT.
		Log.i(LOG_TAG, String.format(LOG_FORMAT, message));
	}
	
	/**
	 * The _d variants log only in debug mode.
	 */
	static void log_i_d (String message) {
		if (AdServer.mIsDebugMode) {
			AdServer.log_i(message);
		}
	}
	
	static void log_e (String message) {
		Log.e(LOG_TAG, String.format(LOG_EW_FORMAT, "ERROR", message));
	}
	
	static void log_e_d (String message) {
		if (AdServer.mIsDebugMode) {
			AdServer.log_e(message);
		}
	}
	
	static void log_w (String message) {
		Log.w(LOG_TAG, String.format(LOG_EW_FORMAT, "WARNING", message));
	}
	
	static void log_w_d (String message) {
		if (AdServer.mIsDebugMode) {
			AdServer.log_w(message);
		}
	}
	
	// TRACKING METHODS
	static void trackEvent(String category, HashMap<String, String> segment) {
		// Nothing is recorded in dev mode or without a tracker; each event counts 1.
		if (AdServer.mIsDevMode || AdServer.mTracker == null) return;
		AdServer.mTracker.recordEvent(category, segment, 1);
	}
	
	static void trackEvent(String category, String segment, String value) {
		if (AdServer.mIsDevMode || AdServer.mTracker == null) return;
		
		HashMap<String, String> segm = new HashMap<String, String>();
		segm.put(segment, value);
		
		AdServer.mTracker.recordEvent(category, segm, 1);
	}
	
	/**
	 * Records the event three times: under the shared category and under both per-app categories.
	 */
	static void trackAppAllEvent(String segment, String value)
	{
		AdServer.trackEvent(AdServer.TRACK_CATEGORY_ALL_APPS, segment, value);
		
		AdServer.trackAppEvent(segment, value);
	}
	
	static void trackAppEvent(String segment, String value)
	{
		trackEvent(mTrackAppEvent(false), segment, value);
		trackEvent(mTrackAppEvent(true), segment, value);
	}
	
	/**
	 * Records the exception message under the exceptions segment, which may be null when the
	 * exception has no message.
	 */
	static void trackException(Exception ex) {
		if (AdServer.mIsDevMode || AdServer.mTracker == null) return;
		
		HashMap<String, String> segm = new HashMap<String, String>();
		segm.put(TRACK_SEGMENT_ADSERVER_EXCEPTIONS, ex.getMessage());
		
		AdServer.mTracker.recordEvent(TRACK_CATEGORY_ADSERVER, segm, 1);
	}
	
	/**
	 * Two-argument callback; the show code passes whether the ad was shown and whether it was
	 * clicked.
	 */
	public abstract static class RunnableWithArg<T, C> {
		public abstract void run(T val, C val2);
	}
}
