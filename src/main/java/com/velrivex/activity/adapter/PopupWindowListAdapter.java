/*
 * Lists filter strings in a popup. Tapping a row copies its text into the given title view, sets
 * the title icon to ic_launcher and closes the popup. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivex.activity.R;

import java.util.List;

/**
 * 筛选下拉列表的适配器：点中一项后把它写到标题上，复位标题图标并关闭弹窗
 */
public class PopupWindowListAdapter extends BaseAdapter {
	private List<String> strs;
	private Context mContext;
	private PopupWindow pw;
	private TextView title;
	private ImageView titleImage;

	public PopupWindowListAdapter(List<String> strs, Context context,
			PopupWindow pw, TextView title, ImageView titleImage) {
		this.strs = strs;
		mContext = context;
		this.pw = pw;
		this.title = title;
		this.titleImage = titleImage;
	}

	@Override
	public int getCount() {
		return strs.size();
	}

	@Override
	public Object getItem(int position) {
		return strs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_popup_window_list, parent, false);
			vh = new ViewHolder();
			vh.textView = (TextView) convertView
					.findViewById(R.id.popup_window_list_text);
			// The holder is stored in the tag so recycled rows skip findViewById.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final String str = strs.get(position);
		vh.textView.setText(str);
		// The listener is set again on every bind, so a recycled row uses its current string
		// rather than the one it showed first.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText(str);
				titleImage.setImageResource(R.drawable.ic_launcher);
				pw.dismiss();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
