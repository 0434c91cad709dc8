/*
 * Base activity that reports each start and stop to the analytics collector when
 * bUseGoogleAnalytics is set, and offers a network-connectivity check.
 */
package com.ixmeno.wifipassgen.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.wifipassgen.util.SettingsCommon;

public abstract class GrandGoogleAnalyticsActivity extends AppCompatActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stop is reported after super.onStop; start is reported after super.onStart.
		if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEventActivityStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEventActivityStart(this);
	}
	
	public boolean isConnected(Context oContext){
	    ConnectivityManager oCm = (ConnectivityManager) oContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo oNet = oCm.getActiveNetworkInfo();
	    // Returns false when there is no active network, and otherwise whether that network is
	    // connected.
	    return oNet != null && oNet.isConnected();
	}	
}
