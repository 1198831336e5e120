/*
 * Shows two wheels filled from the caller's two string lists, preselecting the items given through
 * setAddress. On confirm it passes the chosen strings to the listener, and any button closes the
 * dialog. Each list must hold at least one item and stay unchanged while the dialog is open,
 * because the wheels show an array copied in onCreate while onClick reads the lists themselves.
 */
package com.dorrolix.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 左右两个滚轮，各从一组字符串中选一项，确定后交给监听器
 */
public class ChangeStringDialog extends Dialog implements View.OnClickListener {

	private final ArrayList<String> arrLeft;
	private final ArrayList<String> arrRight;
	private String strLeft;
	private String strRight;

	private NumberPicker npLeft;
	private NumberPicker npRight;
	private View btnSure;

	private OnStringCListener onStringCListener;

	public ChangeStringDialog(Context context, ArrayList<String> left, ArrayList<String> right) {
		super(context, R.style.ShareDialog);
		// The lists are kept by reference, not copied.
		arrLeft = left;
		arrRight = right;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_string);
		npLeft = (NumberPicker) findViewById(R.id.np_changestring_left);
		npRight = (NumberPicker) findViewById(R.id.np_changestring_right);
		btnSure = findViewById(R.id.btn_changestring_sure);
		btnSure.setOnClickListener(this);
		findViewById(R.id.btn_changestring_cancel).setOnClickListener(this);
		fill(npLeft, arrLeft, strLeft);
		fill(npRight, arrRight, strRight);
	}

	/**
	 * The wheel value is an index into items, so onClick can read the chosen string back with get.
	 */
	private static void fill(NumberPicker picker, ArrayList<String> items, String selected) {
		picker.setMinValue(0);
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(items.toArray(new String[items.size()]));
		// indexOf returns -1 when the selected string is absent or null and not in the list, which
		// falls back to the first item.
		picker.setValue(Math.max(0, items.indexOf(selected)));
	}

	/** 初始选中的两项 */
	public void setAddress(String left, String right) {
		strLeft = left;
		strRight = right;
	}

	public void setStringkListener(OnStringCListener onStringCListener) {
		this.onStringCListener = onStringCListener;
	}

	public interface OnStringCListener {
		public void onClick(String left, String right);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure && onStringCListener != null) {
			onStringCListener.onClick(arrLeft.get(npLeft.getValue()), arrRight.get(npRight.getValue()));
		}
		dismiss();
	}
}
