/*
 * Hosts a two-page ViewPager, whose pages come from MyAdapter, and keeps it in step with a
 * two-button RadioGroup. Selecting a page checks the matching button and recolours both labels,
 * and checking a button moves the pager to the matching page. Page 0 pairs with btn_mybz and page
 * 1 with btn_myhd. On each resume the title shows the stored GPS city, otherwise the logged-in
 * user's baby city, otherwise the literal fallback.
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
import com.velrivex.activity.base.ForResultNestedCompatFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;

/**
 * 圈子Fragment
 * 
 */
public class QuanZiFragment extends ForResultNestedCompatFragment {

	FragmentManager fManager;

	ViewPager viewPager;

	View rootView;
	private RadioGroup rg_xuanxiang;
	private RadioButton mButtonMyhd, mButtonMybz;
	private TextView tv_title_city;
	private BaseApplication app;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quanzi, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_quanzi);
		// The child fragment manager makes the pager's pages children of this fragment, so they
		// follow its lifecycle.
		fManager = getChildFragmentManager();

		rg_xuanxiang = (RadioGroup) rootView.findViewById(R.id.rg_xuanxiang);
		mButtonMyhd = (RadioButton) rootView.findViewById(R.id.btn_myhd);
		mButtonMybz = (RadioButton) rootView.findViewById(R.id.btn_mybz);
		app = getApplication();

		tv_title_city = (TextView) rootView.findViewById(R.id.tv_title_city);
		viewPager.setAdapter(new MyAdapter(fManager));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// rg_xuanxiang.check triggers onCheckedChanged below, which calls setCurrentItem
				// for the page already showing. ViewPager ignores a request for its current item,
				// so the exchange stops there.
				switch (position) {
				case 0:
					rg_xuanxiang.check(R.id.btn_mybz);
					mButtonMyhd.setTextColor(Color.WHITE);
					mButtonMybz.setTextColor(Color.argb(0xff, 0xff, 0x7a, 0xa2));
					break;
				case 1:
					rg_xuanxiang.check(R.id.btn_myhd);
					mButtonMybz.setTextColor(Color.WHITE);
					mButtonMyhd.setTextColor(Color.argb(0xff, 0xff, 0x7a, 0xa2));
					break;

				default:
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

		rg_xuanxiang
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// RadioGroup returns early when asked to check the id that is already
						// checked, so this call fires no second callback.
						arg0.check(arg1);
						switch (arg1) {

						case R.id.btn_mybz:
							viewPager.setCurrentItem(0);
							mButtonMyhd.setTextColor(Color.WHITE);
							mButtonMybz.setTextColor(Color.argb(0xff, 0xff,
									0x7a, 0xa2));
							break;
						case R.id.btn_myhd:
							viewPager.setCurrentItem(1);
							mButtonMybz.setTextColor(Color.WHITE);
							mButtonMyhd.setTextColor(Color.argb(0xff, 0xff,
									0x7a, 0xa2));
							break;

						default:
							break;
						}

					}
				});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		super.onResume();
		// A stored GPS_CITY_KEY that is non-empty wins. TextUtils.isEmpty treats null and empty
		// the same, and both fall through to the login check.
		if (!TextUtils
				.isEmpty(SharedPrefrencesTool.getString(getActivity(),
						"GPS_CITY_KEY"))) {
			tv_title_city.setText(SharedPrefrencesTool.getString(getActivity(),
					"GPS_CITY_KEY"));
		} else {
			if (app.isLogging()) {
				// getLoginUser() is reached only when isLogging() is true.
				tv_title_city.setText(app.getLoginUser().getBabyCity());
			} else {
				tv_title_city.setText("全国");
			}
		}
	}

	class MyAdapter extends FragmentPagerAdapter {
		@Override
		public int getCount() {
			// Must match the cases in getItem, which returns null for any other position.
			return 2;
		}

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new CommunityFragment();
				break;
			case 1:
				fragment = new ExpertsAskedFragment();
				break;
			}
			return fragment;
		}
	}
}
