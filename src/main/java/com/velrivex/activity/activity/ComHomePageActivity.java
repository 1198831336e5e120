/*
 * Hosts a company home page with an auto-advancing image banner and three tabs: products,
 * interaction and downloads. onCreate must call initView, initData and initAction in that order.
 * initView finds the pager and dot container, and initData builds one ImageView and one dot per
 * banner drawable. initAction needs both to position the pager and highlight the first dot. A
 * background thread then advances the pager every three seconds on the UI thread until onDestroy
 * sets isStop, while BannerListener keeps the highlighted dot in step with the page.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.BannerAdapter;
import com.velrivex.activity.adapter.InsureListAdapter;
import com.velrivex.activity.adapter.ProblemListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.Insure;
import com.velrivex.activity.info.Problem;
import com.velrivex.activity.util.MyGetData;
import com.velrivex.activity.util.MySetViewSizeTool;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class ComHomePageActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ScrollView mScrollView;
	private LinearLayout mCommissioner1Layout;
	private LinearLayout mCommissioner2Layout;
	private ProblemListAdapter mProblemListAdapter;
	private XListView interactionListView;
	private List<Problem> problems;
	private InsureListAdapter mXListViewAdapter;
	private XListView mXListView;
	private List<Insure> insures;
	private TextView mProductTextView;
	private TextView mInteractionTextView;
	private TextView mDataTextView;
	private List<LinearLayout> layouts;
	private LinearLayout mLinearLayout;
	private ViewPager mViewPager;
	private BannerAdapter mAdapter;
	/**
	 * Its length (4) sets how many banner pages and dots exist, and page positions are reduced
	 * modulo this length to pick a dot.
	 */
	private int[] bannerImages = { R.drawable.zhongherenshou1,
			R.drawable.zhongherenshou2, R.drawable.zhongherenshou3,
			R.drawable.zhongherenshou4 };
	private List<ImageView> mlist;
	/**
	 * 小白点
	 */
	private int pointIndex = 0;
	private BannerListener bannerListener;
	/**
	 * Written on the UI thread in onDestroy and read by the banner thread.
	 */
	private boolean isStop = false;
	private List<TextView> mTextList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_homepage);
		initView();
		initData();
		initAction();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked only after each sleep and post. If onDestroy runs during a
				// sleep, one more page change is still posted.
				while (!isStop) {
					SystemClock.sleep(3000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 获取viewPager由第几个条目,然后就把当前条目+1传入重新设置
							mViewPager.setCurrentItem(mViewPager
									.getCurrentItem() + 1);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 在onDestroy中把标志位置为true，去终止轮播线程
	 */
	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}

	private void initAction() {
		bannerListener = new BannerListener();
		mViewPager.setOnPageChangeListener(bannerListener);
		// 把当前条目设置为中间值，并且为图片数量的整数倍
		int currentItem = Integer.MAX_VALUE / 2;
		currentItem -= currentItem % mlist.size();
		mViewPager.setCurrentItem(currentItem);

		// 把第一个点设置为选中状态
		mLinearLayout.getChildAt(pointIndex).setEnabled(true);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.comhome_ad_viewpager);
		mLinearLayout = (LinearLayout) findViewById(R.id.comhome_points_layout);
		mProductTextView = (TextView) findViewById(R.id.comhome_product_text);
		mInteractionTextView = (TextView) findViewById(R.id.comhome_interaction_text);
		mDataTextView = (TextView) findViewById(R.id.comhome_data_text);
		layouts = new ArrayList<LinearLayout>();
		layouts.add((LinearLayout) findViewById(R.id.comhome_product_layout));
		layouts.add((LinearLayout) findViewById(R.id.comhome_interaction_layout));
		layouts.add((LinearLayout) findViewById(R.id.comhome_data_layout));
		mProductTextView.setOnClickListener(mClickListener);
		mInteractionTextView.setOnClickListener(mClickListener);
		mDataTextView.setOnClickListener(mClickListener);
		findViewById(R.id.comhome_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.comhome_web_text).setOnClickListener(mClickListener);

		// LinearLayout
		mCommissioner1Layout = (LinearLayout) findViewById(R.id.comhome_commissioner_layout1);
		mCommissioner2Layout = (LinearLayout) findViewById(R.id.comhome_commissioner_layout2);
		int width = MySetViewSizeTool
				.getScreenWidth(getWindowManager());
		// Each commissioner layout gets a quarter of the screen width as its height; a width of
		// 1080 gives 270.
		int height = width / 4;

		MySetViewSizeTool.setViewHeighe(mCommissioner1Layout, height, width);
		MySetViewSizeTool.setViewHeighe(mCommissioner2Layout, height, width);
		// XlistView
		mXListView = (XListView) findViewById(R.id.comhome_product_listview);
		insures = new ArrayList<Insure>();
		mXListViewAdapter = new InsureListAdapter(insures, this);
		mXListView.setAdapter(mXListViewAdapter);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		// Called after the adapter is set; the product list is still empty at this point.
		MySetViewSizeTool.setListViewHeight(mXListView);
		mXListView.setFocusable(false);
		// ScrollView
		mScrollView = (ScrollView) findViewById(R.id.comhome_scrollview);
		mScrollView.scrollTo(10, 10);

		// 点击xListview
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every product row opens the same InsuranceDetailsActivity with no extras, so the
				// clicked position is not passed on.
				startActivity(new Intent(ComHomePageActivity.this,
						InsuranceDetailsActivity.class));
			}
		});
		// 互动的listview
		interactionListView = (XListView) findViewById(R.id.comhome_interaction_listview);
		problems = new ArrayList<Problem>();

		// The empty list created just above is replaced by the list MyGetData returns.
		problems = MyGetData.getProblem();
		mProblemListAdapter = new ProblemListAdapter(problems, this);
		interactionListView.setAdapter(mProblemListAdapter);
		interactionListView.setPullLoadEnable(true);
		interactionListView.setPullRefreshEnable(false);
		MySetViewSizeTool.setListViewHeight(interactionListView);

		mTextList = new ArrayList<TextView>();
		mTextList.add((TextView) findViewById(R.id.comhome_product_text));
		mTextList.add((TextView) findViewById(R.id.comhome_interaction_text));
		mTextList.add((TextView) findViewById(R.id.comhome_data_text));
		// The product tab label starts dark blue, marking it as selected.
		mTextList
				.get(0)
				.setTextColor(
						ComHomePageActivity.this.getResources().getColor(
								R.color.dark_blue));
	}

	private void initData() {
		mlist = new ArrayList<ImageView>();
		// 设置广告选条的数据
		for (int i = 0; i < bannerImages.length; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(bannerImages[i]);
			// 把自己创建的ImageView放入到集合中
			mlist.add(imageView);

			// 创建小点
			View view = new View(this);
			// Each dot is 60 by 5 pixels with a 10-pixel left gap. Highlighting is done only by
			// toggling each dot's enabled state.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					60, 5);
			params2.leftMargin = 10;
			view.setBackgroundResource(R.drawable.advertising_navigation_btn);
			view.setLayoutParams(params2);

			// 小点默认是未选中状态
			view.setEnabled(false);
			// 把小点放到布局文件中
			mLinearLayout.addView(view);
		}

		// Images and dots are created in the same loop, so image i and dot i share an index.
		mAdapter = new BannerAdapter(mlist);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * No network response is handled here; this override does nothing.
	 */
	@Override
	public void update(String mResult, String mUrl) {
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comhome_back_image: // 返回
				finish();
				break;
			case R.id.comhome_web_text: // 公司官网
				startActivity(new Intent(ComHomePageActivity.this,
						WebActivity.class));
				break;
			case R.id.comhome_product_text: // 产品按钮
				mSwitchLayout(0);
				// The order matters: setTextColor greys every label first, then the chosen one is
				// set to dark blue. Reversed, the chosen label would end up grey.
				setTextColor();
				mTextList.get(0).setTextColor(
						ComHomePageActivity.this.getResources().getColor(
								R.color.dark_blue));
				break;
			case R.id.comhome_interaction_text: // 互动按钮
				mSwitchLayout(1);
				setTextColor();
				mTextList.get(1).setTextColor(
						ComHomePageActivity.this.getResources().getColor(
								R.color.dark_blue));
				break;
			case R.id.comhome_data_text: // 资料下载按钮
				mSwitchLayout(2);
				setTextColor();
				mTextList.get(2).setTextColor(
						ComHomePageActivity.this.getResources().getColor(
								R.color.dark_blue));
				break;

			default:
				break;
			}
		}
	};

	// 资料互动产品切换按钮的实现方法
	private void mSwitchLayout(int position) {
		// 首先让三个Layout都设置为GONE,然后把其中一个打开
		// 当点击哪个按钮时，就把把其对应的Layout打开
		for (LinearLayout layout : layouts) {
			layout.setVisibility(View.GONE);
		}
		// position must be 0, 1 or 2, the indices in the order layouts was filled in initView.
		layouts.get(position).setVisibility(View.VISIBLE);
	}

	// 设置按钮文字的颜色
	private void setTextColor() {
		for (TextView t : mTextList) {
			t.setTextColor(ComHomePageActivity.this.getResources().getColor(
					R.color.gray));
		}
	}

	/**
	 * Pull-to-refresh is disabled on both lists, and both list callbacks are empty.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 当viewpager发生变化时触发的方法
	 * 
	 */
	class BannerListener implements ViewPager.OnPageChangeListener {

		/**
		 * 当页面状态发生变化时执行
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 页面回调期间执行
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * 当页面被选中时执行
		 */
		@Override
		public void onPageSelected(int position) {
			// 拿当前位置除以图片总数，余数一定小于图片总数

			int newPosition = position % bannerImages.length;
			// 把当前选中的页面添加高亮显示
			mLinearLayout.getChildAt(newPosition).setEnabled(true);
			// 取消上一个小白点高亮显示
			mLinearLayout.getChildAt(pointIndex).setEnabled(false);
			// 记录当前选中的小白点
			pointIndex = newPosition;
		}
	}
}
