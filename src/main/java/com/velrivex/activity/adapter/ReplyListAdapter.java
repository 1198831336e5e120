/*
 * Binds each Reply in a list to one row showing its text, name, time, avatar and up to nine photo
 * slots. getView inflates a row or reuses a recycled one through ViewHolder, then refreshes every
 * per-reply value: texts, which photo slots show, images loaded by a Universal Image Loader
 * instance, and click listeners. A photo click opens ShowPhotoActivity with a PhotoList made from
 * the visible photo paths and a start position. An avatar click opens one of two profile
 * activities, or does nothing, depending on two string fields of the reply.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.BabyHomePagerActivity;
import com.velrivex.activity.activity.ShowPhotoActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.PhotoList;
import com.velrivex.activity.info.Reply;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference from the constructor; getCount, getItem and getView all index into it, so
	 * every position passed in must be below its current size.
	 */
	private List<Reply> replies;

	public ReplyListAdapter(List<Reply> replies, Context mContext) {
		super();
		this.replies = replies;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	/**
	 * Reassigned from ToolImage.initImageLoader at the start of every getView call and used only
	 * inside getView.
	 */
	private ImageLoader universalimageloader;

	/**
	 * Caches the view lookups for one inflated row; it is stored as the row's tag so a recycled
	 * row skips findViewById.
	 */
	class ViewHolder {
		ImageView photo1ImageView;
		ImageView photo2ImageView;
		ImageView photo3ImageView;
		ImageView photo4ImageView;
		ImageView photo5ImageView;
		ImageView photo6ImageView;
		ImageView photo7ImageView;
		ImageView photo8ImageView;
		ImageView photo9ImageView;
		ImageView babyFace;// 用户头像
		TextView contentTextView;
		TextView babyName;// 宝宝昵称
		TextView otime;// 宝宝发言时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Runs for every row bound, before any displayImage call below uses the field.
		universalimageloader = ToolImage.initImageLoader(mContext);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_replylist_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.photo1ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo1_image);
			viewHolder.photo2ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo2_image);
			viewHolder.photo3ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo3_image);
			viewHolder.photo4ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo4_image);
			viewHolder.photo5ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo5_image);
			viewHolder.photo6ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo6_image);
			viewHolder.photo7ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo7_image);
			viewHolder.photo8ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo8_image);
			viewHolder.photo9ImageView = (ImageView) convertView
					.findViewById(R.id.replylist_item_photo9_image);

			// Slot sizes are computed only when a row is first inflated; recycled rows keep the
			// sizes set here, so a change to the stored width only affects newly inflated rows.
			int screenwidth = SharedPrefrencesTool.getInt(mContext,
					"SCREEN_WIDTH_KEY");
			// Square cells with integer division, for example a stored width of 1080 gives 1080 /
			// 3 - 80 = 280 for both sides; a stored width below 243 gives zero or a negative size.
			int realWidth = screenwidth / 3 - 80;
			int realHeight = screenwidth / 3 - 80;

			// 设置图片的大小
			MySetViewSizeTool.setViewHeighe(viewHolder.photo1ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo2ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo3ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo4ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo5ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo6ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo7ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo8ImageView,
					realHeight, realWidth);
			MySetViewSizeTool.setViewHeighe(viewHolder.photo9ImageView,
					realHeight, realWidth);

			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.replylist_item_content_text);
			viewHolder.babyName = (TextView) convertView
					.findViewById(R.id.replylist_item_babyname_text);
			viewHolder.otime = (TextView) convertView
					.findViewById(R.id.replylist_item_otime_text);

			viewHolder.babyFace = (ImageView) convertView
					.findViewById(R.id.replylist_item_babyface_image);

			// Without the tag the else branch could not recover the holder from a recycled row.
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Declared final so the anonymous click listeners below can capture it.
		final Reply reply = replies.get(position);

		viewHolder.contentTextView.setText(reply.getI_content());
		viewHolder.babyName.setText(reply.getBaby_name());
		viewHolder.otime.setText(reply.getI_otime());

		// A new list is built on every bind and shared by all nine photo listeners of this row, so
		// a recycled row never keeps the previous reply's paths.
		final List<String> photoPaths = new ArrayList<String>();
		// Only shown photos go into the list, in slot order. Every "1_" in the path is removed, not
		// just a prefix.
		if (reply.getI_pic1v() == View.VISIBLE) {
			// replaceAll takes a regex, but "1_" has no special characters, so it matches
			// literally; for example "a/1_b.jpg" becomes "a/b.jpg" and "x11_y" becomes "x1y".
			photoPaths.add(reply.getI_pic1().replaceAll("1_", ""));
		}
		if (reply.getI_pic2v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic2().replaceAll("1_", ""));
		}
		if (reply.getI_pic3v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic3().replaceAll("1_", ""));
		}
		if (reply.getI_pic4v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic4().replaceAll("1_", ""));
		}
		if (reply.getI_pic5v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic5().replaceAll("1_", ""));
		}
		if (reply.getI_pic6v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic6().replaceAll("1_", ""));
		}
		if (reply.getI_pic7v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic7().replaceAll("1_", ""));
		}
		if (reply.getI_pic8v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic8().replaceAll("1_", ""));
		}
		if (reply.getI_pic9v() == View.VISIBLE) {
			photoPaths.add(reply.getI_pic9().replaceAll("1_", ""));
		}

		// Visibility has to be set on every bind, not only on inflation, because a recycled row
		// still carries the previous reply's slot states; any value other than View.VISIBLE was
		// also left out of photoPaths above.
		viewHolder.photo1ImageView.setVisibility(reply.getI_pic1v());
		viewHolder.photo2ImageView.setVisibility(reply.getI_pic2v());
		viewHolder.photo3ImageView.setVisibility(reply.getI_pic3v());
		viewHolder.photo4ImageView.setVisibility(reply.getI_pic4v());
		viewHolder.photo5ImageView.setVisibility(reply.getI_pic5v());
		viewHolder.photo6ImageView.setVisibility(reply.getI_pic6v());
		viewHolder.photo7ImageView.setVisibility(reply.getI_pic7v());
		viewHolder.photo8ImageView.setVisibility(reply.getI_pic8v());
		viewHolder.photo9ImageView.setVisibility(reply.getI_pic9v());

		// Each slot's listener passes its fixed slot index as the start position (0 for slot 1
		// through 8 for slot 9), together with the shared photoPaths list; listeners are replaced
		// on each bind so they always refer to the current reply.
		viewHolder.photo1ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(0);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				// The PhotoList travels as a Serializable extra under the key "list", which the
				// receiving activity has to read with the same key.
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo2ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(1);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo3ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(2);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo4ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(3);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo5ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(4);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo6ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(5);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo7ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(6);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});

		viewHolder.photo8ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(7);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		viewHolder.photo9ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoList pl = new PhotoList();
				pl.setPhotoList(photoPaths);
				pl.setPosition(8);
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", pl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		// Images load from the raw getI_pic paths, with any "1_" still in them, unlike the trimmed
		// paths passed to the viewer; every slot is requested, including hidden ones.
		universalimageloader.displayImage(reply.getI_pic1(),
				viewHolder.photo1ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic2(),
				viewHolder.photo2ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic3(),
				viewHolder.photo3ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic4(),
				viewHolder.photo4ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic5(),
				viewHolder.photo5ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic6(),
				viewHolder.photo6ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic7(),
				viewHolder.photo7ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic8(),
				viewHolder.photo8ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));
		universalimageloader.displayImage(reply.getI_pic9(),
				viewHolder.photo9ImageView, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));

		// The avatar uses the same fade options as the photo slots.
		universalimageloader.displayImage(reply.getI_user_face(),
				viewHolder.babyFace, ToolImage.getFadeOptions(
						R.drawable.jiazai2, R.drawable.jiazai2,
						R.drawable.ic_launcher));

		// Nothing happens when getUser_real is "0"; otherwise getI_xpert "0" opens
		// BabyHomePagerActivity and any other value opens WeiZhanActivity, both with the reply's
		// user id under ID_KEY. equals is called on the field values, so a null field throws when
		// clicked.
		viewHolder.babyFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!reply.getUser_real().equals("0")) {
					if (reply.getI_xpert().equals("0")) {
						// Logs the reply user id at error level with an empty tag on each such
						// click.
						Log.e("", "宝宝ID" + reply.getReply_userid());
						Intent intent = new Intent(mContext,
								BabyHomePagerActivity.class);
						intent.putExtra("ID_KEY", reply.getReply_userid());
						mContext.startActivity(intent);
					} else {

						Intent intent1 = new Intent(mContext,
								WeiZhanActivity.class);
						intent1.putExtra("ID_KEY", reply.getReply_userid());
						mContext.startActivity(intent1);

					}
				}
			}
		});
		// The row returned is either the newly inflated view or the recycled one, now holding this
		// reply's values.
		return convertView;
	}

}
