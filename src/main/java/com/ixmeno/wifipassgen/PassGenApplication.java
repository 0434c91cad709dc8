/*
 * Configures the app's global flags and feeds its base application the values it needs. onCreate
 * sets the logging, analytics and log-tag flags before running super.onCreate, and the overridden
 * getters supply the analytics tracking id from resources, a fixed ad configuration string, the
 * app icon for notifications and MainActivity as the portal class.
 */
package com.ixmeno.wifipassgen;

import android.content.pm.ApplicationInfo;

import com.ixmeno.lib.exchange.ProtoApplication;
import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.util.SettingsCommon;

public class PassGenApplication extends ProtoApplication {


	@Override
	public void onCreate() 
	{
		// Logging is on exactly when the installed build is marked debuggable.
		SettingsCommon.toLog = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		SettingsCommon.bUseGoogleAnalytics = true;
		SettingsCommon.LOG_TAG = "com.ixmeno.wifipassgen";
	    // The three flags are assigned before super.onCreate, so they are already set when the
	    // base-class setup runs.
	    super.onCreate();
	}
	
	
	@Override
	protected String getGA_ID() {
		return getString(R.string.ga_trackingId);
	}

	@Override
	protected String getTJ_ID() {
		return null;
	}

	@Override
	protected String getTJ_KEY() {
		return null;
	}

	@Override
	protected String getAD_PACK() {
		
		// Returns the same hard-coded JSON text on every call, with a single entry in its messages
		// array.
		return "{\"messages\":[" +
				"{" +
					"\"a\":\"ad sys\", " +
				 	"\"adnets\":[ " +
				 		"{\"bid\":\"\",\"id\":\"adm\",\"iid\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"pid\":\"pub-XXXXXXXXXXXXXXXX\"}" +
				 	"], " +
				 	"\"adshow\":[ " +
				 		"{\"id\":\"adm\",\"wb\":0,\"wi\":0}" +
				 	"], " +
				 	"\"adtiming\":{\"to\":0,\"str\":0}, " +
				 	"\"vn\":0,\"vs\":0,\"vt\":0" +
				"} " +
				"]" +
				"}";
		
	}

	@Override
	protected String getEDIT() {
		return null;
	}

	@Override
	public int getNotificationIcon() {
		return getApplicationInfo().icon;
	}
	
	@Override
	protected Class<?> getPortalClass() 
	{
		return MainActivity.class;
	}

}
