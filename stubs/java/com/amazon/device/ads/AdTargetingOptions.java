/*
 * Stand-in for Amazon's mobile ads SDK: the options sent with a load.
 */
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public class AdTargetingOptions {
	private final Map<String, String> advanced = new HashMap<String, String>();

	public AdTargetingOptions setAdvancedOption(String key, String value) {
		advanced.put(key, value);
		return this;
	}
}
