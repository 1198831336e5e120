/*
 * Gives one row per Problem in the list, each inflated from the same layout with nothing bound to
 * it.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.activity.R;
import com.velrivex.activity.info.Problem;

import java.util.List;

/**
 * 宝宝问题列表的适配器：Problem 没有字段，每一项显示同一行
 */
public class ProblemListAdapter extends BaseAdapter {
	private List<Problem> problems;
	private Context mContext;

	public ProblemListAdapter(List<Problem> problems, Context context) {
		this.problems = problems;
		mContext = context;
	}

	@Override
	public int getCount() {
		return problems.size();
	}

	@Override
	public Object getItem(int position) {
		return problems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are returned as they are, since no per-item data is set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_problem_list, parent, false);
		}
		return convertView;
	}
}
