/*
 * Wraps the JSON object received from the ad server and answers typed queries about it. Each query
 * falls back to a default when the field, or its parent object, is missing or has the wrong type.
 * The small getters read either top-level fields or fields of the nested "info" object, through
 * getString, getInt, getFloat and getBoolean. Hotlink getters instead read a lazily built cache of
 * the "links" array that holds only Android entries whose app is not installed. When that filter
 * leaves nothing, the cache falls back to the whole array. The public banner getters at the end
 * wrap the package-private ban_ accessors.
 */
package com.zalrevo.plugins;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains methods to extract properties received from the ad server
 */
public class AdServerProperties {

	private final static int ANDROID_PLATFORM_ID = 1;
	private final static int IPHONE_PLATFORM_ID = 2;
	
	/**
	 * Contains all information about server properties
	 */
	private JSONObject mDataAsJson;
	
	/**
	 * Contains only hotlink information which is suitable for this platform.
	 * This array for faster extract hotlink information
	 */
	private JSONArray mCachedHotlinkItems;
	
	AdServerProperties(JSONObject data) {
		mDataAsJson = data;
	}
	
	/**
	 * A null objectName reads from the top-level object. Any other name reads from that nested
	 * object, and a missing nested object gives defaultVal.
	 */
	private String getString(String objectName, String fieldName, String defaultVal)
	{
		String result = defaultVal;
		
		JSONObject object = mDataAsJson;
		if(objectName != null)
		{
			object = getObject(objectName);
		}
		
		if(object != null && object.has(fieldName))
		{
			try
			{
				// Any exception from getString is swallowed, so defaultVal stays as the result.
				result = object.getString(fieldName);
			}
			catch (Exception e)
			{}
		}
		
		return result;
	}
	
	/**
	 * Will extract cache information from mDataAsJson. This method take only values for this platform
	 * At the end if all entries are already installed then copy all entries to cache
	 */
	private void prepareCacheWithHotlinks()
	{
		JSONObject object = mDataAsJson;
		if(object != null && object.has("links"))
		{			
			// The cache is rebuilt on every call. If "links" is absent, the cache stays null and
			// every hotlink getter runs this method again.
			mCachedHotlinkItems = new JSONArray();
			try
			{
				JSONArray hotlinks = object.getJSONArray("links");
				JSONObject hotlink;
				for(int i = 0; i < hotlinks.length(); ++i)				
				{
					hotlink = hotlinks.getJSONObject(i);
					// The platform field is compared as text against "1", the value of
					// ANDROID_PLATFORM_ID. Entries for other platforms, and entries without a
					// bundle, are skipped.
					if(hotlink.has("platform") && hotlink.getString("platform").equals(Integer.toString(ANDROID_PLATFORM_ID)) && hotlink.has("bundle"))
					{									
						String bunldeName = hotlink.getString("bundle");
						
						if(!AdServer.checkApplicationInstalled(bunldeName))
						{
							// Use only hotlinks for platform which not installed yet
							AdServer.log_i_d(String.format("Application with bundle %s not installed yet. Use this hotlink", bunldeName));
							mCachedHotlinkItems.put(hotlink);
						}
						else
						{
							AdServer.log_i_d(String.format("Application with bunlde %s already installed. Skip hotlink for this bundle", bunldeName));
						}
					}
				}
			}
			catch (Exception e)
			{
				// An exception partway through the loop keeps the entries that were added before
				// it.
				e.printStackTrace();
			}
			
			// If mCachedHotlinkItems is empty then fill all hotlinks from received server properties			
			try
			{
				// If every Android bundle is installed, or no entry matched, the raw "links" array
				// becomes the cache, including entries for all platforms.
				if(mCachedHotlinkItems.length() == 0)
				{
					AdServer.log_i_d("All hotlinks already installed. Using full list");
					mCachedHotlinkItems = object.getJSONArray("links");
				}			
			}
			catch (Exception e)
			{
				// If the raw array cannot be read, the cache is reset to null, so the next getter
				// call tries again.
				mCachedHotlinkItems = null;
			}
		}		
	}

