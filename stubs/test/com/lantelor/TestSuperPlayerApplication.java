/*
 * The device stand-in: Robolectric creates this in place of the manifest's SuperPlayerApplication.
 * Before the app starts it makes the host an Android 4.3 phone (SDK 18) with an ARMv7 NEON CPU and
 * mounted external storage, a phone's automatic screen brightness setting, and starts the server
 * replacement. A CPU a test stored already stays,
 * so the app's own checks act on it.
 */
package com.lantelor;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import superplayer.stub.StubServer;

public class TestSuperPlayerApplication extends SuperPlayerApplication {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.3");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (!preferences.contains("cpu_version")) {
			preferences.edit().putInt("cpu_version", 7).putBoolean("cpu_neon", true).commit();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		try {
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("the server replacement could not start", e);
		}
		super.onCreate();
	}
}
