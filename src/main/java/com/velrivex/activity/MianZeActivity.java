/*
 * Shows the activity_mian_ze layout and does nothing more.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.os.Bundle;

public class MianZeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mian_ze);
	}

}
