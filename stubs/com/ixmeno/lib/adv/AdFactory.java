package com.ixmeno.lib.adv;

import android.content.Context;

/**
 * Stand-in for the maker's ads SDK (see com.ixmeno.ads.IxmenoAds): the ad factory, with no ad to
 * make.
 */
public class AdFactory {
	private static AdFactory oInstance;

	public static AdFactory getInstance(Context oContext) {
		if (oInstance == null) oInstance = new AdFactory();
		return oInstance;
	}
}
