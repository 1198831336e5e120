/*
 * Shows the home early-education introduction layout and closes when its back text is tapped.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 上门早教：介绍上门早教服务，返回键关闭
 */
public class InHomeTeachActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_home_teach);
		findViewById(R.id.inhometeach_back_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
