/*
 * Runs a four-page swipeable intro made of StartPageFragment pages, with four indicator images
 * whose selected state follows the current page. Only the last page is built with View.VISIBLE as
 * its second argument; the first three get View.GONE. On creation the activity writes false under
 * "FIRSTRUN_KEY" through SharedPrefrencesTool. It also registers a receiver for the
 * "cn.start.finish" action, which closes the activity and then unregisters itself.
 */
package com.velrivex.activity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.ViewpageAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.fragment.StartPageFragment;

import java.util.ArrayList;
import java.util.List;

public class StartPageActivity extends BaseActivity {
	
	private ViewPager mViewPager;
	
	private BaseFragment mStart1Fragment;
	private BaseFragment mStart2Fragment;
	private BaseFragment mStart3Fragment;
	private BaseFragment mStart4Fragment;
	
	private ViewpageAdapter mAdapter;
	
	
	private List<BaseFragment> fragments;
	private List<ImageView> mTabList = new ArrayList<ImageView>();
	
	/**
	 * Holds the MyStartFinish instance so that its own onReceive can pass the same object to
	 * unregisterReceiver.
	 */
	BroadcastReceiver finishReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		
		// The receiver is unregistered only inside MyStartFinish.onReceive, after finish().
		finishReceiver = new MyStartFinish();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("cn.start.finish");
    	registerReceiver(finishReceiver, filter);
    	
		// The position in mTabList must match the page index, because onPageSelected picks the
		// indicator with mTabList.get(page). The four adds must therefore stay in this order, one
		// per fragment.
		mTabList.add((ImageView) findViewById(R.id.load_image1));
		mTabList.add((ImageView) findViewById(R.id.load_image2));
		mTabList.add((ImageView) findViewById(R.id.load_image3));
		mTabList.add((ImageView) findViewById(R.id.load_image4));
		
		// The pager opens on page 0, so the first indicator is marked before any page-change event
		// arrives.
		setTab(mTabList.get(0));
		
		mViewPager = (ViewPager) findViewById(R.id.startpage_viewpager);
		
		fragments = new ArrayList<BaseFragment>();
		mStart1Fragment = new StartPageFragment(R.drawable.start0, View.GONE);
		mStart2Fragment = new StartPageFragment(R.drawable.start1, View.GONE);
		mStart3Fragment = new StartPageFragment(R.drawable.start2, View.GONE);
		mStart4Fragment = new StartPageFragment(R.drawable.start3, View.VISIBLE);
		
		fragments.add(mStart1Fragment);
		fragments.add(mStart2Fragment);
		fragments.add(mStart3Fragment);
		fragments.add(mStart4Fragment);
		
		mAdapter = new ViewpageAdapter(getSupportFragmentManager(), fragments);
		
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				// arg0 is the newly selected page index from 0 to 3. For example, swiping to the
				// third page passes 2, which selects load_image3.
				setTab(mTabList.get(arg0));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		// Runs on every creation of this activity, after the pager is set up.
		SharedPrefrencesTool.setFirstRun(this, "FIRSTRUN_KEY", false);
	}

	
	/**
	 * Clears every indicator, then maps the given view's id back to its list position and selects
	 * that one. A view with any other id leaves all four unselected.
	 */
	private void setTab(View v) {
		for (ImageView tab : mTabList) {
			tab.setSelected(false);
		}
		switch (v.getId()) {
		case R.id.load_image1:
			mTabList.get(0).setSelected(true);
			break;
		case R.id.load_image2:
			mTabList.get(1).setSelected(true);
			break;
		case R.id.load_image3:
			mTabList.get(2).setSelected(true);
			break;
		case R.id.load_image4:
			mTabList.get(3).setSelected(true);
			break;
		}

	}

	@Override
	public void update(String json, String url) {
		
	}
	/**
	 * Ends the intro when the "cn.start.finish" broadcast arrives. It first finishes the activity,
	 * then drops its own registration.
	 */
	class MyStartFinish extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			StartPageActivity.this.finish();
			StartPageActivity.this.unregisterReceiver(finishReceiver);
		}
	}
}
