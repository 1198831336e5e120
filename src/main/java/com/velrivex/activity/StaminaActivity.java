/*
 * Collects a child's birth date, gender, current height, current weight and a starting weight on
 * one form, then hands them on as text to the result screen. Clicks on the form's views all go
 * through one shared listener that opens the date picker, shows a help dialog or validates and
 * submits. The date picker callback and the gender radio group write into the same string fields
 * that the submit branch later reads and checks. Two help dialogs reuse a single Dialog field so
 * that their button can dismiss whichever one was shown last.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolix.pickaddress.ChangeBirthDialog;
import com.dorrolix.pickaddress.ChangeBirthDialog.OnBirthListener;

import java.util.Calendar;

public class StaminaActivity extends Activity {
	private TextView mTextBothTime;
	private Button mHowHeight;
	private Button mHowWeight;
	private Button mStartCp;
	private ImageView back_image_tg;
	private Dialog dialog;

	/**
	 * Text inputs read only when the submit button is pressed; their trimmed contents become
	 * height, weight and startWeight.
	 */
	EditText et_cp_height, et_cp_weight, et_cp_startWeight;
	private RadioGroup rg_tz_gender;
	private RadioButton man, woman;

	// 保存各参数
	String birth, weight, height, startWeight, gender;

	Calendar mCalendar;
	/**
	 * Today's date at start, later the last picked birth date; mounth is 1-based because initDate
	 * adds 1 to Calendar.MONTH, so the picker is seeded with a human month number.
	 */
	int year, mounth, day;
	DatePickerDialog dpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stamina);
		initDate();
		initView();
		initListener();
	}

	/**
	 * Must run before initView and initListener so the picker has a seed date and gender already
	 * holds "1" if the user never touches the radio group.
	 */
	public void initDate() {
		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		mounth = mCalendar.get(Calendar.MONTH) + 1;
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// 默认性别男
		gender = String.valueOf(1);
	}

	public void initView() {
		mTextBothTime = (TextView) findViewById(R.id.text_both_time2);
		mHowHeight = (Button) findViewById(R.id.how_height);
		mHowWeight = (Button) findViewById(R.id.how_weight);
		mStartCp = (Button) findViewById(R.id.btn_start_cp2);
		back_image_tg = (ImageView) findViewById(R.id.back_image_tg);
		et_cp_weight = (EditText) findViewById(R.id.et_cp_weight);
		et_cp_height = (EditText) findViewById(R.id.et_cp_height);
		et_cp_startWeight = (EditText) findViewById(R.id.et_cp_startweight);
		rg_tz_gender = (RadioGroup) findViewById(R.id.rg_tz_gender);
		man = (RadioButton) findViewById(R.id.rb_tz_man);
		woman = (RadioButton) findViewById(R.id.rb_tz_woman);

	}

	/**
	 * Every clickable view shares myListener, which tells them apart by view id; the radio group
	 * gets its own checked-change listener.
	 */
	public void initListener() {
		mStartCp.setOnClickListener(myListener);
		mHowHeight.setOnClickListener(myListener);
		mHowWeight.setOnClickListener(myListener);
		back_image_tg.setOnClickListener(myListener);
		mTextBothTime.setOnClickListener(myListener);
		rg_tz_gender.setOnCheckedChangeListener(genderChecked);
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed here fall through and do nothing.
	 */
	OnClickListener myListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.text_both_time2:
				showDatePickerDialog();
				break;
			case R.id.how_height:
				showHowHeightDialog();
				break;
			case R.id.how_weight:
				showHowWeightDialog();
				break;
			case R.id.btn_start_cp2:
				// Values are re-read on every press, so edits made after a failed attempt are
				// picked up; birth is only non-null once a date has been picked.
				height = et_cp_height.getText().toString().trim();
				weight = et_cp_weight.getText().toString().trim();
				startWeight = et_cp_startWeight.getText().toString().trim();
				if (TextUtils.isEmpty(birth) || TextUtils.isEmpty(weight) || TextUtils.isEmpty(height)
						|| TextUtils.isEmpty(gender) || TextUtils.isEmpty(startWeight))
					Toast.makeText(StaminaActivity.this, "参数不能为空", Toast.LENGTH_SHORT).show();
				else {
					// All five values travel as strings, and this screen finishes so Back from the
					// result screen does not return to the form.
					intent = new Intent(StaminaActivity.this, StartCePing2Activity.class);
					intent.putExtra("birth", birth);
					intent.putExtra("weight", weight);
					intent.putExtra("height", height);
					intent.putExtra("gender", gender);
					intent.putExtra("startWeight", startWeight);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.back_image_tg:
				finish();
				break;

			}
		}
	};

	/**
	 * Stores "1" for the man button and "0" for the woman button, and highlights the chosen one in
	 * white while the other goes back to the pink tint.
	 */
	RadioGroup.OnCheckedChangeListener genderChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int ch) {
			switch (ch) {
			case R.id.rb_tz_man:
				gender = String.valueOf(1);
				man.setTextColor(Color.WHITE);
				woman.setTextColor(Color.argb(255, 255, 122, 162));
				break;
			case R.id.rb_tz_woman:
				gender = String.valueOf(0);
				woman.setTextColor(Color.WHITE);
				man.setTextColor(Color.argb(255, 255, 122, 162));
				break;
			}
		}
	};

	/**
	 * The picker opens on the stored date, and its callback overwrites both the stored date and
	 * birth, so reopening it starts from the last choice.
	 */
	public void showDatePickerDialog() {
		ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
		mChangeBirthDialog.setDate(year, mounth, day);
		mChangeBirthDialog.show();
		mChangeBirthDialog.setBirthdayListener(new OnBirthListener() {

			@Override
			public void onClick(String year, String month, String day) {
				// Pads single-digit values with a leading zero, e.g. month "3" becomes "03", so
				// birth is always formatted as year/MM/dd before it is sent on.
				if (Integer.valueOf(month) < 10) {
					month = "0" + month;
				}
				if (Integer.valueOf(day) < 10) {
					day = "0" + day;
				}
				StaminaActivity.this.year = Integer.parseInt(year);
				StaminaActivity.this.mounth = Integer.parseInt(month);
				StaminaActivity.this.day = Integer.parseInt(day);
				StaminaActivity.this.birth = year + "/" + month + "/" + day;
				mTextBothTime.setText(year + "年" + month + "月" + day + "日");
			}
		});
	}

	// 计算生日和当前实际差距几个月
	public String metricsBirth(int year, int mouth) {
		int thisYear = mCalendar.get(Calendar.YEAR);
		int thisMouth = mCalendar.get(Calendar.MONTH);
		String months = "";
		if (year < thisYear) {
			months = 12 * (thisYear - year) + "";
		}
		months = months + (thisMouth - mouth);
		return months;
	}

	// 生日是否真确
	public boolean isBirth(int year, int mouth, int day) {
		boolean flage = false;
		// 获取当前时间
		int thisYear = mCalendar.get(Calendar.YEAR);
		int thisMouth = mCalendar.get(Calendar.MONTH);
		int thisDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Nested checks return true only when year is earlier than the current year, or the same
		// year with mouth below the Calendar.MONTH value, or the same month with day strictly
		// before today; every other path leaves flage false.
		if (year <= thisYear) {// 年正确
			if (year == thisYear) {// 年是当前年
				if (mouth <= thisMouth) {// 月小于等于当前月
					if (mouth == thisMouth) {// 月是当前月
						if (day < thisDay)// 日小于当前日
							flage = true;
					} else
						flage = true;
				}
			} else
				flage = true;
		}
		return flage;
	}

	/**
	 * 如何测量身升
	 */
	private void showHowHeightDialog() {
		// Inflates a help layout whose btn_know button closes it; the dialog is given a width and
		// height of 0 and a custom style.
		LayoutInflater inflater = getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.dialog_activity_sgcp, null);
		Button btlNo = (Button) dialogview.findViewById(R.id.btn_know);
		MyDialog builder = new MyDialog(this, 0, 0, dialogview, R.style.dialog);
		// Kept in the shared field so the button's listener dismisses this dialog; showing the
		// other help dialog replaces the reference.
		dialog = builder;
		builder.show();

		btlNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against a cleared field or a dialog that is already closed before
				// dismissing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 如何测量体重
	 */
	private void showHowWeightDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.dialog_activity_tgcp, null);
		Button btlNo = (Button) dialogview.findViewById(R.id.btn_know);
		MyDialog builder = new MyDialog(this, 0, 0, dialogview, R.style.dialog);
		dialog = builder;
		builder.show();

		btlNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Dialog that takes a ready-made content view and centers its window on screen.
	 */
	public class MyDialog extends Dialog {
		private static final int default_width = 160;
		private static final int default_height = 120;

		/**
		 * Delegates with the 160 by 120 defaults.
		 */
		public MyDialog(Context context, View layout, int style) {
			this(context, default_width, default_height, layout, style);
		}

		/**
		 * The window attributes are read, given centered gravity and written back after the
		 * content view is set.
		 */
		public MyDialog(Context context, int width, int height, View layout, int style) {
			super(context, style);
			setContentView(layout);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.capacity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
