package com.ixmeno.lib.exchange.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy ad service, which can't be had here: it connects nothing.
 */
public class TapjoyUtils {
	public static void connectTapjoy(Context oContext) {
	}
}
