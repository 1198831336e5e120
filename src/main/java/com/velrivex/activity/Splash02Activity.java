/*
 * Shows splash.jpg from the root of external storage, then after 3 seconds opens HomeActivity and
 * finishes itself.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.velrivex.activity.activity.HomeActivity;

import java.io.File;

/**
 * 广告启动页：显示SplashActivity保存的广告图片，3秒后进入首页
 */
public class Splash02Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash02);
		ImageView image = (ImageView) findViewById(R.id.splash02_image);
		// decodeFile returns null when the file is missing or unreadable, which leaves the image
		// view empty.
		image.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
				+ File.separator + "splash.jpg"));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Splash02Activity.this, HomeActivity.class));
				// Finishing here means Back from the home page does not return to this screen.
				finish();
			}
		}, 3000);
	}
}
