/*
 * Binds a list of Insure records to rows inflated from listview_insure_item, showing company name,
 * product name and a picture whose box is sized from the stored screen width. A tap on a row
 * serializes that Insure under "CLASS_KEY" and opens InsuranceDetails2Activity. The image loader
 * is obtained when the first row is inflated and reused by every later bind.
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
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.InsuranceDetails2Activity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Insure;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 保险服务Adapter
 * Adapter for the insurance service list; a tap on a row opens its detail screen.
 * **/
public class InsureListAdapter extends BaseAdapter{

	private List<Insure> insures;
	private Context mContext;
	/**
	 * Set in getView's inflation branch; binds on recycled rows rely on it having been set by an
	 * earlier inflation.
	 */
	private ImageLoader universalimageloader;
	public InsureListAdapter(List<Insure> insures, Context context)
	{
		this.insures=insures;
		mContext=context;
	}
	@Override
	public int getCount() {
		return insures.size();
	}

	@Override
	public Object getItem(int position) {
		return insures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh=null;
		if(convertView==null)
		{
			LayoutInflater inflater=LayoutInflater.from(mContext);
			convertView=inflater.inflate(R.layout.listview_insure_item, parent,false);
			vh=new ViewHolder();
			universalimageloader=ToolImage.initImageLoader(mContext);
			vh.mImageView=(ImageView) convertView.findViewById(R.id.insureitem_image);	
			vh.mCompanyTextView=(TextView) convertView.findViewById(R.id.insureitem_company_text);
			vh.nameTextView=(TextView) convertView.findViewById(R.id.insureitem_name_text);
			convertView.setTag(vh);
			//get screen width
			int sWidth=SharedPrefrencesTool.getInt(mContext, "SCREEN_WIDTH_KEY")-50;
			int pHeight=sWidth/2;
			// sWidth is the width stored under SCREEN_WIDTH_KEY minus 50, and the height is half
			// of it. A stored 1080 gives a 1030 by 515 box, passed as height then width. This runs
			// only at inflation, since a recycled row keeps its size.
			MySetViewSizeTool.setViewHeighe(vh.mImageView,pHeight,sWidth);
		}else
		{
			vh=(ViewHolder) convertView.getTag();
		}
		// The record is final so the row's click listener captures the one bound at this position;
		// the listener is replaced on each bind as rows are recycled.
		final Insure insure=insures.get(position);
		vh.mCompanyTextView.setText(insure.getI_company_name());
		vh.nameTextView.setText(insure.getI_name());
		// Loading and empty-URI states show jiazai1, and a failed load shows ic_launcher.
		universalimageloader.displayImage(insure.getI_pic(), vh.mImageView,ToolImage.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.ic_launcher));
				
		vh.mCompanyTextView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent insureIntent=new Intent(mContext,InsuranceDetails2Activity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("CLASS_KEY", insure);
				insureIntent.putExtras(bundle);
				mContext.startActivity(insureIntent);
			}
		});
		
		
		return convertView;
	}
	class ViewHolder {
		TextView nameTextView;
		ImageView  mImageView;
		TextView mCompanyTextView;
	}

}
