/*
 * Finishes immediately on creation, so launching it shows nothing of its own.
 */
package com.lantelor.activity;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finish();
	}

}
