/*
 * Shows a 320x50 Amazon AdLayout banner in a container, reloading it every 35 seconds, and swaps
 * to a MoPub banner in the same place when the Amazon ad fails to load. loadAd always clears any
 * current ad first, then creates the Amazon ad only while enabled; disable and enable just set
 * that flag for later loadAd calls. destroyAd empties the container and releases whichever ad
 * views exist, so each path leaves at most one of the two ad fields set.
 */
package com.lantelor.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.MoPubView;
import com.rong.superplayer.R;

public class SmartAdLoader {
	AdLayout kindleAdLayout;
	Handler handler = new Handler();
	/**
	 * Reloads and reschedules itself 35 s later while the Amazon layout exists; removing callbacks
	 * first keeps a single pending copy, and once destroyAd nulls the layout the next run stops
	 * the cycle.
	 */
	Runnable kindleReloadJob = new Runnable() {
		@Override
		public void run() {
			if (kindleAdLayout != null) {
				kindleAdLayout.loadAd(options);
				handler.removeCallbacks(kindleReloadJob);
				handler.postDelayed(kindleReloadJob, 35 * 1000);
			}
		}
	};
	AdTargetingOptions options = new AdTargetingOptions().setAdvancedOption("ec", "150000");

	ViewGroup adContainer;
	private MoPubView moPubAdView;
	private String moPubId;
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdCollapsed(AdLayout adLayout) {
			
		}

		@Override
		public void onAdExpanded(AdLayout adLayout) {
			
		}

		// Takes the failed ad's parent, or adContainer if no ad view is found, then destroys the
		// Amazon layout, which also ends the reload cycle, before loading MoPub there.
		@Override
		public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
			// fall back to MoPub in the same container
			ViewGroup vg = adContainer;
			View adView = getAdView();
			if(adView != null){
				vg = (ViewGroup)adView.getParent();
			}
			
			destroyAd();
			loadMoPub(vg);
		}

		@Override
		public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
			adLayout.requestLayout();
		}
	};
	private boolean enableAd = true;

	/**
	 * Reads the MoPub ad unit id from resources; the container must be attached to a context.
	 */
	public SmartAdLoader(ViewGroup container) {
		enableAd = true;
		this.adContainer = container;
		AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
		moPubId = container.getContext().getString(R.string.mediation_id);
	}

	/**
	 * Builds a new MoPub view each call, adds it to the given container and starts loading.
	 */
	final void loadMoPub(ViewGroup container) {
		moPubAdView = new MoPubView(container.getContext());
		moPubAdView.setAdUnitId(moPubId);
		
		container.addView(moPubAdView);
		moPubAdView.loadAd();
	}
	
	public void destroyAd() {
		View adView = getAdView();
		if(adView != null){
			ViewGroup vg = (ViewGroup)adView.getParent();
			vg.removeView(adView);
		}
		this.adContainer.removeAllViews();
		if (kindleAdLayout != null) {
			kindleAdLayout.destroy();
			kindleAdLayout = null;
		}
		if(moPubAdView != null){
			moPubAdView.removeAllViews();
			moPubAdView.destroy();
			moPubAdView = null;
		}
	}

	public void disable() {
		this.enableAd = false;
	}

	public void enable() {
		this.enableAd = true;
	}

	/**
	 * Prefers the Amazon layout when both exist; null when neither does.
	 */
	public View getAdView(){
		if(kindleAdLayout != null){
			return kindleAdLayout;
		}else if(moPubAdView != null){
			return moPubAdView;
		}
		return null;
	}
	
	/**
	 * Clears any old ad first, so repeated calls never stack banners; when disabled it only
	 * clears.
	 */
	public void loadAd() {
		destroyAd();

		if (enableAd) {
			kindleAdLayout = new AdLayout((Activity) this.adContainer.getContext(), AdSize.SIZE_320x50);
			kindleAdLayout.setListener(this.adListener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			this.adContainer.addView(kindleAdLayout, lp);
			kindleAdLayout.loadAd(options);
			
			handler.removeCallbacks(kindleReloadJob);
			handler.postDelayed(kindleReloadJob, 35 * 1000);
		}
	}

}
