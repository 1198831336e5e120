/*
 * Renders topic rows with a title and three square photo slots. Taps on the title or on the row go
 * to the IStartActivityListener supplied by the host. The title text is a fixed string run through
 * Html.fromHtml, and the topic list only sets the row count and getItem. Any img tag in that HTML
 * is resolved to a drawable by getResourceId. The photo size comes from a screen width stored in
 * shared preferences.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Topic;
import com.velrivex.activity.inter.IStartActivityListener;
import com.velrivex.activity.util.MySetViewSizeTool;

import java.util.List;

public class BabyDynamicAdapter extends BaseAdapter{
	
	private List<Topic> topics; 
	private Context mContext;
	private IStartActivityListener activityListener;//传递item点击响应事件给Activity的接口
	
	public BabyDynamicAdapter(List<Topic> topics ,Context context ,IStartActivityListener  activityListener) {
		this.topics = topics;
		this.mContext = context;
		this.activityListener = activityListener;//传递item点击响应事件给Activity的接口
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
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_topics_item, parent, false);
			vh = new ViewHolder();
			vh.titleTextView = (TextView) convertView.findViewById(R.id.topics_title_text);
			vh.photo1ImageView = (ImageView) convertView.findViewById(R.id.topics_item_photo1);
			vh.photo2ImageView = (ImageView) convertView.findViewById(R.id.topics_item_photo2);
			vh.photo3ImageView = (ImageView) convertView.findViewById(R.id.topics_item_photo3);
			
			int width = SharedPrefrencesTool.getInt(mContext, "SCREEN_WIDTH_KEY");
			// Each photo gets a third of the screen width minus 40 pixels in both directions. For
			// example, a width of 1080 gives 360 - 40 = 320 pixels square. This is done only at
			// inflation, because recycled rows keep their size.
			int imageviewWidth = width/3 -40;
			int imageviewHeight = width/3 -40;
			
			MySetViewSizeTool.setViewHeighe(vh.photo1ImageView, imageviewHeight, imageviewWidth);
			MySetViewSizeTool.setViewHeighe(vh.photo2ImageView, imageviewHeight, imageviewWidth);
			MySetViewSizeTool.setViewHeighe(vh.photo3ImageView, imageviewHeight, imageviewWidth);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		String content = "沈妈妈妈妈妈妈妈妈妈妈妈妈是否阿斯蒂芬阿斯蒂芬阿道夫阿达阿斯蒂芬阿斯蒂芬大师傅阿斯蒂芬大师傅阿斯蒂芬阿斯蒂芬";
		Spanned htmlSpanned = Html.fromHtml(content, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				// getResourceId returns 0 for a name it cannot match, and getDrawable fails on id
				// 0.
				Drawable drawable = mContext.getResources().getDrawable(getResourceId(source));
				// Html image spans draw within the drawable's bounds, so the bounds are set here
				// to the drawable's intrinsic size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
	  }, null);
	  vh.titleTextView.setText(htmlSpanned);
	  // LinkMovementMethod makes any anchor spans in the title respond to taps.
	  vh.titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
	  vh.titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				activityListener.startActivity();
			}
		});
	  // Both the title and the whole row call the same listener, so a tap on either one reaches
	  // the host.
	  convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityListener.startActivity();
				
			}
		});
		return convertView;
	}


	class ViewHolder{
		ImageView  photo1ImageView  ;
		ImageView  photo2ImageView  ;
		ImageView  photo3ImageView  ;
		TextView   titleTextView  ;
	}
	
	/**
	 * Reads the static field of R.drawable named pVariableName through reflection, using get(null)
	 * because the field is static. The value is parsed back to an int from its string form. Any
	 * exception, such as an unknown name, yields 0.
	 */
	public int getResourceId( String pVariableName ) {
        try {
                return Integer.parseInt(R.drawable.class.getField(pVariableName).get(null).toString());
        } catch (Exception e) {
                return 0;
        }
	}
}
