package com.lantelor.model;

/**
 * The result of a background job, such as VideoManager.snapshot.
 */
public interface Callback {
	public void onSuccess(Object obj);

	public void onError(Object obj);
}
