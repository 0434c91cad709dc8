package com.ixmeno.ads;

import android.app.Activity;

import com.ixmeno.ads.common.IIxmenoAdsListener;
import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.ads.lib.IxmenoAdLayout;
import com.ixmeno.ads.lib.IxmenoIntAd;

/**
 * Stand-in for the maker's ads SDK, an ad service that can't be had here: only the members the app
 * calls. It has no ad to give: init completes, every banner and interstitial request fails to
 * load, and no interstitial placement is enabled.
 */
public class IxmenoAds {

	public interface InitCompleteListener {
		void onComplete();
	}

	public static void init(Activity oActivity, InitCompleteListener oListener) {
		oListener.onComplete();
	}

	public static IxmenoAdLayout getBanner(Activity oActivity, IIxmenoAdsListener oListener) {
		IxmenoAdLayout oBanner = new IxmenoAdLayout(oActivity);
		oListener.onAdFailedToLoad();
		return oBanner;
	}

	public static IxmenoIntAd getInterstitial(Activity oActivity, String sAdUnitId, IIxmenoIntAdsListener oListener, boolean bForced) {
		return new IxmenoIntAd(oListener);
	}

	public static boolean getIsOnlineIntEnabled_AtStart() {
		return false;
	}

	public static boolean getIsOnlineIntEnabled_AtTrans() {
		return false;
	}

	public static boolean getIsOnlineIntEnabled_AtFinish() {
		return false;
	}

	public static boolean getIsOfflineIntEnabled_AtStart() {
		return false;
	}

	public static boolean getIsOfflineIntEnabled_AtTrans() {
		return false;
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}
}
