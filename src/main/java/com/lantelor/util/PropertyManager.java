/*
 * Stores app settings and cached device facts in the default SharedPreferences. init must run
 * first: it binds the static preferences, detects the CPU version and NEON support through
 * CpuUtils only when no version is stored yet, and creates the instance that mgr() returns.
 * Getters read with fixed defaults, and each setter commits its change synchronously. inVideoView
 * lives only in memory. LibUtil reads the CPU fields and writes the support flag.
 */
package com.lantelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class PropertyManager {
	/**
	 * Null until init runs; each init call replaces it with a new instance.
	 */
	private static PropertyManager mgr;
	/**
	 * Kept only in memory, so it starts as false for each new instance.
	 */
	private boolean inVideoView;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The -1 default marks that nothing has been stored yet, so detection runs only once; the
		// NEON key is written only when true, and its absence reads as false in getCpuNeon.
		if (preferences.getInt(KEY_CPU_VERSION, -1) < 0) {
			int cpu = CpuUtils.getArch();
			Editor edit = preferences.edit();
			edit.putInt(KEY_CPU_VERSION, cpu);
			if (CpuUtils.hasNeon()) {
				edit.putBoolean(KEY_CPU_NEON, true);
			}
			edit.commit();
		}

		mgr = new PropertyManager();
	}

	public static PropertyManager mgr() {
		return mgr;
	}

	public void setInVideoView(boolean inVideoView) {
		this.inVideoView = inVideoView;
	}

	public boolean isInVideoView() {
		return inVideoView;
	}

	/**
	 * Static and shared by every instance; assigned in init before mgr is created.
	 */
	private static SharedPreferences preferences;

	private static String KEY_LAST_SCAN = "last_scan";
	private static String KEY_ORIENTATION = "orientation";
	private static String KEY_LOOP = "loop";
	private static String KEY_SUBTITLE = "subtitle";
	private static String KEY_SUBTITLE_SIZE = "subtitle_size";
	private static String KEY_SUBTITLE_COLOR = "subtitle_color";
	private static String KEY_SUBTITLE_POSITION_L = "subtitle_position_l";
	private static String KEY_SUBTITLE_POSITION_P = "subtitle_position_p";
	private static String KEY_CUSTOM_SUFFIX = "custom_suffix";
	private static String KEY_BRIGHTNESS = "brightness";
	private static String KEY_RATED = "rated";
	private static String KEY_RUN_COUNT = "run_count";
	private static String KEY_PLAY_MUSIC = "play_music";
	private static String KEY_PLAY_MUSIC_BACKGROUND = "play_music_bg";
	private static String KEY_PLAY_VIDEO_BACKGROUND = "play_video_bg";
	private static String KEY_CPU_VERSION = "cpu_version";
	private static String KEY_CPU_NEON = "cpu_neon";
	/**
	 * Despite the key text, the stored value is true for supported devices, and isSupport defaults
	 * to true when unset.
	 */
	private static String KEY_SUPPORT = "not_support";
	private static String KEY_POP_X = "pop_x";
	private static String KEY_POP_Y = "pop_y";
	private static String KEY_POP_SIZE = "pop_size";

	// 是否升级为专业版
	private static String KEY_BILLING_UPGRADE = "billing_upgrade";

	public void savePop(int x, int y, int size) {
		Editor edit = preferences.edit();
		edit.putInt(KEY_POP_X, x);
		edit.putInt(KEY_POP_Y, y);
		edit.putInt(KEY_POP_SIZE, size);
		edit.commit();
	}

	/**
	 * Returns {x, y, size}; before any savePop, x and y are 0 and size is the caller's default.
	 */
	public int[] getPop(int defaultSize) {
		return new int[] { preferences.getInt(KEY_POP_X, 0),
				preferences.getInt(KEY_POP_Y, 0),
				preferences.getInt(KEY_POP_SIZE, defaultSize) };
	}

	public void setOrientation(int orientation) {
		Editor edit = preferences.edit();
		// Stored as a string and parsed back in getOrientation.
		edit.putString(KEY_ORIENTATION, String.valueOf(orientation));
		edit.commit();
	}

	public int getOrientation() {
		String s = preferences.getString(KEY_ORIENTATION, null);

		// Sensor landscape is used when nothing is stored; unparsable text prints the error and
		// keeps this default.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		if (s != null) {
			try {
				orientation = Integer.parseInt(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 旧系统没有sensorLandscape/sensorPortrait
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			// Below API 9 the sensor variants map to fixed landscape or portrait, and every other
			// value becomes SCREEN_ORIENTATION_SENSOR; e.g. a stored fixed portrait on API 8
			// returns sensor.
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
		}

		return orientation;
	}

	public void setLastScanTime(long time) {
		Editor edit = preferences.edit();
		edit.putLong(KEY_LAST_SCAN, time);
		edit.commit();
	}

	public long getLastScanTime() {
		return preferences.getLong(KEY_LAST_SCAN, 0);
	}

	public int getSubtitleFontSize() {
		return preferences.getInt(KEY_SUBTITLE_SIZE, 25);
	}

	public int getSubtitleColor() {
		return preferences.getInt(KEY_SUBTITLE_COLOR, Color.WHITE);
	}

	public int getSubtitlePosition_P() {
		return preferences.getInt(KEY_SUBTITLE_POSITION_P, 100);
	}

	public int getSubtitlePosition_L() {
		return preferences.getInt(KEY_SUBTITLE_POSITION_L, 20);
	}

	public boolean showSubtitle() {
		return preferences.getBoolean(KEY_SUBTITLE, true);
	}

	public boolean isLoop() {
		return preferences.getBoolean(KEY_LOOP, true);
	}

	public float getBrightness() {
		float f = preferences.getFloat(KEY_BRIGHTNESS, 0.8f);
		// Clamped on read only, since setBrightness stores any value; e.g. a stored 0.05 returns
		// 0.1, and unset returns 0.8.
		if (f < 0.1f) {
			return 0.1f;
		} else {
			return f;
		}
	}

	public void setBrightness(float f) {
		Editor edit = preferences.edit();
		edit.putFloat(KEY_BRIGHTNESS, f);
		edit.commit();
	}

	public boolean isPlayMusic() {
		return preferences.getBoolean(KEY_PLAY_MUSIC, false);
	}

	public boolean isPlayMusicBackground() {
		return preferences.getBoolean(KEY_PLAY_MUSIC_BACKGROUND, true);
	}

	public boolean isPlayVideoBackground() {
		return preferences.getBoolean(KEY_PLAY_VIDEO_BACKGROUND, false);
	}

	public boolean getCpuNeon() {
		return preferences.getBoolean(KEY_CPU_NEON, false);
	}

	public int getCpuVersion() {
		return preferences.getInt(KEY_CPU_VERSION, 0);
	}

	public boolean isSupport() {
		return preferences.getBoolean(KEY_SUPPORT, true);
	}

	public void setSupport(boolean b) {
		Editor edit = preferences.edit();
		edit.putBoolean(KEY_SUPPORT, b);
		edit.commit();
	}

	/**
	 * Three states: null when never set (empty string), otherwise true only for the text "true".
	 */
	public Boolean isUpgraded() {
		String upgrade = preferences.getString(KEY_BILLING_UPGRADE, "");
		if (upgrade.equals("")) {
			return null;
		} else {
			return upgrade.equals("true");
		}
	}

	/**
	 * Ads show only when the upgrade state was explicitly recorded as false; never-set and
	 * upgraded both return false.
	 */
	public boolean isShowAd() {
		Boolean upgraded = isUpgraded();
		if (upgraded == null || upgraded) {
			return false;
		}
		return true;
	}

	public void setUpgraded(boolean upgraded) {
		Editor edit = preferences.edit();
		edit.putString(KEY_BILLING_UPGRADE, upgraded ? "true" : "false");
		edit.commit();
	}

	/**
	 * Splits the stored text on commas, trims each part and drops blanks; e.g. " mkv, ,rmvb" gives
	 * {mkv, rmvb}, an unset key gives an empty set, and repeats collapse in the HashSet.
	 */
	public Set getCustomSuffix() {
		Set result = new HashSet();
		String string = preferences.getString(KEY_CUSTOM_SUFFIX, "");
		String[] split = string.split(",");
		for (String s : split) {
			if (s != null && s.trim().length() > 0) {
				result.add(s.trim());
			}
		}
		return result;
	}

	public void setRated(boolean b) {
		Editor edit = preferences.edit();
		edit.putBoolean(KEY_RATED, b);
		edit.commit();
	}

	public boolean getRated() {
		return preferences.getBoolean(KEY_RATED, false);
	}

	/**
	 * 运行次数
	 */
	public int getRunCount() {
		return preferences.getInt(KEY_RUN_COUNT, 0);
	}

	public void updateRunCount() {
		Editor edit = preferences.edit();
		// Reads and rewrites the count in two steps, so each call adds one to the value stored at
		// that moment.
		edit.putInt(KEY_RUN_COUNT, getRunCount() + 1);
		edit.commit();
	}

}
