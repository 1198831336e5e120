/*
 * A dialog that shows a spinning progress bar with a message line set once in the constructor.
 * onDestroy hides the bar.
 */
package com.velrivex.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrivex.activity.R;

/**
 * 加载中对话框：转圈进度加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	private ProgressBar mProgressBar;

	public CustomProgressDialog(Context context, String msg) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_custom_progress);
		// Touches outside the dialog do not close it. Cancelling with the back key is left to the
		// Dialog default.
		setCanceledOnTouchOutside(false);
		mProgressBar = (ProgressBar) findViewById(R.id.custom_progress_bar);
		((TextView) findViewById(R.id.custom_progress_msg)).setText(msg);
	}

	/** 停止转圈动画 */
	public void onDestroy() {
		mProgressBar.setVisibility(View.GONE);
	}
}
