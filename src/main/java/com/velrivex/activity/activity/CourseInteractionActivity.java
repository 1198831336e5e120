/*
 * Lists the posts of one course part, twenty at a time. loadData sends a page request, update
 * passes the reply to mHandler, and mHandler appends the parsed Topic items to topics, which the
 * adapter displays. page is the next page to ask for and loadingPage is the last page asked for;
 * together they let mHandler drop a repeated reply. The layout and its listeners are built only
 * when page 1 arrives, including after a reload triggered by the publish screen's result.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.InteractionListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.Topic;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程界面的互动模块界面展示
 */
public class CourseInteractionActivity extends BaseActivity {
	//ListView数据请求编码
	private static final int BLOG_LIST = 1;

	//存储互动信息数据集合
	private List<Topic> topics;
	//列表适配器
	private InteractionListAdapter listAdapter;
	//当前请求的页码
	private int page = 1;
	//互动列表
	private ListView listXListView;
	//定义课堂页面跳转过来的ID,确定动态信息
	private String blogID;
	//最近一次请求的页码
	private int loadingPage = 1;

	/**
	 * The layout is set only after the first page or its error arrives, in mHandler, so no view
	 * exists until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLodingDialog("正在加载···");
		// topics is created before the first request because the handler appends to it and the
		// adapter is later built on it.
		topics = new ArrayList<Topic>();
		// blogID is the part id sent with every page request and passed on to the publish screen.
		blogID = getIntent().getStringExtra("ID_KEY");
		//请求数据
		loadData(page);
	}

	private void initView() {
		setContentView(R.layout.activity_community_list);
		listXListView = (ListView) findViewById(R.id.communitylist_listview);
		//以列表的形式显示数据
		listAdapter = new InteractionListAdapter(topics, CourseInteractionActivity.this);
		listXListView.setAdapter(listAdapter);
	}

	//获取互动数据信息
	private void loadData(int position) {
		// Recorded before sending so that mHandler can tell whether a reply is for a page it has
		// already received.
		loadingPage = position;
		Map<String, String> params = new HashMap<String, String>();
		params.put("part_id", blogID);
		Log.e("", "activiID" + blogID);
		// I_p_1 is the page number, which starts at 1.
		params.put("I_p_1", String.valueOf(position));
		//每页显示默认的信息数量
		params.put("I_p_2", "20");
		// The reply comes back through update, which matches on this same URL.
		new HttpRequestBase("http://service.earlylearn.example/service.asmx/Get_List_Part_Blog", params, this, CourseInteractionActivity.this).getDataforVolley();
	}

	/**
	 * 控件的监听事件
	 */
	private void initEvent() {
		findViewById(R.id.communitylist_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.communitylist_fabu_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseInteractionActivity.this, AddClassroomBlogActivity.class);
				intent.putExtra("ID_KEY", blogID);
				// The publish screen is started for a result so that onActivityResult can reload
				// the list after a post.
				startActivityForResult(intent, 1);
			}
		});

		// A request is sent each time scrolling stops on the last row. Each reply appends its
		// items to topics and advances page; a second reply for the same page is dropped.
		listXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Trace: after page 1, page is 2, so stopping at the bottom sends page 2. If that
			// happens twice before the reply, loadingPage stays 2; the first reply moves page to
			// 3, so the second meets loadingPage 2 < page 3 and is dropped.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当滑动到ListView最后一条的时候
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					//加载下一页数据
					loadData(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}


	/**
	 * The publish screen returns resultCode 2 with ISLOAD_KEY set to true to ask for a reload.
	 * Resetting page to 1 makes the handler rebuild the view from the first page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//判断是否可以刷新此页面
		if (resultCode == 2) {
			if (data.getBooleanExtra("ISLOAD_KEY", false)) {
				// listAdapter exists here because the publish screen opens only from a button
				// wired in initEvent, which runs after initView.
				page = 1;
				topics.clear();
				// Clearing topics and notifying the adapter empties the visible list before page 1
				// is fetched again. Page 1's reply then calls initView, which sets the layout, a
				// new adapter and new listeners again.
				listAdapter.notifyDataSetChanged();
				loadData(page);
			}
		}
	}

	@Override
	public void update(String json, String url) {
		// Replies for any other URL are ignored.
		if (url.equals("http://service.earlylearn.example/service.asmx/Get_List_Part_Blog")) {
			Message msg = new Message();
			msg.what = BLOG_LIST;
			msg.obj = json;
			Log.e("", json);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * page decides the path here: page 1 builds the view and its listeners, and later pages
	 * only notify the adapter. In both cases page moves to the next page after the reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case BLOG_LIST:
					String json = msg.obj.toString();
					// 这一页已经收到过（同一页请求了两次）时不再追加
					if (loadingPage < page) {
						break;
					}

					Log.e("", "获取课堂互动JSON" + json);
					// On an error reply page does not advance, so the next request asks for the
					// same page again.
					String str = JSONUtils.getErrorMsg(json);
					if (str != null) {
						dismissLodingDialog();
						showToast(str);
						// 第一页出错时仍然展示页面，滑到底部会再次请求第一页
						if (page == 1) {
							initView();
							initEvent();
						}
						break;
					}
					try {
						JSONArray jsonArray = new JSONArray(json);
						// Only the first array element is read, and its I_List holds this page's
						// posts.
						for (int i = 0; i < 1; i++) {
							JSONObject returnMsg = jsonArray.getJSONObject(i);
							//互动JSON对象
							JSONArray jsonMsg = returnMsg.getJSONArray("I_List");
							for (int t = 0; t < jsonMsg.length(); t++) {
								JSONObject jsonlist = jsonMsg.getJSONObject(t);
								String id = jsonlist.getString("id");//blog的ID
								String i_class_part = jsonlist.getString("i_class_part");// class_id
								String i_sort = jsonlist.getString("i_sort");
								String content = jsonlist.getString("i_content");//内容
								// Post text arrives URL-encoded and is decoded as UTF-8.
								String i_content = URLDecoder.decode(content, "UTF-8");
								String i_p_1 = "";
								String i_p_2 = "";
								String i_p_3 = "";
								// These defaults are overwritten just below.
								int v_1 = View.GONE;
								int v_2 = View.GONE;
								int v_3 = View.GONE;
								JSONArray jsonPic = jsonlist.getJSONArray("i_pic");
								String[] pic = new String[jsonPic.length()];
								for (int a = 0; a < jsonPic.length(); a++) {
									JSONObject object = jsonPic.getJSONObject(a);
									pic[a] = object.getString("i_p");
								}
								// At most three pictures are kept. With two entries, pic1 and pic2
								// get the paths and VISIBLE, while pic3 gets "" and GONE; a fourth
								// or later entry is ignored.
								i_p_1 = pic.length > 0 ? pic[0] : "";
								v_1 = pic.length > 0 ? View.VISIBLE : View.GONE;
								i_p_2 = pic.length > 1 ? pic[1] : "";
								v_2 = pic.length > 1 ? View.VISIBLE : View.GONE;
								i_p_3 = pic.length > 2 ? pic[2] : "";
								v_3 = pic.length > 2 ? View.VISIBLE : View.GONE;
								String i_distance_time = jsonlist.getString("i_distance_time");//发表时间
								String i_otime = jsonlist.getString("i_otime");//原始发表时间
								String i_user_id = jsonlist.getString("i_user_id");//发表者ID
								String i_Forward = jsonlist.getString("i_Forward");//是否转发
								String i_zan = jsonlist.getString("i_zan");//是否点赞
								String i_Forward_Num = jsonlist.getString("i_Forward_Num");//转发数
								String i_Album = jsonlist.getString("i_Album");
								String baby_name = jsonlist.getString("baby_name");//发表者宝宝姓名
								String age_month = jsonlist.getString("age_month");//发表者宝宝月龄
								String age_day = jsonlist.getString("age_day");//发表者宝宝天龄
								JSONArray jsonFace = jsonlist.getJSONArray("i_user_face");//宝宝头像
								// Only the first face entry is used. An empty i_user_face array
								// throws JSONException, which ends parsing of this page and keeps
								// the posts already added.
								JSONObject faceObject = jsonFace.getJSONObject(0);
								String i_user_face = faceObject.getString("i_p");

								String i_replay = jsonlist.getString("i_replay");//评论数

								String isNew = jsonlist.getString("isNew");//是否新发布
								String isHot = jsonlist.getString("isHot");//是否热帖
								String hasPic = jsonlist.getString("hasPic");//是否有图




								// When a flag is "1" it becomes an img tag string naming kind_02,
								// kind_03 or kind_01; otherwise it becomes an empty string. The
								// flag is stored on the topic in that form.
								if (isNew.equals("1")) {
									isNew = "<img src='kind_02'/>  ";
								} else {
									isNew = "";
								}

								if (isHot.equals("1")) {
									isHot = "<img src='kind_03'/>  ";
								} else {
									isHot = "";
								}

								if (hasPic.equals("1")) {
									hasPic = "<img src='kind_01'/>  ";
								} else {
									hasPic = "";
								}


								Topic topic = new Topic();
								topic.setId(id);
								topic.setI_class_part(i_class_part);
								topic.setI_sort(i_sort);
								topic.setI_content(i_content);
								topic.setI_distance_time(i_distance_time);
								topic.setI_otime(i_otime);
								topic.setI_user_id(i_user_id);
								topic.setI_Forward(i_Forward);
								topic.setI_zan(i_zan);
								topic.setI_Forward_Num(i_Forward_Num);
								topic.setI_Album(i_Album);
								topic.setBaby_name(baby_name);
								topic.setAge_month(age_month);
								topic.setAge_day(age_day);
								topic.setI_user_face(i_user_face);
								topic.setI_replay(i_replay);
								topic.setIsNew(isNew);
								topic.setIsHot(isHot);
								topic.setHasPic(hasPic);
								topic.setI_pic1(i_p_1);
								topic.setI_pic1v(v_1);
								topic.setI_pic2(i_p_2);
								topic.setI_pic2v(v_2);
								topic.setI_pic3(i_p_3);
								topic.setI_pic3v(v_3);

								// Posts are appended in reply order, after those from earlier
								// pages.
								topics.add(topic);

							}
						}
					} catch (JSONException e) {
						// After a parse error, the posts read so far stay in topics and page still
						// advances below.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(page == 1) {
						page ++;
						dismissLodingDialog();
						initView();
						initEvent();
					} else {
						page ++;
						listAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};

}
