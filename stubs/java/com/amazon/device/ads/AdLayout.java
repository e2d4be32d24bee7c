/*
 * Stand-in for Amazon's mobile ads SDK, which no registry serves and whose ad server can't be had:
 * a plain view that answers each load through its listener, on the main thread, as loaded (a grey
 * banner shows), or as failed while a test's own call to setFailLoads(true) says so.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	private static boolean failLoads = false;

	private final AdSize size;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean destroyed = false;
	private int loadCount = 0;

	public AdLayout(Activity activity, AdSize size) {
		super(activity);
		this.size = size;
	}

	public static void setFailLoads(boolean fail) {
		failLoads = fail;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		if (destroyed) {
			return false;
		}
		loadCount++;
		final boolean fail = failLoads;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				if (fail) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError("no fill"));
				} else {
					setBackgroundColor(0xff9e9e9e);
					listener.onAdLoaded(AdLayout.this, new AdProperties(size));
				}
			}
		});
		return true;
	}

	public int getLoadCount() {
		return loadCount;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
