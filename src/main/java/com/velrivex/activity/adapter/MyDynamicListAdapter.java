/*
 * Fills rows of listview_topics_item for a list of topics but binds only the title and sizes the
 * three photo boxes. The title is a fixed literal text parsed as HTML with a name-to-drawable
 * ImageGetter. The topics set only the row count and what getItem returns. A tap on the title or
 * on the row opens ReplyListActivity with no extras.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.ReplyListActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Topic;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.view.CustomListView;

import java.util.List;

public class MyDynamicListAdapter extends BaseAdapter{
	private Context mContext;
	private List<Topic> topics;
	private TopDataListAdapter topDataListAdapter;
	private CustomListView mTopListView;
	public MyDynamicListAdapter(List<Topic> topics, Context context)
	{
		this.topics=topics;
		mContext=context;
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
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		
		if(convertView==null)
		{
			LayoutInflater inflater=LayoutInflater.from(mContext);
			convertView=inflater.inflate(R.layout.listview_topics_item, parent,false);
			vh=new ViewHolder();
			
			vh.titleTextView=(TextView) convertView.findViewById(R.id.topics_title_text);
			vh.photo1ImageView=(ImageView) convertView.findViewById(R.id.topics_item_photo1);
			vh.photo2ImageView=(ImageView) convertView.findViewById(R.id.topics_item_photo2);
			vh.photo3ImageView=(ImageView) convertView.findViewById(R.id.topics_item_photo3);

			convertView.setTag(vh);
			
			// Square photo boxes one third of the stored screen width less 40 pixels: a stored 720
			// gives 720 / 3 - 40 = 200. They are sized only at inflation, and recycled rows keep
			// that size.
			int sWidth=SharedPrefrencesTool.getInt(mContext, "SCREEN_WIDTH_KEY");
			int width=sWidth/3-40;
			int Height=sWidth/3-40;
			MySetViewSizeTool.setViewHeighe(vh.photo1ImageView,Height,width);
			MySetViewSizeTool.setViewHeighe(vh.photo2ImageView,Height,width);
			MySetViewSizeTool.setViewHeighe(vh.photo3ImageView,Height,width);
			
		}else
		{
			vh=(ViewHolder) convertView.getTag();
		}
		// All three prefixes are empty here, so the HTML content holds no img tags and the
		// ImageGetter below is not called for this text.
		String icon="";
		String isNew=icon;
		String isHot=icon;
		String hasPic=icon;
		String content= isNew+isHot+hasPic+"沈妈妈妈妈妈妈妈妈妈妈妈妈妈是否阿斯蒂芬阿斯蒂芬阿道夫阿达阿斯蒂芬阿斯蒂芬大师傅阿斯蒂芬大师傅阿斯蒂芬阿斯蒂芬";
		CharSequence charSequence=Html.fromHtml(content,new Html.ImageGetter() {                

            @Override 

            public Drawable getDrawable(String source) {  
            	Drawable drawable =  mContext.getResources().getDrawable(getResourceId(source));   
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
                return drawable;  
            }
		},null ); 
		vh.titleTextView.setText(charSequence);
		vh.titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The title has its own listener, leading to the same screen as the row's, so a tap on the
		// text opens it too.
		vh.titleTextView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ReplyListActivity.class);
				mContext.startActivity(intent);
			}
			
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ReplyListActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Resolves a drawable name to its id by reading the static R.drawable field of that name by
	 * reflection; any failure, such as an unknown name, yields 0.
	 */
	public int getResourceId(String icon)
	{
		int id = 0;
	   try {
	    	id=Integer.parseInt(R.drawable.class.getField(icon).get(null).toString());
	    } catch (Exception e) {
	    	return 0;
	    }    
	    return id;
	}
	
	class ViewHolder {
		TextView titleTextView;
		ImageView photo1ImageView;
		ImageView photo2ImageView;
		ImageView photo3ImageView;
	}

}
