/*
 * Serves a fixed list of BaseFragment pages to a ViewPager, with the page index equal to the list
 * index and the count equal to the list size.
 */
package com.velrivex.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velrivex.activity.base.BaseFragment;

import java.util.List;

/**
 * ViewPager的Fragment适配器，一页一个Fragment，顺序即列表顺序
 */
public class ViewpageAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> fragments;

	public ViewpageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the fragment object held in the list for that position.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
