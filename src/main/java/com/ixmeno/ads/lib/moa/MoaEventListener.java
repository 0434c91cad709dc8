package com.ixmeno.ads.lib.moa;

/**
 * Для оповещения IxmenoAds о результатах показа interstitial moarbile
 */
public interface MoaEventListener {
	/**
	 * Called with (false,false) on load failure, (true,false) on close and (true,true) on click.
	 */
	public void makeEvent(boolean isOpened, boolean clickCencelled);
}
