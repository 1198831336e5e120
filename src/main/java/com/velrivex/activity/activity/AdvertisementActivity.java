/*
 * Shows one advertisement passed in as the Serializable "adlist" extra, with its name as the title
 * and its images in a list. Each image view is sized from the ad's width and height arrays at the
 * same index and filled by Universal Image Loader. The back text finishes the screen, and
 * onDestroy clears the loader cache.
 */
package com.velrivex.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.info.Advertisement;
import com.velrivex.activity.util.ImageloaderTool;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdvertisementActivity extends Activity {

	private TextView titleTextView;
	private ListView mListView;
	private MyAdapter myAdapter;
	private String[] puthList;
	/**
	 * Read at the same index as puthList, so each needs at least as many entries as puthList.
	 */
	private int[] wList;
	private int[] hList;
	private ImageLoader universalimageloader;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		Intent intent = getIntent();
		Advertisement ad = (Advertisement) intent.getExtras().getSerializable(
				"adlist");
		title = ad.getName();
		titleTextView = (TextView) findViewById(R.id.advertisement_title);
		titleTextView.setText(title);
		puthList = ad.getPList();
		wList = ad.getW();
		hList = ad.getH();
		mListView = (ListView) findViewById(R.id.advertisement_list);
		universalimageloader = ImageloaderTool.initImageLoader(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		findViewById(R.id.advertisementa_break_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache kept through ImageloaderTool once the screen is gone.
		ImageloaderTool.clearCache();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from the path array alone.
			return puthList.length;
		}

		@Override
		public Object getItem(int position) {
			return puthList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.listview_imagesbig_item, parent, false);
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.imagelist_image);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each dimension is doubled less 150: width 300 gives 450 and height 200 gives 250.
			// Height is passed before width.
			int w = wList[position] * 2 - 150;
			int h = hList[position] * 2 - 150;
			MySetViewSizeTool.setViewHeighe(vh.mImageView, h, w);
			// The same drawable is passed for all three option slots.
			universalimageloader.displayImage(puthList[position],
					vh.mImageView, ImageloaderTool.getFadeOptions(
							R.drawable.jiazai2, R.drawable.jiazai2,
							R.drawable.jiazai2));
			return convertView;
		}

	}

	class ViewHolder {
		ImageView mImageView;
	}

}
