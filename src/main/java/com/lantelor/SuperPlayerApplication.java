package com.lantelor;

import android.app.Application;

import com.lantelor.util.LibUtil;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;

/**
 * The manifest's Application: sets up the managers before any activity runs. VideoManager.init
 * and LibUtil read PropertyManager, so it comes first.
 */
public class SuperPlayerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PropertyManager.init(this);
		VideoManager.init(this);
		LibUtil.init(this);
	}
}
