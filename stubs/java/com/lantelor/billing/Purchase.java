/*
 * Stand-in for the in-app billing helper: one bought item.
 */
package com.lantelor.billing;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
