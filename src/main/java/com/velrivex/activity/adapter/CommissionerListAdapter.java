/*
 * Lists commissioners by name and face image, with images loaded through Universal Image Loader.
 * Tapping a row opens WeiZhanActivity with that commissioner's id under ID_KEY. Row views are
 * recycled through a ViewHolder stored as each view's tag.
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
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommissionerListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Commissioner> commissioners;
	private ImageLoader universalimageloader;
	
	public CommissionerListAdapter(List<Commissioner> commissioners,Context context) {
		this.commissioners = commissioners;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return commissioners.size();
	}

	@Override
	public Object getItem(int position) {
		return commissioners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_commiss_item, parent, false);
			vh = new ViewHolder();
			// The loader is fetched only when a new row is inflated, and recycled rows reuse the
			// stored field.
			universalimageloader = ToolImage.initImageLoader(mContext);
			vh.nameTextView = (TextView) convertView.findViewById(R.id.insuredatails_commissioner_name);
			vh.faceImageView = (ImageView) convertView.findViewById(R.id.insuredatails_commissioner_face);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listener captures this row's commissioner. Since the
		// listener is rebound on every call, a recycled row opens the commissioner it now shows.
		final Commissioner commissioner = commissioners.get(position);
		vh.nameTextView.setText(commissioner.getI_name());
		universalimageloader.displayImage(commissioner.getI_face(), vh.faceImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,WeiZhanActivity.class);
				intent.putExtra("ID_KEY", commissioner.getId());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		TextView nameTextView ;
		ImageView faceImageView ;
	}
}
