/*
 * Shows a two-page ViewPager of product pages beneath a title that shows the current city, and
 * keeps the pager and a two-button RadioGroup in step. Selecting a page checks the matching button
 * and swaps the two buttons' text colors; checking a button moves the pager, so either one drives
 * the other. onResume sets the city title each time the fragment comes back into view.
 */
package com.velrivex.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.inter.IChangeCity;

public class HotMomNewFragment extends BaseFragment {
	private BaseApplication app;
	IChangeCity changeCity;

	private RadioGroup rg_xuanxiang;
	private TextView tv_title_city;

	ViewPager vp;
	FragmentManager fManager;
	private RadioButton mButtonMyhd;
	private RadioButton mButtonMybz;

	@Override
	public void onResume() {
		super.onResume();
		super.onResume();
		// The title uses the stored GPS city first, then the logged-in user's baby city, and
		// otherwise a fixed nationwide label.
		if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"))) {
			tv_title_city.setText(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"));
		} else {
			if (app.isLogging()) {
				tv_title_city.setText(app.getLoginUser().getBabyCity());
			} else {
				tv_title_city.setText("全国");
			}
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hotmomnew, container, false);
		app = getApplication();
		tv_title_city = (TextView) rootView.findViewById(R.id.tv_title_city);
		vp = (ViewPager) rootView.findViewById(R.id.vp_hotmam);
		fManager = getChildFragmentManager();
		rg_xuanxiang = (RadioGroup) rootView.findViewById(R.id.rg_xuanxiang);
		mButtonMyhd = (RadioButton) rootView.findViewById(R.id.btn_myhd);
		mButtonMybz = (RadioButton) rootView.findViewById(R.id.btn_mybz);
		vp.setAdapter(new MyAdapter(fManager));
		// Page 0 maps to btn_mybz and page 1 to btn_myhd. This mapping must match both the order
		// in MyAdapter.getItem and the radio listener below.
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rg_xuanxiang.check(R.id.btn_mybz);
					mButtonMyhd.setTextColor(Color.WHITE);
					mButtonMybz.setTextColor(Color.argb(255, 255, 122, 162));
					break;

				case 1:
					rg_xuanxiang.check(R.id.btn_myhd);
					mButtonMybz.setTextColor(Color.WHITE);
					mButtonMyhd.setTextColor(Color.argb(255, 255, 122, 162));
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The checked button's text takes the highlight color and the other button's text turns
		// white, as in the page listener.
		rg_xuanxiang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.check(checkedId);
				switch (checkedId) {
				case R.id.btn_mybz:
					vp.setCurrentItem(0);
					mButtonMyhd.setTextColor(Color.WHITE);
					mButtonMybz.setTextColor(Color.argb(255, 255, 122, 162));
					break;
				case R.id.btn_myhd:
					vp.setCurrentItem(1);
					mButtonMybz.setTextColor(Color.WHITE);
					mButtonMyhd.setTextColor(Color.argb(255, 255, 122, 162));
					break;
				default:
					break;
				}

			}
		});

		return rootView;
	}

	public void setOnCityChangedListenr(IChangeCity changeCity) {
		this.changeCity = changeCity;
	}

	/**
	 * Built on the child fragment manager, so the pages belong to this fragment. getCount is fixed
	 * at 2, so getItem is only asked for positions 0 and 1; any other position would return null.
	 */
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new ChanPinPage2();
				break;
			case 1:
				fragment = new ChanPinPage1();
				break;
			}
			// 把所有的fragment，交给了viewpager管理
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}
}
