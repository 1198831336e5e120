/*
 * Collects a baby's birth date and gender before starting an assessment. Tapping the birth-date
 * text opens a ChangeBirthDialog preset to the last chosen date. Its callback stores year, mounth
 * and day, builds birth as a slash-separated string with two-digit month and day, and shows the
 * month age from metricsBirth. The start button proceeds only when birth is set; it passes birth
 * to StartCePingActivity and closes this screen. mCalendar is captured once in onCreate and serves
 * as "now" for every later calculation.
 */
package com.velrivex.activity.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.activity.R;
import com.velrivex.activity.StartCePingActivity;
import com.dorrolix.pickaddress.ChangeBirthDialog;

import java.util.Calendar;

public class CapacityActivity extends Activity {

	Calendar mCalendar;
	int day;
	int mounth;
	int year;
	DatePickerDialog dpDialog;
	boolean isDateBefore;
	boolean isDateAfter;
	private TextView tv_ceping_lv;
	private TextView mTextBothTime; // 生日
	private Button mStartCp; // 开始测评
	private ImageView mBackImage; // 返回按钮
	private RadioGroup rg_gender;
	private RadioButton man, woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capacity);

		mTextBothTime = (TextView) findViewById(R.id.text_both_time); // 生日
		tv_ceping_lv = (TextView) findViewById(R.id.tv_ceping_lv);
		mBackImage = (ImageView) findViewById(R.id.back_image);
		mStartCp = (Button) findViewById(R.id.btn_start_cp);
		rg_gender = (RadioGroup) findViewById(R.id.rg_tz_gender);
		man = (RadioButton) findViewById(R.id.rb_nan_baby);
		woman = (RadioButton) findViewById(R.id.rb_nv_baby);
		

		// 男女宝宝选择
		rg_gender.setOnCheckedChangeListener(genderChecked);

		// mounth is 1-based (Calendar.MONTH is 0-based), which matches what the date dialog takes
		// and returns.
		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		mounth = mCalendar.get(Calendar.MONTH) + 1;
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

		mStartCp.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// birth stays null until a date is picked, so a tap before that only shows the
				// toast.
				if (!TextUtils.isEmpty(birth)) {
					Intent mCp = new Intent(CapacityActivity.this,
							StartCePingActivity.class);
					mCp.putExtra("birth", birth);
					startActivity(mCp);
					finish();
				} else {
					Toast.makeText(CapacityActivity.this, "请添加宝宝生日或登录", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}));

		// 返回按钮监听事件
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 选择宝宝生日
		mTextBothTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(
						CapacityActivity.this);
				// The dialog first opens on today's date. After a pick, it opens on the previous
				// choice, because the callback overwrites year, mounth and day.
				mChangeBirthDialog.setDate(year, mounth, day);
				mChangeBirthDialog.show();
				mChangeBirthDialog
						.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
							@Override
							public void onClick(String year1, String month,
									String day) {
								// Pads values to two digits; month "3" and day "7" become "03" and
								// "07", so birth ends in "/03/07".
								if (Integer.valueOf(month) < 10) {
									month = "0" + month;
								}
								if (Integer.valueOf(day) < 10) {
									day = "0" + day;
								}
								year = Integer.parseInt(year1);
								mounth = Integer.parseInt(month);
								// The day parameter shadows the field, so the field is reached
								// through CapacityActivity.this.
								CapacityActivity.this.day = Integer
										.parseInt(day);
								birth = year1 + "/" + month + "/" + day;
								mTextBothTime.setText(year1 + "年" + month + "月"
										+ day + "日"); // 生日
								tv_ceping_lv.setText(metricsBirth(
										Integer.parseInt(year1),
										Integer.parseInt(month)) + "月龄测评");
							}
						});
			}
		});
	}

	/**
	 * 计算宝宝到当前月份的月龄
	 * 
	 * @param tzYear
	 * @param tzMouth
	 * @return 月龄
	 */
	public String metricsBirth(int tzYear, int tzMouth) {

		// Uses the mCalendar captured in onCreate, not the time of this call. Example: birth month
		// 10 in the previous year with current month 3 gives 12 + (3 - 10) = 5.
		int cYear = mCalendar.get(Calendar.YEAR);
		int cMounth = mCalendar.get(Calendar.MONTH) + 1;

		int allMounth = 0;
		if (tzYear < cYear) {

			allMounth = (cYear - tzYear) * 12;
		}
		// The month difference is added even when it is negative. Within the same year, a birth
		// month after the current month therefore gives a negative count.
		allMounth += cMounth - tzMouth;

		return String.valueOf(allMounth);
	}

	/**
	 * 判断给定日期是否早于当前日期
	 */
	public boolean isBirth(int tzYear, int tzMouth, int tzDay) {
		// Checks year, then month, then day, and returns true only when the given date is strictly
		// earlier. An equal date gives false. curMounth is the raw 0-based Calendar.MONTH value,
		// and tzMouth is compared against it directly.
		boolean isbef = false;
		// 当前年月日
		int curYear = mCalendar.get(Calendar.YEAR);
		int curMounth = mCalendar.get(Calendar.MONTH);
		int curDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		if (tzYear <= curYear) {

			if (tzYear == curYear) {

				if (tzMouth <= curMounth) {
					if (tzMouth == curMounth) {
						if (tzDay < curDay) {
							isbef = true;
						}
					} else {
						isbef = true;
					}

				}

			} else {
				isbef = true;
			}

		}

		return isbef;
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

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Recolours both buttons on every change: the checked one white and the other pink (255, 122,
	 * 162), so only one looks selected.
	 */
	RadioGroup.OnCheckedChangeListener genderChecked = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_nan_baby:

				man.setTextColor(Color.WHITE);
				woman.setTextColor(Color.argb(255, 255, 122, 162));
				break;
			case R.id.rb_nv_baby:
				woman.setTextColor(Color.WHITE);
				man.setTextColor(Color.argb(255, 255, 122, 162));
				break;
			}
		}
	};

	/**
	 * Set only by the birthday dialog callback.
	 */
	private String birth;// 宝宝生日

	/**
	 * 自定义Dialog
	 * 
	 * */
	public class MyDialog extends Dialog {

		// 默认高度
		private static final int default_height = 120;
		// 默认宽度
		private static final int default_width = 160;

		/**
		 * Delegates to the full constructor with default_width and default_height.
		 */
		public MyDialog(Context context, View layout, int style) {
			this(context, default_width, default_height, layout, style);
		}

		public MyDialog(Context context, int width, int height, View layout,
				int style) {
			// The style id goes to Dialog's constructor. The given layout becomes the content, and
			// the window's gravity is set to centre.
			super(context, style);
			setContentView(layout);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// 设置显示的位置
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

}
