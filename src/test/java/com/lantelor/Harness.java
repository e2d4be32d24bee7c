package com.lantelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.amazon.device.ads.AdLayout;
import com.lantelor.activity.MainActivity;
import com.lantelor.billing.IabHelper;
import com.lantelor.util.LibUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import superplayer.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Starts the app as the device does (the Application from the manifest, on the device stand-in)
 * and runs its looper and threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	@After
	public void resetStandIns() {
		IabHelper.setPaid(false);
		IabHelper.setServiceAvailable(true);
		AdLayout.setFailLoads(false);
		LibUtil.needDownloadLib = false;
		StubServer.clear();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a setting, then starts the app again as the device would. */
	protected static void restartWith(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
		app().onCreate();
	}

	protected static MainActivity startMain() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		run(100);
		return main;
	}

	/** A file of length bytes on the external storage. */
	protected static File media(String path, int length) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		byte[] data = new byte[length];
		Arrays.fill(data, (byte) 1);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** Runs the main looper for ms of the device's clock, letting the app's threads work. */
	protected static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
	}

	/** Runs the looper until the condition holds, 20 s of real time at most. */
	protected static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	/** The action bar menu that ActionBarSherlock built. */
	protected static com.actionbarsherlock.view.Menu menu(SherlockActivity activity) {
		return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(activity, "getSherlock"), "mMenu");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
