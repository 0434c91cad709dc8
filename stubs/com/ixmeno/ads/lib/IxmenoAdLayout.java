package com.ixmeno.ads.lib;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ads SDK (see com.ixmeno.ads.IxmenoAds): an empty banner view.
 */
public class IxmenoAdLayout extends FrameLayout {

	public IxmenoAdLayout(Context context) {
		super(context);
	}

	public void remove() {
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
