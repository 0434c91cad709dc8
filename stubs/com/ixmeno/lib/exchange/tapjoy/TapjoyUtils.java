package com.ixmeno.lib.exchange.tapjoy;

import android.content.Context;

import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.SettingsExchange;

/**
 * Stand-in for the Tapjoy ad service, which can't be had here: it connects nothing; without a
 * Tapjoy id and key (the app gives none) it is not even asked to.
 */
public class TapjoyUtils {
	public static void connectTapjoy(Context oContext) {
		if (!SettingsExchange.hasTapjoy()) return;
		Log.w("Tapjoy is not available: not connected");
	}
}