	/**
	 * Will called for hotlink information only. Use cache info.
	 */
	private String getStringWithAndroidPlatform(int hotlinkIndx, String typeName, String defaultVal)
	{
		String result = defaultVal;
		
		if(mCachedHotlinkItems == null)
		{
			prepareCacheWithHotlinks();
		}
		
		if(mCachedHotlinkItems != null && mCachedHotlinkItems.length() != 0)
		{
			JSONObject currentItem = null;
			int index = hotlinkIndx;
			// If index greater then cache hotlink size then we calculate modulo
			if(mCachedHotlinkItems.length() <= hotlinkIndx)
			{
				// Indexes past the end wrap around: with 3 cached links, index 7 reads entry 7 % 3
				// = 1. A negative index is not wrapped; getJSONObject throws, the exception is
				// caught, and defaultVal is returned.
				index = hotlinkIndx % mCachedHotlinkItems.length();
			}
			
			try {
				currentItem = mCachedHotlinkItems.getJSONObject(index);
				if(currentItem != null && currentItem.has(typeName))
				{
					result = currentItem.getString(typeName);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}		

	private float getFloat(String objectName, String fieldName, float defaultVal)
	{
		float result = defaultVal;
		
		JSONObject object = mDataAsJson;
		if(objectName != null)
		{
			object = getObject(objectName);
		}
		
		if(object != null && object.has(fieldName))
		{
			try
			{
				// The value is read as a double and narrowed to float, so an integer field such as
				// 60 also works.
				result = (float)object.getDouble(fieldName);
			}
			catch (Exception e)
			{}
		}
		
		return result;
	}

	private int getInt(String objectName, String fieldName, int defaultVal)
	{
		int result = defaultVal;
		
		JSONObject object = mDataAsJson;
		if(objectName != null)
		{
			object = getObject(objectName);
		}
		
		if(object != null && object.has(fieldName))
		{
			try
			{
				result = object.getInt(fieldName);
			}
			catch (Exception e)
			{}
		}
		
		return result;
	}

	private boolean getBoolean(String objectName, String fieldName, boolean defaultVal)
	{
		boolean result = defaultVal;
		
		JSONObject object = mDataAsJson;
		if(objectName != null)
		{
			object = getObject(objectName);
		}
		
		if(object != null && object.has(fieldName))
		{
			try
			{
				// Only the integer 1 yields true. A value of 0 or 2 yields false, and a
				// non-numeric value leaves defaultVal.
				result = object.getInt(fieldName) == 1;
			}
			catch (Exception e)
			{}
		}
		
		return result;
	}

	private JSONObject getObject(String objectName)
	{
		JSONObject result = null;
		
		if(mDataAsJson != null && mDataAsJson.has(objectName))
		{
			try
			{
				result = mDataAsJson.getJSONObject(objectName);
			}
			catch (Exception e)
			{}
		}
		
		return result;
	}
	
	public boolean isEnabled()
	{
		return getBoolean(null, "enable", false);
	}
	/**
	 * ID and appCode read the same "id" field; they differ only in their default, -1 versus 0.
	 */
	int ID() { return getInt(null, "id", -1); }
	String appName()  {	return getString(null, "name", null); }
	int appCode() { return getInt(null, "id", 0); }
	int appGroup() { return getInt(null, "group", 0); }
	/**
	 * Use hotlink from lnk_AndroidHotLink
	 */
	@Deprecated
	String appHotLink() { return getString(null, "android_hotlink", ""); }
	int appIconVersion() { return getInt(null, "icon_version", -1); }
	
	// Interstitials
	boolean scrAd_isStart() { return getString(null, "name", "").equals("start"); }
	boolean scrAd_isClose() { return getString(null, "name", "").equals("end"); }
	boolean scrAd_isTimeInterval() { return getString(null, "name", "").equals("interval"); }
	boolean scrAd_isTapInterval() { return getString(null, "name", "").equals("tap"); }
	boolean scrAd_isCustom() 
	{ 
		String name = getString(null, "name", ""); 
		// Any name other than the four reserved ones counts as custom, including the empty string
		// returned when "name" is missing.
		return !name.equals("start") && !name.equals("end") && !name.equals("interval") && !name.equals("tap");
	}
	EnumSet<AdServer.AdServerInterstitialType> scrAd_InterstitialType() 
	{
		// The "type" integer is decoded by getByValue into a set of types; scrAd_AvailableTypes
		// returns the same integer undecoded.
		return AdServer.AdServerInterstitialType.getByValue(getInt(null, "type", 0));
	}
	int scrAd_AvailableTypes() { return getInt(null, "type", 0); }
	
	// Information for start
	float scrAd_StartDelay() { return getFloat("info", "delay", 0.0f);	}
	AdServer.AdServerShowType scrAd_StartShowType() 
	{ 	
		return AdServer.AdServerShowType.getByValue(getInt("info", "showtype", 0));
	}
	
	// Information for interval
	float scrAd_TimeInterval_interval() { return getFloat("info", "interval", 60.0f); }
	
	// Chance of showing the given interstitial type
	float scrAd_Interval_Chance(AdServer.AdServerInterstitialType type) { return getFloat("info", type.toString(), 0.0f);}
	
	// Information for tap interval
	int scrAd_TapInterval_interval() { return getInt("info", "count", 15); }
	
	// Information for custom interstitial
	int scrAd_Custom_period() { return getInt("info", "evetycall", 0); }
	String scrAd_Custom_name() { return appName(); }
	
	List<AdServer.AdServerInterstitialType> scrAd_Queue() {
		List<AdServer.AdServerInterstitialType> result = new ArrayList<AdServer.AdServerInterstitialType>();
		try {
			// A missing "q" array, or a non-integer entry, throws a JSONException that is
			// swallowed. The result is then empty or holds only the entries read before the bad
			// one.
			JSONArray queue = mDataAsJson.getJSONArray("q");
			AdServer.AdServerInterstitialType tmp = null;
			for(int i=0; i<queue.length(); i++) {
				// Values that getOneItemByValue maps to null are skipped rather than added.
				tmp = AdServer.AdServerInterstitialType.getOneItemByValue(queue.getInt(i));
				if(tmp!=null){
					result.add(tmp);
					AdServer.log_i_d("queue +"+ tmp);
				}
			}
		} catch (JSONException e) {
		}
		return result;
	}
	
	// Banner
	String ban_Custom_name() { return appName(); }
	int ban_Xoffset() { return getInt(null, "shiftx", 0); }
	int ban_Yoffset() { return getInt(null, "shifty", 0); }
	AdServer.AdServerBannerPivot ban_Pivot() 
	{ 		
		// When "pivot" is missing, 4 is passed to getByValue.
		return AdServer.AdServerBannerPivot.getByValue(getInt(null, "pivot", 4)); 
	}
	
	// Hot links
	String lnk_AndroidHotLink(int hotlinkIndx) { return getStringWithAndroidPlatform(hotlinkIndx, "link", ""); }
	String lnk_AndroidHotLinkBundle(int hotlinkIndx) { return getStringWithAndroidPlatform(hotlinkIndx, "bundle", ""); }
	String lnk_AndroidHotLinkIcon(int hotlinkIndx) { return getStringWithAndroidPlatform(hotlinkIndx, "icon", null); }
	/**
	 * parseInt runs on the text of "icon_version". A missing field gives -1, but a non-numeric
	 * value throws NumberFormatException out of this getter.
	 */
	int lnk_AndroidHotLinkVersion(int hotlinkIndx) { return Integer.parseInt(getStringWithAndroidPlatform(hotlinkIndx, "icon_version", "-1")); }

	/**
	 * Return list with information about hotlink for Android platform. Note this method use with care.
	 * On each call this method prepare full list of hotlinks.
	 */
	List<AdServerHotlinkInfo> lnk_CachedHotlinks()
	{
		List<AdServerHotlinkInfo> result = new ArrayList<AdServerHotlinkInfo>();
		
		// The hotlink cache is reused; only the returned list is built anew on each call.
		if(mCachedHotlinkItems == null)
		{
			prepareCacheWithHotlinks();
		}
		
		if(mCachedHotlinkItems != null)
		{
			AdServerHotlinkInfo tmp;
			for(int i = 0; i < mCachedHotlinkItems.length(); ++i)
			{
				try
				{
					tmp = new AdServerHotlinkInfo();
					// Each entry needs "bundle", "icon" and "icon_version"; an entry missing any
					// of them is printed and skipped. These three values fill the fields that
					// AdServerHotlinkInfo.asJson later saves.
					tmp.bundle = mCachedHotlinkItems.getJSONObject(i).getString("bundle");
					tmp.hotlinkIconPath = mCachedHotlinkItems.getJSONObject(i).getString("icon");
					tmp.hotlinkVersion = mCachedHotlinkItems.getJSONObject(i).getInt("icon_version");
					result.add(tmp);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}			
		}
		
		return result;
	}
	
	// push
	int push_Group() { return getInt(null, "group", 0); }
	String push_Name() { return getString(null, "name", ""); }
	String push_Template() { return getString(null, "template", ""); }
	int push_StartTime() { return getInt(null, "start_time", 0); }
	int push_Length() { return getInt(null, "push_length", 0); }
	/**
	 * A missing "period" field gives 24.
	 */
	int push_Period() { return getInt(null, "period", 24); }
	int push_Priority() { return getInt(null, "priority", 0); }
	
	/**
	 * Call accessor marked as ban_Custom_name
	 */
	public String getBannerCode()
	{
		// ban_Custom_name returns appName, so the banner code is the top-level "name" field, or
		// null when that field is absent.
		return ban_Custom_name();
	}

	/**
	 * Call accessor marked as ban_Xoffset
	 */
	public int getBannerXOffset() 
	{
		return ban_Xoffset();
	}

	/**
	 * Call accessor marked as ban_Yoffset
	 */
	public int getBannerYOffset() 
	{
		return ban_Yoffset();
	}

	/**
	 * Call accessor marked as ban_Pivot
	 */
	public AdServer.AdServerBannerPivot getBannerPivot() 
	{
		return ban_Pivot();
	}
	
}
