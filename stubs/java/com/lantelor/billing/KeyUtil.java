/*
 * Stand-in for the in-app billing helper's key holder. It holds no key: the billing stand-in needs
 * none, and no purchase check may be passed with one.
 */
package com.lantelor.billing;

import android.content.Context;

public class KeyUtil {
	private static final String ITEM = "remove_ad";

	/** The product that removes the ads. */
	public static String getItem() {
		return ITEM;
	}

	/** No licence key is held here. */
	public static String getKey(Context context) {
		return null;
	}
}
