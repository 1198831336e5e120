/*
 * Shows ZaoJiaoActivity entries as rows with a wide image, a name and a time, and opens
 * EducationfordetailsActivity with the entry's id under "ID_KEY" on tap. New rows are inflated,
 * their views cached in a ViewHolder tag, and the image sized from a stored screen width. Recycled
 * rows skip that work and are only rebound. The image loader is fetched at first inflation into a
 * field that later binds share.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.EducationfordetailsActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.ZaoJiaoActivity;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EducationListAdapter extends BaseAdapter {

	/**
	 * Held as given; getCount, getItem and getView read it by position.
	 */
	private List<ZaoJiaoActivity> zaoJiaoActivities;
	private Context mContext;
	/**
	 * Null until the first row is inflated, then reused for all binds.
	 */
	private ImageLoader universalimageloader;
	public EducationListAdapter(List<ZaoJiaoActivity> zaoJiaoActivities,
			Context context) {
		this.zaoJiaoActivities = zaoJiaoActivities;
		mContext = context;
	}

	@Override
	public int getCount() {
		return zaoJiaoActivities.size();
	}

	@Override
	public Object getItem(int position) {
		return zaoJiaoActivities.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position is used as the id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ZaoJiaoActivity zaoJiaoActivity;
		ViewHolder holder;
		// Inflation, lookups and sizing happen only for new rows, since recycled rows keep their
		// sized views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_popularize_list_item, parent, false/*
																		 * attachToRoot
																		 */);
			holder = new ViewHolder();
			universalimageloader = ToolImage.initImageLoader(mContext);
			holder.faceImageView = (ImageView) convertView
					.findViewById(R.id.populist_face_image);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.populist_title_tx);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.populist_time_tx);

			// Width is the stored screen width less 20, and height is half of it: 1080 gives a
			// width of 1060 and a height of 530. The call passes height first.
			int setWidth = SharedPrefrencesTool.getInt(mContext,
					"SCREEN_WIDTH_KEY") - 20;
			int setHeight = setWidth / 2;

			MySetViewSizeTool.setViewHeighe(holder.faceImageView, setHeight,
					setWidth);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and image are rebound every call so recycled rows show the current entry.
		zaoJiaoActivity = zaoJiaoActivities.get(position);
		holder.nameTextView.setText(zaoJiaoActivity.getI_name());
		holder.timeTextView.setText(zaoJiaoActivity.getI_otime());
		
		universalimageloader.displayImage(zaoJiaoActivity.getI_face(),
				holder.faceImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1,
						R.drawable.ic_launcher));
		
		// The listener is reset per bind to capture the entry at this position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is read when the row is tapped, from the entry captured at bind time.
				String id = zaoJiaoActivity.getId();
				Intent intent = new Intent(mContext, EducationfordetailsActivity.class);
				intent.putExtra("ID_KEY", id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView faceImageView;
		TextView nameTextView;
		TextView timeTextView;
	}
}
