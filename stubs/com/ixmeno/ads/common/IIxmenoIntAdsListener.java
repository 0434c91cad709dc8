package com.ixmeno.ads.common;

/**
 * Stand-in for the maker's ads SDK (see com.ixmeno.ads.IxmenoAds): interstitial events.
 */
public interface IIxmenoIntAdsListener {
	void onAdOpened();

	void onAdLoaded();

	void onAdFailedToLoad();

	void onAdClosed();

	void onAdClicked();
}
