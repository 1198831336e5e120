/*
 * Supplies a ViewPager with MAX_LENGTH calendar pages by cycling through a small pool of
 * CalendarView objects, picked by position modulo the pool size. Position 5000 is reserved for the
 * separate current calendar view. destroyItem removes nothing. Instead, instantiateItem detaches a
 * pooled view from any parent before it is re-initialised and added again.
 */
package com.velrivex.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.activity.view.CalendarView;

import java.util.List;

public class CalendarAdapter2 extends PagerAdapter {
    
    private int MAX_LENGTH ;
    private CalendarView mNowCalendarView;
    private List<CalendarView> mCalendarViews;
    
   

    public CalendarAdapter2(int MAX_LENGTH, List<CalendarView> mViews, CalendarView nowCalendarView) {
    	this.MAX_LENGTH = MAX_LENGTH;
        mCalendarViews = mViews;
        mNowCalendarView = nowCalendarView;
    }

    @Override 
    public int getCount() {
        return MAX_LENGTH;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its view itself, so the match is a plain identity test.
        return arg0==arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /* 
    * 这个方法用来实例化页卡 
    */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 当前日历是mNowCalendarView
        if (position == 5000) {
            // The current calendar view is added only when it has no parent. It is returned
            // without init, so it keeps its existing content.
            if (mNowCalendarView.getParent() == null) {
                container.addView(mNowCalendarView);
            }
            
            return mNowCalendarView;

        } else {
            // Pooled views are reused by position modulo the pool size. For example, with three
            // views, position 5001 gives 5001 % 3 = 0, the first view.
            CalendarView cv = mCalendarViews.get(position % mCalendarViews.size());
            if (cv.getParent() != null) {
                ((ViewGroup) cv.getParent()).removeView(cv);
            }
            // init receives the absolute pager position, not the pool index, so the view can work
            // out which period to draw.
            cv.init(position); // 每次显示都初始化
            container.addView(cv);

            return cv;
        }

    }
}
