/*
 * Builds a header of weekday names and six rows of seven clickable day cells once, then refresh
 * rewrites all 42 cells for mYear and mMonth. Each cell keeps its index as a tag and its date
 * string in mDates, so a click can report row, column and date. Month changes go through
 * dateChanged, which refreshes the cells and notifies the date listener. Adding marks or day
 * backgrounds also refreshes but does not notify. A day background resource takes precedence over
 * the mark colour.
 */
package com.velrivex.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.constant.CodeConstant;
import com.velrivex.activity.inter.ISwitchCalendarListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 签到日历：6行7列（周日开头）显示一个月，前后补齐相邻月份的日期；
 * 可标记日期、给某天设置背景、切换月份，日期格式为yyyy-MM-dd
 */
public class SignCalendar extends LinearLayout implements View.OnClickListener {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int MARK_COLOR = Color.parseColor("#FAD3DC");

	/**
	 * Cells and dates share a row-major index. Forty-two cells always fit a month: a 31-day month
	 * starting on a Saturday needs 37.
	 */
	private final TextView[] mCells = new TextView[42];
	private final String[] mDates = new String[42];
	/**
	 * Locale.US keeps the digits ASCII, so these strings compare equal to yyyy-MM-dd keys passed
	 * in by callers.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final Set<String> mMarks = new HashSet<String>();
	private final Map<String, Integer> mDayBgs = new HashMap<String, Integer>();
	private int mYear;
	/** 1-12 */
	private int mMonth;

	private OnCalendarClickListener mClickListener;
	private OnCalendarDateChangedListener mDateChangedListener;

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Cell height is 40 dp in pixels; at density 3 that is 120 px.
		int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
		LinearLayout header = newRow(cellHeight);
		for (String w : WEEK) {
			TextView tv = newCell(header);
			tv.setText(w);
			tv.setTextColor(Color.GRAY);
		}
		for (int row = 0; row < 6; row++) {
			LinearLayout line = newRow(cellHeight);
			for (int col = 0; col < 7; col++) {
				TextView tv = newCell(line);
				// The tag is the index 0..41 that onClick turns back into a row and a column.
				tv.setTag(row * 7 + col);
				tv.setOnClickListener(this);
				mCells[row * 7 + col] = tv;
			}
		}
		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH) + 1;
		refresh();
	}

	private LinearLayout newRow(int height) {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		return row;
	}

	private TextView newCell(LinearLayout row) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		row.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return tv;
	}

	/** 按当前年月重新填充42个格子 */
	private void refresh() {
		Calendar day = Calendar.getInstance();
		// clear() drops the time of day and other fields, so only the year, month and day set next
		// count.
		day.clear();
		day.set(mYear, mMonth - 1, 1);
		// Steps back to the Sunday on or before the first of the month. If the first is a
		// Wednesday, DAY_OF_WEEK is 4, so the calendar moves back 3 days.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < 42; i++) {
			String date = mFormat.format(day.getTime());
			mDates[i] = date;
			TextView tv = mCells[i];
			tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// Days of the neighbouring months are drawn in a lighter grey than days of the shown
			// month.
			tv.setTextColor(day.get(Calendar.MONTH) == mMonth - 1 ? Color.parseColor("#222222") : Color.parseColor("#BBBBBB"));
			// A cell with a background resource for its date ignores whether the date is also
			// marked.
			if (mDayBgs.containsKey(date)) {
				tv.setBackgroundResource(mDayBgs.get(date));
			} else {
				tv.setBackgroundColor(mMarks.contains(date) ? MARK_COLOR : Color.TRANSPARENT);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private void dateChanged() {
		refresh();
		if (mDateChangedListener != null) {
			mDateChangedListener.onCalendarDateChanged(mYear, mMonth);
		}
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		if (mClickListener != null) {
			// Row counts date rows only, with the header excluded. Cell 9 gives row 1, column 2.
			mClickListener.onCalendarClick(i / 7, i % 7, mDates[i]);
		}
	}

	public int getCalendarYear() {
		return mYear;
	}

	/** 1-12 */
	public int getCalendarMonth() {
		return mMonth;
	}

	public void showCalendar(int year, int month) {
		mYear = year;
		mMonth = month;
		dateChanged();
	}

	public void lastMonth() {
		// Going back from January wraps to December of the previous year. nextMonth mirrors this
		// from December.
		if (--mMonth < 1) {
			mMonth = 12;
			mYear--;
		}
		dateChanged();
	}

	public void nextMonth() {
		if (++mMonth > 12) {
			mMonth = 1;
			mYear++;
		}
		dateChanged();
	}

	/** 0为上一月，1为下一月 */
	public ISwitchCalendarListener getSwitchCalendarListener() {
		return new ISwitchCalendarListener() {
			@Override
			public void switchCalendar(int current) {
				// Codes other than the two constants change nothing.
				if (current == CodeConstant.CALENDAR_LAST_CODE) {
					lastMonth();
				} else if (current == CodeConstant.CALENDAR_NEXT_CODE) {
					nextMonth();
				}
			}
		};
	}

	/** 给某天（yyyy-MM-dd）设置背景图 */
	public void setCalendarDayBgColor(String date, int resId) {
		// A later call for the same date replaces the earlier resource. The map is kept across
		// month changes.
		mDayBgs.put(date, resId);
		refresh();
	}

	/** 标记日期；flag只有0（默认标记样式） */
	public void addMarks(List<String> dates, int flag) {
		// Marks match only cells whose yyyy-MM-dd text is equal. Duplicates collapse in the set,
		// and marks stay across month changes.
		mMarks.addAll(dates);
		refresh();
	}

	public void removeAllMarks() {
		mMarks.clear();
		refresh();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		mClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		mDateChangedListener = listener;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
