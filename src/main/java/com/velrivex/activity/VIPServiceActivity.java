/*
 * Shows the VIP service screen. Tapping the recharge row inflates vip_chong_dialog and shows it in
 * a new MyDialog each time. MyDialog applies the given theme and centers its window.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class VIPServiceActivity extends Activity {
	private LinearLayout lin_vip_chongzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipservice);
		lin_vip_chongzhi = (LinearLayout) findViewById(R.id.lin_vip_chongzhi);
		lin_vip_chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出充值项;
				LayoutInflater inflater = getLayoutInflater();
				
				View layout = inflater.inflate(R.layout.vip_chong_dialog, null);
				
				// A new dialog and layout are created on every tap; a previous dialog is not
				// reused.
				MyDialog mdialog = new MyDialog(VIPServiceActivity.this, layout, R.style.dialog);
				mdialog.show();
			}
		});
	}
	
	public class MyDialog extends Dialog{
		public MyDialog(Context context, View view, int theme) {
			// The three-argument form passes DEFAULT_WIDTH 160 and DEFAULT_HEIGHT 120 on to the
			// full constructor.
			this(context, DEFAULT_WIDTH, DEFAULT_HEIGHT, view, theme);
		}
		private static final int DEFAULT_WIDTH=160;
		private static final int DEFAULT_HEIGHT = 120;
		public MyDialog(Context context, int width, int height, View layout, int theme) {
			super(context, theme);
			setContentView(layout);
			Window window = getWindow();
			// Only gravity is changed on the window's current attributes, which are then written
			// back.
			WindowManager.LayoutParams  params = window.getAttributes();
			params.gravity=Gravity.CENTER;
			window.setAttributes(params);
		}
	}
}
