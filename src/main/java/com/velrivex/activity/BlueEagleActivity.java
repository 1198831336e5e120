/*
 * Shows the activity_blue_eagle layout and opens JoinBlueEagleActivity each time the
 * blue_Imageview view is tapped; it keeps no state.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class BlueEagleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_eagle);
		
		findViewById(R.id.blue_Imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BlueEagleActivity.this,JoinBlueEagleActivity.class));
			}
		});

	}

}
