/*
 * Loads the native libraries at startup and records in PropertyManager whether the device is
 * supported. It picks an ffmpeg build from the cached CPU version and NEON flag, then a player
 * library matched to the exact Android API level. PropertyManager.init must run first, since mgr()
 * is null until then. showNotSupportDialog tells the user the device is unsupported and reports
 * that through LogUtil.
 */
package com.lantelor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.b.a.Strings;

import java.io.File;

public class LibUtil {
	public static final int LIB_VERSION = 1;

	/**
	 * Written by loadLib: true when the path-based ffmpeg file is missing, false when it was found
	 * and loaded; while true, the player library is not loaded.
	 */
	public static boolean needDownloadLib = false;

	public static void init(Context context) {
		loadLib(context);
	}

	public static void loadLib(Context context) {
		// 根据cpu能力加载ffmpeg
		int cpuVersion = PropertyManager.mgr().getCpuVersion();
		// Both values are cached by PropertyManager.init; getCpuVersion defaults to 0 when nothing
		// is stored, which the branch below treats as unsupported.
		boolean neon = PropertyManager.mgr().getCpuNeon();

		// libName stays null unless SDK_INT equals one of the listed levels (8, 9, 10, 14 through
		// 18); any other level, e.g. 19 or 11, marks the device unsupported below.
		String libName = null;
		// 完美支持
		if (cpuVersion == 7 && neon) {
			// Only version 7 with NEON uses the packaged ffmpeg; e.g. version 7 without NEON goes
			// to the file-based branch.
			System.loadLibrary("ffmpeg");
		} else if (cpuVersion == 0) {
			// 不支持arm
			PropertyManager.mgr().setSupport(false);
			// Returns before the player library is chosen, so the support flag stays false and
			// needDownloadLib keeps whatever value it had.
			return;
		} else {
			// Other versions need an ffmpeg file at a path FileUtil derives from cpuVersion,
			// loaded by absolute path with System.load rather than by library name.
			File ffmpeg = FileUtil.getFFMPEGFile(context, cpuVersion);
			if (!ffmpeg.exists()) {
				needDownloadLib = true;
			} else {
				needDownloadLib = false;
				System.load(ffmpeg.getAbsolutePath());
			}
		}

		// 加载动态库
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			libName = "superplayer8";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
			libName = "superplayer9";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
			libName = "superplayer10";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			libName = "superplayer14";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			libName = "superplayer15";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			libName = "superplayer16";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			libName = "superplayer17";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			libName = "superplayer18";
		}

		// The support flag is written on every path reaching here, including when needDownloadLib
		// is true, so a true flag does not mean the libraries are loaded.
		if (libName == null) {
			PropertyManager.mgr().setSupport(false);
			return;
		} else {
			PropertyManager.mgr().setSupport(true);
		}

		if (!needDownloadLib) {
			try {
				System.loadLibrary(libName);
			} catch (Throwable e) {
				e.printStackTrace();

				// On failure, logs whether the library file exists at FileUtil's path, then
				// rethrows as RuntimeException, so the failure propagates out of init.
				String libPath = FileUtil.getLibPath(context, libName);
				Log.e("superplayer",
						libPath + " exists? " + new File(libPath).exists());
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Confirming or cancelling (e.g. the back key) both dismiss the dialog and finish the
	 * activity; the report is sent right after show() without waiting for the user.
	 */
	public static void showNotSupportDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(Strings.not_support)
				.setPositiveButton(Strings.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.finish();
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(
									DialogInterface dialog) {
								dialog.dismiss();
								activity.finish();
							}
						}).show();
		LogUtil.sendException(new RuntimeException("not support"), activity);
	}
}
