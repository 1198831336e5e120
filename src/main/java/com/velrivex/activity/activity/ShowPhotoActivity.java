/*
 * Full-screen pager for browsing a list of image URLs passed in a PhotoList extra, opening at its
 * stored position. initView creates one DragImageView per URL, starts each image load and hands
 * the views to PhotosAdapter, which adds and removes those same instances in the pager. A label
 * shows "current/total" and updates on each page change. After layout, mGlobalLayoutListener reads
 * the status bar height and gives every view the usable screen size, so dragging stays below the
 * status bar. onDestroy calls ToolImage.clearCache.
 */
package com.velrivex.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.PhotoList;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.DragImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView mTextView;
	/**
	 * One view per URL, all created up front and kept for the activity's life. The adapter hands
	 * out these same instances as its page objects.
	 */
	private List<DragImageView> photoList;
	private List<String> urls;
	/**
	 * Zero-based index of the image shown first.
	 */
	private int position;
	private ImageLoader universalimageloader;
	private PhotosAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		// The intent must carry a PhotoList under "list". Its position and URL list drive the
		// pager and the label.
		Intent intent = getIntent();
		//图片列表(支持类)
		PhotoList mPhotoList = (PhotoList) intent.getExtras().getSerializable("list");
		//当前显示的图片位置
		position = mPhotoList.getPosition();
		//图片集合
		urls = mPhotoList.getPhotoList();
		//创建加载图片对象
		universalimageloader = ToolImage.initImageLoader(this);
		initView();
	}
	
	private void initView() {
		
		//图片下边数字显示当前位置/总图片数量
		mTextView = (TextView)findViewById(R.id.showphoto_text);
		mViewPager = (ViewPager)findViewById(R.id.showphoto_viewpager);
		photoList = new ArrayList<DragImageView>();
		WindowManager w = getWindowManager();
		
		Display d = w.getDefaultDisplay();
		// Full display size in pixels, read before any view is laid out. The status bar height is
		// subtracted from the height later.
		window_width = d.getWidth();
		window_height = d.getHeight();
		
		for(int i = 0;i < urls.size(); i++){
			DragImageView mPhoto = new DragImageView(this);
			mPhoto.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			mPhoto.setScaleType(ScaleType.FIT_CENTER);
			// Loading starts for every URL at once, not only for the pages that are visible.
			universalimageloader.displayImage(urls.get(i), mPhoto, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai2));
			mPhoto.setmActivity(this);
			viewTreeObserver = mPhoto.getViewTreeObserver();
			// Every view registers the same listener, which sets all views' sizes together.
			viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
			photoList.add(mPhoto);
		}
		mAdapter = new PhotosAdapter(this, photoList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		// Position is zero-based and the label one-based, so position 0 of 5 images shows "1/5".
		mTextView.setText((position+1)+"/"+urls.size());
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mTextView.setText((position+1)+"/"+urls.size());
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		//返回
		findViewById(R.id.showphoto_back_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	class PhotosAdapter extends PagerAdapter{

		private Context mContext;
		private List<DragImageView> mPhotoList;
		public PhotosAdapter(Context context, List<DragImageView> photoList) {
			mContext = context;
			mPhotoList = photoList;
		}
		
		@Override
		public int getCount() {
			return mPhotoList.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page objects are the views themselves, so an identity check is enough.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The instance stays in mPhotoList, so instantiateItem can add
			// it again when the page comes back.
			container.removeView(mPhotoList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mPhotoList.get(position));
			return mPhotoList.get(position);
		}
	}

	@Override
	public void update(String result, String request) {
		
	}
	
	/**
	 * Holds the observer of the last view created in the loop; it is only used to register the
	 * listener.
	 */
	private ViewTreeObserver viewTreeObserver;
	/**
	 * 0 until the listener records the top of the visible window frame, which is the status bar
	 * height.
	 */
	private int state_height;
	private int window_width;
	private int window_height;
	/** 通过OnGlobalLayoutListener()方法获取控件actiivity界面高度的方法。*/
	private OnGlobalLayoutListener mGlobalLayoutListener = new OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			// Normally does the sizing once. If frame.top is 0, for example with no status bar, it
			// repeats on every layout pass and sets the same values again.
			if(state_height == 0){
				//内容区域顶部高度度
				 Rect frame = new Rect();
			     getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			     //为了实现拖动时不把状态栏覆盖上去需要手动设置宽高
			     state_height = frame.top;
			     for(DragImageView photo:photoList){
			     	// For example, a display 1920 px high with a 72 px status bar gives each view
			     	// a height of 1848.
			     	photo.setScreen_H(window_height-state_height);
			     	photo.setScreen_W(window_width);
			     }
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToolImage.clearCache();
	}
}
