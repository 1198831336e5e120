/*
 * Binds Message records to rows of listview_msglist_item showing the sender's face image, content,
 * partner name and relative time. A tap on a row starts MsgReturnlistActivity with the message's
 * blog id under "ID_KEY". The image loader comes from ToolImage.initImageLoader when the first row
 * is inflated and serves every later bind.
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
import com.velrivex.activity.activity.MsgReturnlistActivity;
import com.velrivex.activity.info.Message;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgListAdapter extends BaseAdapter{

	private List<Message> messages;
	private Context mContext;
	private ImageLoader universalimageloader;
	public MsgListAdapter(List<Message> messages, Context context)
	{
		this.messages=messages;
		mContext=context;
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		
		// A null convertView means a new row: the layout is inflated and its views are cached in a
		// ViewHolder tag. Recycled rows go straight to the tag, so binds on them use the loader
		// set by an earlier inflation.
		if(convertView==null)
		{
			LayoutInflater inflater=LayoutInflater.from(mContext);
			convertView=inflater.inflate(R.layout.listview_msglist_item, parent,false);
			vh=new ViewHolder();
			universalimageloader=ToolImage.initImageLoader(mContext);
			vh.faceImageView=(ImageView) convertView.findViewById(R.id.msglist_face_image);
			vh.contentTextView=(TextView) convertView.findViewById(R.id.msglist_content_text);
			vh.nameTextView=(TextView) convertView.findViewById(R.id.msglist_nametext);
			vh.otimeTextView=(TextView) convertView.findViewById(R.id.msglist_otimetext);
			convertView.setTag(vh);
		}else
		{
			vh=(ViewHolder) convertView.getTag();
		}
		
		// Final so the click listener captures this row's message; the listener is replaced on
		// every bind, so a recycled row opens the message now shown rather than its previous one.
		final Message message=messages.get(position);
		// Loading and empty-URI states show jiazai2, and a failed load shows jiazai.
		universalimageloader.displayImage(message.getFace(), vh.faceImageView,ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai));		
		vh.contentTextView.setText(message.getI_content());
		vh.nameTextView.setText(message.getPartner_name());
		vh.otimeTextView.setText(message.getDistance_time());

		convertView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(mContext,MsgReturnlistActivity.class);
				intent.putExtra("ID_KEY", message.getBlog_id());
				mContext.startActivity(intent);
			}
			
		});

		return convertView;
	}
		
	class ViewHolder {
		ImageView faceImageView;
		TextView nameTextView;	
		TextView contentTextView;
		TextView otimeTextView;
	}
}
