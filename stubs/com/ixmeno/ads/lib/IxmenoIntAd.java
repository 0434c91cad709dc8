package com.ixmeno.ads.lib;

import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.lib.adv.AdvancedAd;

/**
 * Stand-in for the maker's ads SDK (see com.ixmeno.ads.IxmenoAds): an interstitial that never
 * loads.
 */
public class IxmenoIntAd {
	private final IIxmenoIntAdsListener oListener;

	public IxmenoIntAd(IIxmenoIntAdsListener oListener) {
		this.oListener = oListener;
	}

	public void load() {
		if (oListener != null) oListener.onAdFailedToLoad();
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public AdvancedAd.AdConnState getNMode() {
		return AdvancedAd.AdConnState.ONLINE;
	}
}
