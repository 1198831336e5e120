/*
 * Shows the bundled growth_tracking.jpg asset in a LargeImageView, giving it the screen width and
 * height in pixels along with the opened stream. If the asset cannot be opened, the exception is
 * printed and the view gets no stream.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.velrivex.activity.view.LargeImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 宝宝成长追踪
 */
public class CZGZActivity extends Activity {
	private LargeImageView mLargeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czgz);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mLargeImageView = (LargeImageView) this.findViewById(R.id.id_largetImageview);
		try {
			InputStream is = getAssets().open("growth_tracking.jpg");
			// The opened stream is handed to the view and not closed here.
			mLargeImageView.setInputStream(is, dm.widthPixels, dm.heightPixels);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mLargeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

}
