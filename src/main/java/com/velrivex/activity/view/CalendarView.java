/*
 * Shows one month as a 42-cell, six-week grid: the month's days, preceded by days of the previous
 * month that push day 1 into its weekday column and followed by days of the next month. init must
 * be called after construction; it rebuilds the date list and gives it to the adapter with both
 * padding counts so leading and trailing cells can be told apart.
 */
package com.velrivex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CalendarGridViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {

	/** 适配器 */  
	private CalendarGridViewAdapter gridViewAdapter;  
	/** 当前显示的日历 */  
	private Calendar mShowCalendar;  
	/** 日历数据源 */  
	private List<Calendar> calendars;  
	/** 日历显示控件 */  
	private CustomGridView mCalendarGridView; 
	/** 起始位置（前面补齐的上月天数） */
	private int mPrePosition;
	/** 末尾补齐的下月天数 */
	private int mNexPosition;
	
	private Context mContext;
	

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_calendar, this, true);
		mCalendarGridView = (CustomGridView) findViewById(R.id.calendar_gridview);
	}
	
	public void init(int position) {
		// 设置要显示的日期
		mShowCalendar = Calendar.getInstance();
		// The position is an offset from 5000: 5000 shows the current month, 4999 the previous one
		// and 5001 the next.
		mShowCalendar.add(Calendar.MONTH, position - 5000);
		
		calendars = new ArrayList<Calendar>();
		int actualMaximum = mShowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= actualMaximum; i++) {
			// The year, month and day are copied before the day is set, so each cell keeps the
			// current time of day.
			Calendar cla = Calendar.getInstance();
			// 当月时间
			cla.set(mShowCalendar.get(Calendar.YEAR), mShowCalendar.get(Calendar.MONTH), mShowCalendar.get(Calendar.DAY_OF_MONTH));
			// 当月日期
			cla.set(Calendar.DAY_OF_MONTH, i);
			calendars.add(cla);
		}

		// 1为星期天,2为星期一，7位 星期六
		Calendar firstCla = calendars.get(0);
		// Columns start on Sunday: DAY_OF_WEEK 1 (Sunday) gives no padding and 7 (Saturday) gives
		// six cells.
		int prePosition = firstCla.get(Calendar.DAY_OF_WEEK) - 1;
		mPrePosition = prePosition;
		for (int i = 1; i <= prePosition; i++) {
			Calendar cla = Calendar.getInstance();
			cla.set(firstCla.get(Calendar.YEAR), firstCla.get(Calendar.MONTH), firstCla.get(Calendar.DAY_OF_MONTH));
			cla.add(Calendar.DAY_OF_MONTH, -i);
			// Inserting at index 0 while stepping back one more day each time keeps the padding in
			// ascending date order.
			calendars.add(0, cla);
		}
		// Example: a 31-day month starting on Saturday has 6 + 31 = 37 cells, leaving 5 days of
		// the next month; at most 6 + 31 = 37, so six rows always fit.
		int count = 42 - calendars.size();
		mNexPosition = count;
		Calendar endCar = calendars.get(calendars.size() - 1);
		for (int i = 1; i <= count; i++) {
			Calendar car = Calendar.getInstance();
			car.set(endCar.get(Calendar.YEAR), endCar.get(Calendar.MONTH), endCar.get(Calendar.DAY_OF_MONTH));
			car.add(Calendar.DAY_OF_MONTH, i);
			calendars.add(car);
		}
		
		gridViewAdapter = new CalendarGridViewAdapter(calendars, mContext, mPrePosition, mNexPosition);
		mCalendarGridView.setAdapter(gridViewAdapter);
	}
}
