/*
 * Stand-in for Google Analytics' EasyTracker, which no registry serves: it records each activity's
 * start and stop in memory and in the log, and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static EasyTracker instance;
	private final List<String> hits = new ArrayList<String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void activityStart(Activity activity) {
		hit("start " + activity.getClass().getSimpleName());
	}

	public synchronized void activityStop(Activity activity) {
		hit("stop " + activity.getClass().getSimpleName());
	}

	private void hit(String hit) {
		hits.add(hit);
		Log.i("EasyTracker", hit);
	}

	/** The hits so far, oldest first. */
	public synchronized List<String> getHits() {
		return new ArrayList<String>(hits);
	}
}
