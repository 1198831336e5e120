/*
 * Lists CommunityTopic entries as single-text rows from listview_top_topics_item. Tapping a row
 * opens CommunityReplyListActivity with the topic serialized under "CLASS_KEY". Rows are inflated
 * once and recycled through a ViewHolder in the view tag, and each bind sets the text and a new
 * click listener for the current position.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommunityReplyListActivity;
import com.velrivex.activity.info.CommunityTopic;

import java.lang.reflect.Field;
import java.util.List;

public class CommunityTopListAdapter extends BaseAdapter {

	/**
	 * Held as given and indexed by position in every adapter method.
	 */
	private List<CommunityTopic> topics;
	private Context mContext;

	public CommunityTopListAdapter(List<CommunityTopic> topics, Context context) {
		this.topics = topics;
		mContext = context;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row id equals the position.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommunityTopic communityTopic;
		ViewHolder holder;
		// Only new rows are inflated; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_top_topics_item, parent, false);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.top_topics_title_text);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		communityTopic = topics.get(position);
		String iContent = communityTopic.getI_content();
		String I_IsNew = communityTopic.getI_IsNew();
		String I_IsHot = communityTopic.getI_IsHot();
		String I_HasPic = communityTopic.getHasPic();

		String html = (I_IsNew + I_IsHot + I_HasPic) + iContent;

		// The content is set as a plain String, so any markup it contains is shown literally
		// rather than parsed.
		holder.titleTextView.setText(communityTopic.getI_content());

		// The listener is replaced on each bind so it captures the topic now at this position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CommunityReplyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CLASS_KEY", communityTopic);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Resolves a drawable field of that name on R.drawable by reflection; any exception returns 0.
	 */
	public int getResourceId(String resName) {
		int resId = 0;
		try {
			Field field = R.drawable.class.getField(resName);
			resId = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {

		}
		return resId;
	}

	class ViewHolder {

		TextView titleTextView;

	}
}
