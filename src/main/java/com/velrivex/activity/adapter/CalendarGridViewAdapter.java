/*
 * Fills a seven-column month grid from a list of Calendar days. Today, the first and last columns,
 * and cells outside the shown month are marked with colors. mPrePosition and mNexPosition count
 * the leading and trailing cells that belong to the neighbouring months. Tapping a cell's
 * background image turns its date text orange.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.util.MySetViewSizeTool;

import java.util.Calendar;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {
	private List<Calendar> mCalendars ;
	private Context mContext;
	private int mWidth; 
	/**
	 * Number of leading cells from the previous month. Indices below this value are grayed.
	 */
	private int mPrePosition;//上个月日历显示几个格子
	/**
	 * Number of trailing cells from the next month. Indices from size minus this value upward are
	 * grayed.
	 */
	private int mNexPosition;//下个月日历显示几个格子 
	
	public CalendarGridViewAdapter(List<Calendar> calendars ,Context context ,int prePosition,int nexPosition) {
		this.mCalendars = calendars;
		this.mContext = context;
		this.mPrePosition = prePosition;
		this.mNexPosition = nexPosition;
	}
	
	@Override
	public int getCount() {
		return mCalendars.size(); 
	}

	@Override
	public Object getItem(int position) {
		return mCalendars.get(position); 
	}

	@Override
	public long getItemId(int position) {  
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_calendar_item, null, false);
			vh = new ViewHolder();
			vh.mDateTextView =  (TextView) convertView.findViewById(R.id.calendar_item_date_text);
			vh.mEventImageView =  (ImageView) convertView.findViewById(R.id.calendar_item_event_image);
			vh.mBackImageView =  (ImageView) convertView.findViewById(R.id.calendar_item_backgroud_image);
			
			mWidth = SharedPrefrencesTool.getInt(mContext, "SCREEN_WIDTH_KEY");
			int width = mWidth/7  ;
			// The background's height is two thirds of a column width, using integer division at
			// each step. For example, a width of 1080 gives a column of 154 and a height of 51 +
			// 51 = 102.
			int height = (mWidth/7/3+mWidth/7/3) ;
			MySetViewSizeTool.setViewHeigheRE(vh.mBackImageView, height, width);
			
			
			convertView.setTag(vh); 

		}else {
			vh = (ViewHolder) convertView.getTag(); 
		}
		
		Calendar itemCal =mCalendars.get(position);
		Calendar nowCal = Calendar.getInstance();
		
		// Year, month and day are all compared, so the same date in another month or year does not
		// count as today.
		if(itemCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) && itemCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) && 
				itemCal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH)){
			vh.mDateTextView.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
		}
		// A final copy of the holder lets the click listener reach this row's date text.
		final ViewHolder holder = vh ;
		vh.mBackImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				holder.mDateTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
				
			}
		});
		vh.mDateTextView.setText(String.valueOf(itemCal.get(Calendar.DAY_OF_MONTH)));
		
		
		// Index modulo 7 picks the first and last column of each week row.
		if(position%7 ==0   ||  position%7 ==6 ){
			vh.mDateTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
		}
		
		// This check runs after the weekend check, so gray overrides orange for cells outside the
		// month. For example, with 42 cells and mNexPosition 5, indices 37 to 41 are gray.
		if(position < mPrePosition || position >= (mCalendars.size() - mNexPosition)){
			vh.mDateTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		
		
		return convertView;
	}
	
	
	class ViewHolder{
		ImageView mBackImageView; //背景图片
		TextView  mDateTextView ; 
		ImageView mEventImageView; 
		
	}
	
	
	
}
