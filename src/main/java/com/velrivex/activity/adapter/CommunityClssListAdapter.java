/*
 * Binds Community entries to rows of the quanzi_child layout, showing a name, intro text, a
 * picture and a daily count. Rows are inflated once and recycled through a ViewHolder kept in the
 * view tag. The image loader field is fetched when a row is first inflated and shared by later
 * calls. The count is hidden when the entry's value is the string "gone", the join marker is
 * hidden on every bind, and no click handling is attached.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.info.Community;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunityClssListAdapter extends BaseAdapter {

	/**
	 * Read by position on every call, so it must not shrink without the list being refreshed.
	 */
	private List<Community> communities;
	private Context mContext;

	private ImageLoader universalimageloader;

	public CommunityClssListAdapter(List<Community> communities, Context context) {
		this.communities = communities;
		mContext = context;
	}

	@Override
	public int getCount() {
		return communities.size();
	}

	@Override
	public Object getItem(int position) {
		return communities.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the row id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Community community;
		ViewHolder holder;
		// Only new rows are inflated and looked up; recycled rows reuse the cached holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quanzi_child, parent, false);
			holder = new ViewHolder();

			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.tv_child_name);
			holder.todayNumTextView = (TextView) convertView
					.findViewById(R.id.tv_child_count);
			holder.intrTextView = (TextView) convertView
					.findViewById(R.id.tv_child_intr);
			holder.faceImageView = (ImageView) convertView
					.findViewById(R.id.img_childs_header);
			holder.img_child_join = (ImageView) convertView
					.findViewById(R.id.img_child_join);
			// The loader is obtained once per inflated row and kept in the shared field for
			// recycled rows.
			universalimageloader = ToolImage.initImageLoader(mContext);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fields are rebound on every call so recycled rows show the current entry.
		community = communities.get(position);
		holder.nameTextView.setText(community.getI_name());

		// "gone" acts as a sentinel: a count of "gone" hides the view, while "12" shows it with
		// the text 12. equals is called on the value itself, so the count must be non-null.
		if (community.getToday_count().equals("gone")) {

			holder.todayNumTextView.setVisibility(View.GONE);
		} else {
			// Visibility is reset because a recycled row may still be hidden from an earlier
			// "gone" entry.
			holder.todayNumTextView.setVisibility(View.VISIBLE);
			holder.todayNumTextView.setText(community.getToday_count());

		}

		// Hidden on every bind, whatever the entry holds.
		holder.img_child_join.setVisibility(View.GONE);
		holder.intrTextView.setText(community.getI_intr());

		universalimageloader.displayImage(community.getI_pic(),
				holder.faceImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2,
						R.drawable.jiazai2, R.drawable.ic_launcher));
		return convertView;
	}

	class ViewHolder {
		ImageView faceImageView;
		TextView nameTextView;
		TextView todayNumTextView;
		TextView intrTextView;
		ImageView img_child_join; // 用户是否加入此圈子标志。
	}

}
