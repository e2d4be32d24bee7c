/*
 * Formats a count of seconds as mm:ss and the current clock time as HH:mm.
 */
package com.lantelor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {

	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	public static String formatTime(long time) {
		String result = "";
		if (time < 0) {
			result = result + "-";
			time = -time;
		}
		// Minutes are never folded into hours; e.g. 3725 gives "62:05" and -125 gives "-02:05".
		long minute = time / 60;
		long second = time % 60;
		String ss = String.valueOf(second);
		String mm = String.valueOf(minute);
		if (second < 10) {
			ss = "0" + second;
		}
		if (minute < 10) {
			mm = "0" + minute;
		}
		result = result + mm + ":" + ss;
		return result;
	}

	public static String showTime() {
		return sdf.format(Calendar.getInstance().getTime());
	}
}
