/*
 * Feeds a ViewPager that pages endlessly over a fixed list of ImageViews, with page n showing
 * image n % size. Because one view serves many pages, instantiateItem and destroyItem share
 * mPositions to decide which page currently owns each view. The list must hold at least one view.
 */
package com.velrivex.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告轮播适配器：页数无限，第position页显示第 position % 图片数 张图片
 */
public class BannerAdapter extends PagerAdapter {
	private List<ImageView> mList;
	/**
	 * 每张图片最近一次被哪一页使用
	 */
	private int[] mPositions;

	public BannerAdapter(List<ImageView> list) {
		mList = list;
		mPositions = new int[list.size()];
	}

	@Override
	public int getCount() {
		// An effectively endless count lets the pager scroll on in one direction.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 images page 7 shows index 1.
		int index = position % mList.size();
		ImageView imageView = mList.get(index);
		// 同一张图片可能还挂在要被销毁的旧页上，先取下来再加入
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		// The newest page to take this view becomes its owner.
		mPositions[index] = position;
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片已被新的一页取走时不能移除
		if (mPositions[position % mList.size()] == position) {
			// For example, with 2 images, pages 4 and 6 both use index 0; after page 6 takes it,
			// destroying page 4 finds 6 and leaves the view in place.
			container.removeView((View) object);
		}
	}
}
