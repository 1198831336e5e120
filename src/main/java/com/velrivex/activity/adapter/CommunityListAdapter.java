/*
 * Renders CommunityTopic entries as rows with the author name, elapsed time, reply count, an HTML
 * title and up to three photos. Tapping either the title or the row opens
 * CommunityReplyListActivity with the whole topic under "CLASS_KEY". The title is built by putting
 * the new, hot and has-picture markers ahead of the content and parsing the result with
 * Html.fromHtml. Its image callback resolves each img source to a drawable through getResourceId's
 * reflective lookup on R.drawable. Photo cells are sized once per inflated row from a stored
 * screen width, and each photo's visibility comes from the topic.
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
import com.velrivex.activity.activity.CommunityReplyListActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.List;

public class CommunityListAdapter extends BaseAdapter {

	/**
	 * Indexed directly by position in every adapter method; the list is not copied.
	 */
	private List<CommunityTopic> topics;
	private Context mContext;

	/**
	 * Fetched on first inflation and shared with later binds of recycled rows.
	 */
	private ImageLoader universalimageloader;

	public CommunityListAdapter(List<CommunityTopic> topics, Context context) {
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
		// The position is returned as the id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommunityTopic communityTopic;
		ViewHolder holder;
		// Lookups and sizing happen only for new rows; a recycled row already carries its holder
		// and sized photos.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_topics_item, parent, false);
			holder = new ViewHolder();
			universalimageloader = ToolImage.initImageLoader(mContext);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.topics_item_babyname_txt);
			holder.otimeTextView = (TextView) convertView
					.findViewById(R.id.topics_item_time_txt);
			holder.returnTextView = (TextView) convertView
					.findViewById(R.id.topics_item_returnnum_txt);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.topics_title_text);
			holder.photo1ImageView = (ImageView) convertView
					.findViewById(R.id.topics_item_photo1);
			holder.photo2ImageView = (ImageView) convertView
					.findViewById(R.id.topics_item_photo2);
			holder.photo3ImageView = (ImageView) convertView
					.findViewById(R.id.topics_item_photo3);

			// Width is read under "SCREEN_WIDTH_KEY"; each photo becomes a square a third of it
			// less 40. For example, 1080 gives 1080 / 3 - 40 = 320 on each side, and the calls
			// pass height before width.
			int screenWidth = SharedPrefrencesTool.getInt(mContext,
					"SCREEN_WIDTH_KEY");
			int setWidth = screenWidth / 3 - 40;
			int setHeight = screenWidth / 3 - 40;

			MySetViewSizeTool.setViewHeighe(holder.photo1ImageView, setHeight,
					setWidth);
			MySetViewSizeTool.setViewHeighe(holder.photo2ImageView, setHeight,
					setWidth);
			MySetViewSizeTool.setViewHeighe(holder.photo3ImageView, setHeight,
					setWidth);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		communityTopic = topics.get(position);
		String iContent = communityTopic.getI_content();
		String I_IsNew = communityTopic.getI_IsNew();
		String I_IsHot = communityTopic.getI_IsHot();
		// The markers are concatenated in the order new, hot, has-picture, followed by the
		// content, and the whole string is parsed as one HTML fragment.
		String I_HasPic = communityTopic.getHasPic();

		// Inline <img> tags refer to local drawables by field name
		CharSequence cs = Html.fromHtml((I_IsNew + I_IsHot + I_HasPic)
				+ iContent, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				// The img source is looked up as a drawable field name; an unknown name yields id
				// 0, which has no drawable, so the tag gets none.
				int id = getResourceId(source);
				if (id == 0) {
					return null;
				}
				// Html lays out the returned drawable by its bounds, so they are set to the
				// intrinsic size to show the image at its natural dimensions.
				Drawable d = mContext.getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;

			}

		}, null);

		holder.titleTextView.setText(cs);
		holder.nameTextView.setText(communityTopic.getI_name());
		holder.otimeTextView.setText(communityTopic.getDistance_time());
		holder.returnTextView.setText(communityTopic.getI_replay_num());
		// Lets links inside the parsed HTML respond to taps.
		holder.titleTextView.setMovementMethod(LinkMovementMethod.getInstance());

		String i_pic1 = communityTopic.getI_pic1();
		universalimageloader.displayImage(i_pic1, holder.photo1ImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2,
						R.drawable.jiazai2, R.drawable.ic_launcher));

		String i_pic2 = communityTopic.getI_pic2();
		universalimageloader.displayImage(i_pic2, holder.photo2ImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2,
						R.drawable.jiazai2, R.drawable.ic_launcher));

		String i_pic3 = communityTopic.getI_pic3();
		universalimageloader.displayImage(i_pic3, holder.photo3ImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2,
						R.drawable.jiazai2, R.drawable.ic_launcher));
		// These getters feed setVisibility directly, so they must return View.VISIBLE, INVISIBLE
		// or GONE; the value is reapplied on every bind, which resets recycled rows.
		holder.photo1ImageView.setVisibility(communityTopic.getI_pic1v());
		holder.photo2ImageView.setVisibility(communityTopic.getI_pic2v());
		holder.photo3ImageView.setVisibility(communityTopic.getI_pic3v());
		// Title and row lead to the same screen; putSerializable requires CommunityTopic to be
		// Serializable.
		holder.titleTextView.setOnClickListener(new View.OnClickListener() {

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
	 * Looks up a public static field named resName on R.drawable and parses its value into an int.
	 * Any exception, such as no such field or a null name, leaves the result at 0. An existing
	 * drawable name returns its id; an unknown name returns 0, which the image callback treats as
	 * no image.
	 */
	public int getResourceId(String resName) {
		int resId = 0;
		try {
			Field field = R.drawable.class.getField(resName);
			// The field is read statically (null target), and its boxed value goes through
			// toString and parseInt to become an int.
			resId = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {

		}
		return resId;
	}

	class ViewHolder {
		ImageView photo1ImageView;
		ImageView photo2ImageView;
		ImageView photo3ImageView;
		TextView nameTextView;
		TextView otimeTextView;
		TextView returnTextView;
		TextView titleTextView;

	}
}
