/*
 * Stand-in for Amazon's mobile ads SDK: why a load failed.
 */
package com.amazon.device.ads;

public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}
}
