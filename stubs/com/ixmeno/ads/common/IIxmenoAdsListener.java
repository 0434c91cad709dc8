package com.ixmeno.ads.common;

/**
 * Stand-in for the maker's ads SDK (see com.ixmeno.ads.IxmenoAds): banner events.
 */
public interface IIxmenoAdsListener {
	void onAdLoaded();

	void onAdFailedToLoad();

	void onAdClicked();
}
