/*
 * Sends Android log messages under one shared tag and posts diagnostic reports over HTTP.
 * sendException builds a form from the stack trace, CPU info from CpuUtils, the last 100 logcat
 * lines, the API level, device model, release, app version name and package. It posts the form
 * from a new background thread. sendStat posts a smaller form without the exception, CPU or log
 * fields. Both threads print a failed request and then shut down their client's connection
 * manager. getModVersion and getSystemProperty read one system property by running getprop.
 */
package com.lantelor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LogUtil {

	/**
	 * Tag shared by d, e and i.
	 */
	private static String LOG_TAG = "SuperPlayer";

	public static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}

	public static void e(String msg) {
		Log.e(LOG_TAG, msg);
	}

	public static void i(String msg) {
		Log.i(LOG_TAG, msg);
	}

	/**
	 * Falls back to "Unknown" when getSystemProperty returns null, either on failure or for an
	 * empty stream, or an empty string.
	 */
	private static String getModVersion() {
		String mod = getSystemProperty("ro.modversion");
		if (mod == null || mod.length() == 0) {
			mod = "Unknown";
		}
		return mod;
	}

	/**
	 * Returns only the first output line of getprop, or null if any exception is thrown while
	 * running or reading it.
	 */
	private static String getSystemProperty(String name) {

		BufferedReader bufferedReader = null;
		try {
			String line;
			Process process = Runtime.getRuntime()
					.exec("getprop " + name);
			bufferedReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			line = bufferedReader.readLine();
			bufferedReader.close();
			return line;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * logcat -t 100 limits output to the most recent 100 lines, joined with newlines; on
	 * IOException the text gathered so far is returned, possibly empty.
	 */
	static String readLog() {
		StringBuilder builder = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec("logcat -t 100");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			bufferedReader.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	public static void sendException(final Throwable throwable,
			final Context context) {
		// The report is built and posted on a new thread so the caller never blocks on logcat or
		// the network; nothing is returned or awaited.
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> p = new LinkedList<NameValuePair>();

				// A null throwable leaves the field empty; otherwise the full stack trace is
				// rendered to text through a PrintWriter.
				String exception = "";
				if (throwable != null) {
					final Writer result = new StringWriter();
					final PrintWriter printWriter = new PrintWriter(result);
					throwable.printStackTrace(printWriter);
					exception = result.toString();
				}

				String versionName = "";
				// Any lookup failure is swallowed, leaving versionName as the empty string.
				try {
					if (context != null) {
						PackageInfo pinfo = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						versionName = pinfo.versionName;
					}
				} catch (Exception e) {
				}

				p.add(new BasicNameValuePair("app", "superplayer"));
				p.add(new BasicNameValuePair("exception", exception));
				p.add(new BasicNameValuePair("cpu", CpuUtils.getCpuInfo()));
				p.add(new BasicNameValuePair("log", readLog()));
				// "version" carries the API level; the app's own version name goes in
				// "appVersion".
				p.add(new BasicNameValuePair("version", String
						.valueOf(Build.VERSION.SDK_INT)));
				p.add(new BasicNameValuePair("model", Build.MODEL));
				p.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
				p.add(new BasicNameValuePair("appVersion", versionName));
				if (context != null) {
					p.add(new BasicNameValuePair("package", context
							.getPackageName()));
				} else {
					p.add(new BasicNameValuePair("package", ""));
				}

				HttpPost request = new HttpPost(
						"https://reports.example/send_error");
				HttpClient httpClient = new DefaultHttpClient();

				try {
					// The pairs are form-encoded as UTF-8; an encoding or request exception is
					// printed, and the shutdown below still runs because it sits after the catch.
					request.setEntity(new UrlEncodedFormEntity(p, "utf-8"));
					httpClient.execute(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
			}

		}.start();

	}

	/**
	 * Requires a non-null context: its package name is read for the "package" field outside the
	 * try block.
	 */
	public static void sendStat(final Context context) {
		new Thread() {

			@Override
			public void run() {
				String versionName = "";
				try {
					PackageInfo pinfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					versionName = pinfo.versionName;
				} catch (Exception e) {
				}

				List<NameValuePair> p = new LinkedList<NameValuePair>();
				p.add(new BasicNameValuePair("app", "superplayer"));
				p.add(new BasicNameValuePair("version", String
						.valueOf(Build.VERSION.SDK_INT)));
				p.add(new BasicNameValuePair("model", Build.MODEL));
				p.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
				p.add(new BasicNameValuePair("appVersion", versionName));
				p.add(new BasicNameValuePair("package", context
						.getPackageName()));

				HttpPost request = new HttpPost(
						"http://reports.example/send_stat");
				HttpClient httpClient = new DefaultHttpClient();
				try {
					request.setEntity(new UrlEncodedFormEntity(p, "utf-8"));
					httpClient.execute(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
			}
		}.start();
	}
}
