/*
 * Binds a list of Commodity objects to ListView rows that show an image, name, intro text and
 * price. Tapping a row opens BlurbActivity with that commodity's id under "ID_KEY". getView
 * inflates a row only when no recycled view is supplied, and caches the child views in a
 * ViewHolder stored as the view's tag. At that same point it fetches the image loader into a field
 * that later calls share.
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
import com.velrivex.activity.activity.BlurbActivity;
import com.velrivex.activity.info.Commodity;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommodityListAdapter extends BaseAdapter {

	/**
	 * Stored as given, not copied; getCount, getItem and getView all index into it, so positions
	 * must stay within its current size.
	 */
	private List<Commodity> mCommodities;
	private Context mContext;
	/**
	 * Assigned in getView when a row is first inflated and reused for every recycled row after
	 * that; it is null until the first inflation.
	 */
	private ImageLoader universalimageloader;

	public CommodityListAdapter(List<Commodity> commodities, Context context) {
		mCommodities = commodities;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mCommodities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommodities.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row id is just the position, so ids shift whenever items are inserted or removed.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Commodity commodity;
		ViewHolder holder;
		// Inflation and findViewById run only for new rows; a recycled row gets its holder back
		// from the tag instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_commodity_item, parent, false);
			holder = new ViewHolder();
			universalimageloader = ToolImage.initImageLoader(mContext);
			holder.faceImageView = (ImageView) convertView
					.findViewById(R.id.commodity_item_face_image);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.commodity_item_name_text);
			holder.intrTextView = (TextView) convertView
					.findViewById(R.id.commodity_item_intr_text);
			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.commodity_item_price_text);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Data is bound on every call, new or recycled, so a reused row shows the values for the
		// position it now occupies.
		commodity = mCommodities.get(position);
		holder.nameTextView.setText(commodity.getI_name());
		holder.intrTextView.setText(commodity.getI_content());
		holder.priceTextView.setText(commodity.getI_price());
		String url = commodity.getI_pic();
		universalimageloader.displayImage(url, holder.faceImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2,
						R.drawable.jiazai2, R.drawable.jiazai));
		// A fresh listener is set on each bind so that it captures the commodity at this position,
		// not the one the recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BlurbActivity.class);
				intent.putExtra("ID_KEY", commodity.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView faceImageView;
		TextView nameTextView;
		TextView intrTextView;

		TextView priceTextView;
	}
}
