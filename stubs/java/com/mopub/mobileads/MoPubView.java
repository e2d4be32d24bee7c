/*
 * Stand-in for MoPub's banner view, which no registry serves and whose ad server can't be had: a
 * plain view that shows a blue-grey banner once its ad unit is loaded.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	private String adUnitId;
	private boolean loaded = false;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd() {
		if (adUnitId != null) {
			loaded = true;
			setBackgroundColor(0xff607d8b);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void destroy() {
		loaded = false;
	}
}
