package com.velrivex.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.R;

/**
 * 从底部弹出的选项菜单，最下方是“取消”
 */
public class ActionSheetDialog {

	private final Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.action_sheet_content);
		view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** 添加一项，which为该项的序号（从0开始） */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		final int which = lLayout_content.getChildCount();
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor(color.getName()));
		textView.setBackgroundColor(Color.WHITE);
		int height = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		params.topMargin = which == 0 ? 0 : 1;
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(which);
				}
				dialog.dismiss();
			}
		});
		lLayout_content.addView(textView, params);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
