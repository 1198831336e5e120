/*
 * Binds discussion topics to rows of listview_topics_item: an HTML title, baby name, time, reply
 * count and up to three photos. The title is built by putting the topic's isNew, isHot and hasPic
 * strings before its content and parsing the result as HTML. An ImageGetter turns img sources into
 * drawables, looked up by name through getResourceId. Each photo's visibility comes from the
 * topic, and a tap on a row opens ReplyListActivity with the topic serialized under "CLASS_KEY".
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InteractionListAdapter extends BaseAdapter{

	private List<Topic> topics;
	private Context mContext;
	/**
	 * Obtained when the first row is inflated and reused for all later binds, including those on
	 * recycled rows.
	 */
	private ImageLoader universalimageloader;
	public InteractionListAdapter(List<Topic> topics, Context context)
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
			universalimageloader=ToolImage.initImageLoader(mContext);
			vh.titleTextView=(TextView) convertView.findViewById(R.id.topics_title_text);
			vh.babyNameTextView=(TextView) convertView.findViewById(R.id.topics_item_babyname_txt);
			vh.timeTextView=(TextView) convertView.findViewById(R.id.topics_item_time_txt);
			vh.returnTextView=(TextView) convertView.findViewById(R.id.topics_item_returnnum_txt);
			vh.photo1ImageView=(ImageView) convertView.findViewById(R.id.topics_item_photo1);
			vh.photo2ImageView=(ImageView) convertView.findViewById(R.id.topics_item_photo2);
			vh.photo3ImageView=(ImageView) convertView.findViewById(R.id.topics_item_photo3);
			
			// Each photo box is a square one third of the stored screen width less 40 pixels: a
			// stored 1080 gives 1080 / 3 - 40 = 320 on both sides. The size is set once at
			// inflation and kept by recycled rows.
			int sWidth=SharedPrefrencesTool.getInt(mContext, "SCREEN_WIDTH_KEY");
			int width=sWidth/3-40;
			int Height=sWidth/3-40;
			MySetViewSizeTool.setViewHeighe(vh.photo1ImageView,Height,width);
			MySetViewSizeTool.setViewHeighe(vh.photo2ImageView,Height,width);
			MySetViewSizeTool.setViewHeighe(vh.photo3ImageView,Height,width);
	
			convertView.setTag(vh);
		}else
		{
			vh=(ViewHolder) convertView.getTag();
		}
		final Topic topic=topics.get(position);
		String isNew=topic.getIsNew();
		String isHot=topic.getIsHot();
		String hasPic=topic.getHasPic();
		// The three flag strings come first, so any markup they hold, such as img tags naming
		// drawables, is parsed as icons before the text. A null flag would be concatenated as the
		// text "null".
		String content= isNew+isHot+hasPic+topic.getI_content();
		CharSequence charSequence=Html.fromHtml(content,new Html.ImageGetter() {                

            @Override 

            public Drawable getDrawable(String source) {  
            	// An unknown icon name (a web image, say) resolves to 0, which is no drawable:
            	// null makes Html show its placeholder instead.
            	int id = getResourceId(source);
            	if (id == 0) {
            		return null;
            	}
            	Drawable drawable =  mContext.getResources().getDrawable(id);   
                // Without bounds a drawable has zero size and Html would show nothing; the
                // intrinsic size keeps the icon at its natural dimensions.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
                return drawable;  
            }
		},null ); 
		vh.titleTextView.setText(charSequence);
		// LinkMovementMethod makes links in the parsed HTML respond to taps.
		vh.titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		vh.babyNameTextView.setText(topic.getBaby_name());
		vh.timeTextView.setText(topic.getI_otime());
		vh.returnTextView.setText(topic.getI_replay());
		universalimageloader.displayImage(topic.getI_pic1(), vh.photo1ImageView,ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		universalimageloader.displayImage(topic.getI_pic2(), vh.photo2ImageView,ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		universalimageloader.displayImage(topic.getI_pic3(), vh.photo3ImageView,ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		// getI_pic1v goes straight to setVisibility, so it must hold View.VISIBLE, INVISIBLE or
		// GONE. A hidden photo still had its load started above.
		vh.photo1ImageView.setVisibility(topic.getI_pic1v());
		vh.photo2ImageView.setVisibility(topic.getI_pic2v());
		vh.photo3ImageView.setVisibility(topic.getI_pic3v());
		
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				//跳转
				Intent intent=new Intent(mContext,ReplyListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("CLASS_KEY", topic);	
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				
			}
			
		});

		return convertView;
	}
	
	/**
	 * Reads the public static field named icon in R.drawable by reflection and parses its value as
	 * the resource id, so "ic_launcher" returns R.drawable.ic_launcher. Any failure, such as no
	 * field of that name or a null name, is caught and gives 0.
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
		TextView babyNameTextView;
		TextView timeTextView;
		TextView returnTextView;
		ImageView photo1ImageView;
		ImageView photo2ImageView;
		ImageView photo3ImageView;
	}


}
