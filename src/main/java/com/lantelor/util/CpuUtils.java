package com.lantelor.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU's abilities from /proc/cpuinfo.
 */
public class CpuUtils {

	/**
	 * The text of /proc/cpuinfo, or "" when it cannot be read.
	 */
	public static String getCpuInfo() {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			for (String line; (line = reader.readLine()) != null;) {
				builder.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * The ARM architecture version of the "CPU architecture" line, e.g. 7 for ARMv7; 0 when the
	 * CPU is not ARM.
	 */
	public static int getArch() {
		String value = getField("CPU architecture");
		int end = 0;
		while (end < value.length() && Character.isDigit(value.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
	}

	/**
	 * True when the "Features" line lists NEON ("neon", or "asimd" on 64-bit ARM).
	 */
	public static boolean hasNeon() {
		String[] features = getField("Features").split("\\s+");
		for (String feature : features) {
			if (feature.equals("neon") || feature.equals("asimd")) {
				return true;
			}
		}
		return false;
	}

	private static String getField(String name) {
		for (String line : getCpuInfo().split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return "";
	}
}
