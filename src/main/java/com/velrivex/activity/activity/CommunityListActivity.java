/*
 * Shows the community topic screen: onCreate sets the layout, fills topics, then wires the back
 * image so that it closes the activity.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CommunityListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.Topic;
import com.velrivex.activity.inter.IStartActivityListener;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * Community topic list. The topics are placeholders and the list view is never bound.
 */
public class CommunityListActivity extends BaseActivity {
	private XListView listXListView;
	private List<Topic> topics;
	private CommunityListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_list);
		topics = new ArrayList<Topic>();
		loadData();
		initView();
		initEvent();
	}

	private void initView() {
	}

	/**
	 * Adds 50 empty Topic objects, one per pass, to the list made in onCreate, which must exist
	 * before this runs.
	 */
	private void loadData() {
		for (int i = 0; i < 50; i++) {
			Topic topic = new Topic();
			topics.add(topic);
		}
	}

	private void initEvent() {
		findViewById(R.id.communitylist_back_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunityListActivity.this.finish();
			}
		});
	}
	/**
	 * Opens ReplyListActivity whenever its startActivity callback is called.
	 */
	private IStartActivityListener listener=new IStartActivityListener(){

		@Override
		public void startActivity() {
			Intent intent=new Intent(CommunityListActivity.this,ReplyListActivity.class);
			CommunityListActivity.this.startActivity(intent);
		}
		
	};
	/**
	 * Network results are ignored on this screen.
	 */
	@Override
	public void update(String result, String request) {
		
	}

}
