/*
 * Shows a list of image paths or URIs, one per row of listview_photolist_item, loading each
 * through an ImageLoader the caller supplies rather than one created here. getItem returns the
 * path string at that position.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrivex.activity.R;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter{
	private List<String> mPathlist;
	private Context mContext;
	private  ImageLoader universalimageloader;  

	public PhotoListAdapter(List<String> mPathlist,Context mContext,ImageLoader imageLoader)
	{
		this.mPathlist=mPathlist;
		this.mContext=mContext;
		// The loader must be non-null before the first getView, since each bind calls displayImage
		// on it directly.
		universalimageloader=imageLoader;
	}
	@Override
	public int getCount() {
		return mPathlist.size();
	}
	@Override
	public Object getItem(int position) {
		return mPathlist.get(position);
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
			convertView=inflater.inflate(R.layout.listview_photolist_item, parent,false);
			vh=new ViewHolder();	
			vh.photo=(ImageView) convertView.findViewById(R.id.photolistitem_photo_image);
			convertView.setTag(vh);
		}else
		{
			vh=(ViewHolder) convertView.getTag();
		}
		
		String photoPath=mPathlist.get(position);
		// Loading and empty-URI states show jiazai2, and a failed load shows ic_launcher. A
		// recycled row is given the new path on each bind.
		universalimageloader.displayImage(photoPath, vh.photo,ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		
		return convertView;
	}
	
	class ViewHolder {
		 ImageView photo;
	}
}
