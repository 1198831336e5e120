/*
 * Shows the mom activity introduction layout and closes when its back text is tapped.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 妈妈活动：活动介绍页，返回键关闭
 */
public class MomActivityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mom_activity);
		findViewById(R.id.momactivity_back_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
