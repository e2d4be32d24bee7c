/*
 * Stand-in for Amazon's mobile ads SDK, which no registry serves: keeps the app key.
 */
package com.amazon.device.ads;

public class AdRegistration {
	private static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
