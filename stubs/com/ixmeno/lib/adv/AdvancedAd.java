package com.ixmeno.lib.adv;

/**
 * Stand-in for the maker's ads SDK (see com.ixmeno.ads.IxmenoAds): ad connection states and
 * notification modes.
 */
public class AdvancedAd {
	public enum AdConnState { ONLINE, OFFLINE }

	public enum AdNotifMode { NOTIBAR_ONCONN, OPEN_GP_ONCONN }

	public static AdNotifMode eOpenMode = AdNotifMode.NOTIBAR_ONCONN;
}
