/*
 * Stand-in for Amazon's mobile ads SDK: how an AdLayout reports its loads.
 */
package com.amazon.device.ads;

public interface AdListener {
	void onAdCollapsed(AdLayout adLayout);

	void onAdExpanded(AdLayout adLayout);

	void onAdFailedToLoad(AdLayout adLayout, AdError adError);

	void onAdLoaded(AdLayout adLayout, AdProperties adProperties);
}
