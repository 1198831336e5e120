package com.velrivex.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrivex.activity.R;

/**
 * 标题、内容和“确定/取消”两个按钮的提示框；点击任一按钮先回调再关闭
 */
public class AlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private TextView btn_neg;
	private TextView btn_pos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.alert_dialog_title);
		txt_msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
		btn_neg = (TextView) view.findViewById(R.id.alert_dialog_neg);
		btn_pos = (TextView) view.findViewById(R.id.alert_dialog_pos);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
