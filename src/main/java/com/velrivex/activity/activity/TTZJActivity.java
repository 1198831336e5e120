/*
 * Screen built from activity_ttzj, where the back image closes the activity and the tv_mianze text
 * opens MianZeActivity. The update override from BaseActivity has no work to do here and is left
 * empty.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velrivex.activity.MianZeActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;

public class TTZJActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttzj);
		
		findViewById(R.id.tt_back_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.tv_mianze).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(TTZJActivity.this, MianZeActivity.class));
			}
		});
	}

	/**
	 * No network reply is handled on this screen.
	 */
	@Override
	public void update(String json, String url) {
		
	}     
}
