/*
 * Renders a mixed home feed of HomeData items, each showing a community logo, avatar, community
 * name, city, time, content, author and reply count. isEnabled returns false for every position,
 * so the list's own item clicks are off. Navigation goes only through the image layout's listener,
 * which picks a screen from the item's flag string. Flag "1" passes the item's topic under
 * "CLASS_KEY"; "2" to "5" pass its id under "ID_KEY" to InsuranceDetailsActivity,
 * EducationfordetailsActivity, BlurbActivity and WeiZhanActivity. Any other flag does nothing.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.BlurbActivity;
import com.velrivex.activity.activity.CommunityReplyListActivity;
import com.velrivex.activity.activity.EducationfordetailsActivity;
import com.velrivex.activity.activity.InsuranceDetailsActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.HomeData;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeDataListAdapter extends BaseAdapter {

	/**
	 * Stored without copying and read by position in each adapter method.
	 */
	private List<HomeData> dataList;
	private Context mContext;
	private ImageLoader universalimageloader;

	public HomeDataListAdapter(Context context, List<HomeData> datas) {
		this.dataList = datas;
		this.mContext = context;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so taps reach only the listeners set on the row's child views.
		return false;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated, looked up and sized; recycled rows reuse their tagged
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_homepager_item, parent, false/*
																	 * attachToRoot
																	 */);
			holder = new ViewHolder();
			universalimageloader = ToolImage.initImageLoader(mContext);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.homepager_item_imagelayout);
			holder.communityImageView = (ImageView) convertView
					.findViewById(R.id.homeitem_community_log_image);
			holder.faceImageView = (ImageView) convertView
					.findViewById(R.id.homeitem_face_image);
			holder.communityNameTextView = (TextView) convertView
					.findViewById(R.id.homeitem_community_name_text);
			holder.cityTextView = (TextView) convertView
					.findViewById(R.id.homeitem_city_text);
			holder.otimeTextView = (TextView) convertView
					.findViewById(R.id.homeitem_otime_text);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.homeitem_content_text);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.homeitem_name_text);
			holder.replyNumTextView = (TextView) convertView
					.findViewById(R.id.homeitem_replynum_text);

			// Width is the stored screen width less 130, and height is two floored thirds added
			// together. For 1080 the width is 950 and the height is 316 + 316 = 632, one less than
			// 2 * 950 / 3 = 633.
			int setWidth = SharedPrefrencesTool.getInt(mContext,
					"SCREEN_WIDTH_KEY") - 130;
			int setHeight = setWidth / 3 + setWidth / 3;

			MySetViewSizeTool.setViewHeighe(holder.imageLayout, setHeight,
					setWidth);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener can capture the item bound to this row.
		final HomeData data = dataList.get(position);

		// Both images are reloaded on every bind, replacing whatever a recycled row showed.
		universalimageloader.displayImage(data.getQuan_logo(),
				holder.communityImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1,
						R.drawable.ic_launcher));

		universalimageloader.displayImage(data.getFace(), holder.faceImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1,
						R.drawable.ic_launcher));

		holder.communityNameTextView.setText(data.getQuan_name());
		holder.otimeTextView.setText(data.getOtime());
		holder.cityTextView.setText(data.getCity());
		holder.contentTextView.setText(data.getContent());
		holder.nameTextView.setText(data.getName());
		holder.replyNumTextView.setText(data.getReplaynum());
		holder.imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The literal comes first, so a null flag falls through every branch instead of
				// throwing.
				if ("1".equals(data.getFlag())) {
					Intent intent = new Intent(mContext,
							CommunityReplyListActivity.class);
					Bundle bundle = new Bundle();
					// The topic object itself is passed, so its type must be Serializable for
					// putSerializable.
					bundle.putSerializable("CLASS_KEY", data.getTopic());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if ("2".equals(data.getFlag())) {// 保险
					Intent intent = new Intent(mContext,
							InsuranceDetailsActivity.class);
					// Branches "2" to "5" differ only in the target class; each passes the same id
					// extra.
					intent.putExtra("ID_KEY", data.getId());
					mContext.startActivity(intent);
				} else if ("3".equals(data.getFlag())) {// 早教
					Intent intent = new Intent(mContext,
							EducationfordetailsActivity.class);
					intent.putExtra("ID_KEY", data.getId());
					mContext.startActivity(intent);
				} else if ("4".equals(data.getFlag())) {// 商品
					Intent intent = new Intent(mContext, BlurbActivity.class);
					intent.putExtra("ID_KEY", data.getId());
					mContext.startActivity(intent);
				} else if ("5".equals(data.getFlag())) {// 优质站
					Intent intent = new Intent(mContext, WeiZhanActivity.class);
					intent.putExtra("ID_KEY", data.getId());
					mContext.startActivity(intent);
				}
			}
		});
		holder.communityImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout imageLayout;
		ImageView communityImageView;
		ImageView faceImageView;
		TextView communityNameTextView;
		TextView cityTextView;
		TextView otimeTextView;
		TextView contentTextView;
		TextView nameTextView;
		TextView replyNumTextView;
	}
}
