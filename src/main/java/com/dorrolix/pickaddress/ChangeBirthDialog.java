/*
 * Lets the user pick a date on three wheels, starting from today unless setDate supplied another
 * date before the dialog was first shown. Changing the year or month recomputes the day range
 * through updateDays, so leap years and short months are respected. Confirm sends the three values
 * as plain decimal strings.
 */
package com.dorrolix.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮选择日期，确定后把年月日（不补零的数字）交给监听器
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

	private NumberPicker npYear;
	private NumberPicker npMonth;
	private NumberPicker npDay;
	private View btnSure;

	private int year;
	private int month;
	private int day;

	private OnBirthListener onBirthListener;

	public ChangeBirthDialog(Context context) {
		super(context, R.style.ShareDialog);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar months are 0-based, while the fields and the month wheel use 1 to 12.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_birth);
		npYear = (NumberPicker) findViewById(R.id.np_changebirth_year);
		npMonth = (NumberPicker) findViewById(R.id.np_changebirth_month);
		npDay = (NumberPicker) findViewById(R.id.np_changebirth_day);
		btnSure = findViewById(R.id.btn_changebirth_sure);
		btnSure.setOnClickListener(this);
		findViewById(R.id.btn_changebirth_cancel).setOnClickListener(this);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// The year range is the last 100 years up to this year, with wrapping off so the wheel
		// stops at both ends.
		npYear.setMinValue(thisYear - 100);
		npYear.setMaxValue(thisYear);
		npYear.setWrapSelectorWheel(false);
		npYear.setValue(year);
		npMonth.setMinValue(1);
		npMonth.setMaxValue(12);
		npMonth.setValue(month);
		npDay.setMinValue(1);
		// The day range must be set from the chosen year and month before the saved day is
		// applied.
		updateDays();
		npDay.setValue(day);
		npYear.setOnValueChangedListener(this);
		npMonth.setOnValueChangedListener(this);
	}

	/** 按所选年月设置当月天数 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() resets every field, and the date is set to day 1, so no leftover day or time can
		// roll the month over. For example, year 2020 and month 2 give a maximum of 29, and 2021
		// gives 28.
		c.clear();
		c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Both the year and the month wheel use this listener; NumberPicker lowers a current day
		// that lies above the new maximum.
		updateDays();
	}

	/** 初始选中的日期，month为1-12 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	public interface OnBirthListener {
		public void onClick(String year, String month, String day);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure && onBirthListener != null) {
			onBirthListener.onClick(String.valueOf(npYear.getValue()), String.valueOf(npMonth.getValue()),
					String.valueOf(npDay.getValue()));
		}
		dismiss();
	}
}
