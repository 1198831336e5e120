/*
 * Binds course maps into a grid of square image cells with a name under each image. Each map is
 * read by the keys "i_p", "name", "id" and "intr". The caller supplies the image loader, the cell
 * width and the application object whose isLogging result decides, at click time, whether a tap
 * opens the course description or the login screen.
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
import com.velrivex.activity.activity.CouresDescriptionActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ResultCePingGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> courses;
	private ImageLoader universalimageloader;
	/**
	 * Applied as both height and width of each cell's image on every bind.
	 */
	private int width;
	private BaseApplication app;

	public ResultCePingGridViewAdapter(List<Map<String, String>> courses,
			Context mContext, ImageLoader universalimageloader, int width,
			BaseApplication app) {
		super();
		this.courses = courses;
		this.mContext = mContext;
		this.universalimageloader = universalimageloader;
		this.width = width;
		this.app = app;
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView photo;
		TextView name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_buchang, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.img_pic);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(viewHolder);

		} else {// 已经初始化，直接使用
			viewHolder = (ViewHolder) convertView.getTag();

		}
		Map<String, String> map = courses.get(position);
		String photoPath = map.get("i_p");
		viewHolder.name.setText(map.get("name"));
		// The existing layout params are changed in place and then set again so the view is
		// measured with the new size; this runs for recycled cells too, overriding the layout's
		// own size.
		android.view.ViewGroup.LayoutParams vlp = viewHolder.photo
				.getLayoutParams();
		vlp.height = width;
		vlp.width = width;
		viewHolder.photo.setLayoutParams(vlp);
		universalimageloader.displayImage(photoPath, viewHolder.photo,
				ToolImage.getFadeOptions(R.drawable.jiazai2,
						R.drawable.jiazai2, R.drawable.ic_launcher));
		// The listener looks up the map by position again when clicked, so it reads whatever is at
		// that position in the list at click time.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.isLogging()) {
					Map<String, String> map = courses.get(position);
					Intent intent = new Intent(mContext,
							CouresDescriptionActivity.class);
					String id = map.get("id");
					// Map.get returns null for an absent key, so a map without "id", "intr" or
					// "i_p" puts a null extra under ID_KEY, "intr" or "path".
					intent.putExtra("ID_KEY", id);
					intent.putExtra("intr", map.get("intr"));
					intent.putExtra("path", map.get("i_p"));
					mContext.startActivity(intent);

				} else {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				}

			}
		});

		return convertView;
	}
}
