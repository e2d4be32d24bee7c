/*
 * Stand-in for Amazon's mobile ads SDK: what was loaded, here the size of the banner.
 */
package com.amazon.device.ads;

public class AdProperties {
	private final AdSize size;

	public AdProperties(AdSize size) {
		this.size = size;
	}
}
