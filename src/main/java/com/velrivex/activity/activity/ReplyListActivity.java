/*
 * Shows one topic passed in the launching intent under the extra "CLASS_KEY" and pages through its
 * replies from a web service, 20 per request. onCreate asks for page 1 before any layout exists.
 * update() forwards each response to mHandler, which parses the replies into the shared replies
 * list that listAdapter renders. The handler builds the layout and wires the click and scroll
 * listeners only after the first page's reply, so initView and initEvent must run before anything
 * touches mScrollView or mListView. page and pageAsked together decide whether a reply is handled
 * or dropped, and a like tap posts separately and reports back through the same handler.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.ReplyListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Reply;
import com.velrivex.activity.info.Topic;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.BottomScrollView;
import com.velrivex.activity.view.CollapsibleTextView;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * 回复列表
 * 
 */
public class ReplyListActivity extends BaseActivity {
	/** 用来观察滑动到底部 */
	private BottomScrollView mScrollView;
	/**
	 * Filled from listAdapter once initView attaches it, with focus turned off so it does not take
	 * focus inside the scroll view.
	 */
	private CustomListView mListView;
	/** listview适配器类 */
	private ReplyListAdapter listAdapter;
	/** 图片加载工具 */
	private ImageLoader universalimageloader;
	/** 消息参数 */
	private static final int MSG_REPLAY = 1, MSG_ZAN = 2;
	/**
	 * Shared by the handler, which appends parsed replies, and listAdapter, which displays them;
	 * it is cleared only when onActivityResult asks for a reload.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	/**
	 * True until a like response without an error message arrives; after that, taps on the like
	 * area only show a toast.
	 */
	private boolean isZan = true;
	/** 启动界面传的活动 */
	private Topic topic;
	/**
	 * Both come from the topic and are sent with every reply request; blogID also serves as the
	 * comment id for likes and for the add-reply screen.
	 */
	private String blogID,classID;
	/**
	 * Next page to request: it starts at 1, advances by one for each handled reply without an
	 * error message, and is reset to 1 by a reload.
	 */
	private int page = 1;
	/** The page number asked for last. */
	private int pageAsked = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog stays up until the first page's response is handled.
		showLodingDialog("正在加载···");
		Intent intent = getIntent();
		// The intent must carry extras with a Serializable Topic under CLASS_KEY, or this line
		// throws.
		topic = (Topic) intent.getExtras().getSerializable("CLASS_KEY");
		blogID = topic.getId();
		classID = topic.getI_class_part();
		// The adapter is created after the request is sent, but it is attached to the list only in
		// initView, which the handler calls after the response, so it exists by then.
		loadData(page);
		listAdapter = new ReplyListAdapter(replies, this);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		setContentView(R.layout.activity_reply_list);
		universalimageloader = ToolImage.initImageLoader(this);
		mScrollView = (BottomScrollView) findViewById(R.id.replylist_scrollview);

		CollapsibleTextView contentText = (CollapsibleTextView) findViewById(R.id.replylist_item_top_babycontent_text);
		contentText.setText(topic.getI_content());

		TextView babyNameTextView = (TextView) findViewById(R.id.replylist_item_top_babynametext);
		babyNameTextView.setText(topic.getBaby_name());

		ImageView mImFaceImageView = (ImageView) findViewById(R.id.replylist_item_top_babyface_image);
		universalimageloader.displayImage(topic.getI_user_face(), mImFaceImageView, ToolImage.getFadeOptions(
				R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));

		ImageView photo1 = (ImageView) findViewById(R.id.replylist_item_top_photo1);
		ImageView photo2 = (ImageView) findViewById(R.id.replylist_item_top_photo2);
		ImageView photo3 = (ImageView) findViewById(R.id.replylist_item_top_photo3);

		// The stored screen width minus 60 is used for both size arguments; for example, a width
		// of 1080 gives 1020 for each photo.
		int width = SharedPrefrencesTool.getInt(this, "SCREEN_WIDTH_KEY");
		width -= 60;
		MySetViewSizeTool.setViewHeighe(photo1, width, width);
		MySetViewSizeTool.setViewHeighe(photo2, width, width);
		MySetViewSizeTool.setViewHeighe(photo3, width, width);

		// The topic's values are passed straight to setVisibility, matching the VISIBLE/GONE
		// values the handler sets on replies.
		photo1.setVisibility(topic.getI_pic1v());
		photo2.setVisibility(topic.getI_pic2v());
		photo3.setVisibility(topic.getI_pic3v());

		// replaceAll treats "1_" as a pattern and removes every occurrence, for example
		// "img/1_a.jpg" becomes "img/a.jpg".
		universalimageloader.displayImage(topic.getI_pic1().replaceAll("1_", ""), photo1, ToolImage.getFadeOptions(
				R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		universalimageloader.displayImage(topic.getI_pic2().replaceAll("1_", ""), photo2, ToolImage.getFadeOptions(
				R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		universalimageloader.displayImage(topic.getI_pic3().replaceAll("1_", ""), photo3, ToolImage.getFadeOptions(
				R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));

		mListView = (CustomListView) findViewById(R.id.replylist_listview);
		mListView.setFocusable(false);
		mListView.setAdapter(listAdapter);
	}

	/**
	 * 请求数据
	 */
	private void loadData(int position) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("class_part_id", classID);
		Log.e("", "calssid"+classID);
		map.put("comment_id", blogID);
		Log.e("", "activiID"+blogID);
		// Recorded so the handler can tell whether a response still matches the current page.
		pageAsked = position;
		map.put("Page_No", String.valueOf(position));
		map.put("Page_Size", "20");
		// The response comes back through update() with this same URL, which is how it is routed
		// to MSG_REPLAY.
		new HttpRequestBase("http://api.example/service.asmx/Get_CourseCommentReply", map, this, this).getDataforVolley();
	}

	/**
	 * 初始化控件事件
	 * 
	 */
	private void initEvent() {
		findViewById(R.id.replylist_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.replylist_reply_layout).setOnClickListener(mClickListener);
		findViewById(R.id.replylist_zan_layout).setOnClickListener(mClickListener);
		mScrollView.registerOnScrollViewScrollToBottom(new BottomScrollView.OnScrollBottomListener() {

			@Override
			public void srollToBottom() {
				// This requests the current page number, which only moves after its response is
				// handled, so scrolling again before then asks for the same page; the handler
				// shows that page once.
				loadData(page);
			}
		});
	}

	@Override
	public void update(String result, String url) {
		// Responses for other URLs are ignored; the Message carries the raw text to mHandler so
		// parsing and view updates run on the handler's thread.
		if (url.equals("http://api.example/service.asmx/Get_CourseCommentReply")) {
			Message msg = new Message();
			msg.what = MSG_REPLAY;
			msg.obj = result;
			Log.e("", result);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.replylist_back_image:
				finish();
				break;
			case R.id.replylist_reply_layout:
				Intent intent = new Intent(ReplyListActivity.this, AddCourseReturnActivity.class);
				intent.putExtra("CID", blogID);
				intent.putExtra("UID", topic.getI_user_id());
				intent.putExtra("PID", classID);
				// Request code 1 is not checked on return, because onActivityResult switches on
				// the result code instead.
				startActivityForResult(intent, 1);
				break;
			case R.id.replylist_zan_layout:
				if (isZan) {
					String mU = SharedPrefrencesTool.getString(ReplyListActivity.this, "UID_KEY");
					// The parameters are built by concatenation, using the user id read from
					// preferences.
					String params = "u=" + mU + "&comment_id=" + blogID;
					HttpHelper.post("http://api.example/service.asmx/Zan_CourseComment", params, new DataCallBack() {
						
						@Override
						public void onSuccessful(String backMsg) {
							Message msg = new Message();
							msg.what = MSG_ZAN;
							msg.obj = backMsg;
							Log.e("", backMsg);
							mHandler.sendMessage(msg);
						}
						
						// A failed like sends nothing to the handler, so isZan stays true and
						// another tap tries again.
						@Override
						public void onFailure(int errorCode) {
							
						}
					});
				} else {
					showToast("不可以重复点赞！");
				}
				break;
			}
		}
	};

	/**
	 * 刷新，加载更多，点赞
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_REPLAY:
				// A second reply to a page asked for twice finds page already past that page.
				if (pageAsked != page) {
					break;
				}
				String backMsg = msg.obj.toString();
				// A non-null message means the service reported an error; page is left unchanged,
				// so the same page is asked for again.
				String errorMsg = JSONUtils.getErrorMsg(backMsg);
				if (errorMsg != null) {
					dismissLodingDialog();
					showToast(errorMsg);
					// 第一页出错时仍然展示页面，滑到底部会再次请求第一页
					if (page == 1) {
						initView();
						initEvent();
					}
				} else {

					try {
						JSONArray jsonArray = new JSONArray(backMsg);
						// Only the first element of the outer array is read; its I_List holds this
						// page's replies.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						JSONArray jsonI_List = jsonObject.getJSONArray("I_List");
						for (int i = 0; i < jsonI_List.length(); i++) {
							JSONObject replyObject = jsonI_List.getJSONObject(i);
							String id = replyObject.getString("reply_id");
							String reply_userid = replyObject.getString("reply_userid");
							String i_content = replyObject.getString("i_content");
							// The reply text arrives URL-encoded; a decoding failure stops the
							// rest of the page the same way a JSON error does.
							String decodedContent = URLDecoder.decode(i_content, "UTF-8");
							String time = replyObject.getString("distance_time");
							String i_otime = replyObject.getString("i_otime");
							String user_id = replyObject.getString("i_user_id");
							String baby_name = replyObject.getString("baby_name");
							String age_month = replyObject.getString("age_month");
							String age_day = replyObject.getString("age_day");
							JSONArray jsonI_user_face = replyObject.getJSONArray("i_user_face");
							// Only the first face entry is used; an empty array throws
							// JSONException and stops parsing the page.
							JSONObject faceObject = jsonI_user_face.getJSONObject(0);
							String i_user_face = faceObject.getString("i_p");
							String i_xpert = replyObject.getString("i_xpert");
							JSONArray jsonI_pic = replyObject.getJSONArray("i_pic");
							String[] i_pic = new String[jsonI_pic.length()];
							for (int j = 0; j < jsonI_pic.length(); j++) {
								JSONObject picObject = jsonI_pic.getJSONObject(j);
								i_pic[j] = picObject.getString("i_p");
							}

							// Up to nine picture slots are filled. For example, with 2 pictures,
							// pic1 and pic2 get URLs with VISIBLE, and pic3 to pic9 get empty
							// strings with GONE; any pictures beyond nine are not kept.
							String pic1 = (i_pic.length > 0) ? i_pic[0] : "";
							int v1 = (i_pic.length > 0) ? View.VISIBLE : View.GONE;

							String pic2 = (i_pic.length > 1) ? i_pic[1] : "";
							int v2 = (i_pic.length > 1) ? View.VISIBLE : View.GONE;

							String pic3 = (i_pic.length > 2) ? i_pic[2] : "";
							int v3 = (i_pic.length > 2) ? View.VISIBLE : View.GONE;

							String pic4 = (i_pic.length > 3) ? i_pic[3] : "";
							int v4 = (i_pic.length > 3) ? View.VISIBLE : View.GONE;

							String pic5 = (i_pic.length > 4) ? i_pic[4] : "";
							int v5 = (i_pic.length > 4) ? View.VISIBLE : View.GONE;

							String pic6 = (i_pic.length > 5) ? i_pic[5] : "";
							int v6 = (i_pic.length > 5) ? View.VISIBLE : View.GONE;

							String pic7 = (i_pic.length > 6) ? i_pic[6] : "";
							int v7 = (i_pic.length > 6) ? View.VISIBLE : View.GONE;

							String pic8 = (i_pic.length > 7) ? i_pic[7] : "";
							int v8 = (i_pic.length > 7) ? View.VISIBLE : View.GONE;

							String pic9 = (i_pic.length > 8) ? i_pic[8] : "";
							int v9 = (i_pic.length > 8) ? View.VISIBLE : View.GONE;

							Reply reply = new Reply();
							// Any missing key throws here or above before the reply is added, so a
							// partly described reply never reaches the list.
							reply.setUser_real(replyObject.getString("user_real"));
							reply.setI_xpert(replyObject.getString("i_xpert"));
							reply.setId(id);
							reply.setReply_userid(reply_userid);
							reply.setI_content(decodedContent);
							reply.setI_distance_time(time);
							reply.setI_otime(i_otime);
							reply.setI_user_id(user_id);
							reply.setBaby_name(baby_name);
							reply.setAge_month(age_month);
							reply.setAge_day(age_day);
							reply.setI_user_face(i_user_face);
							reply.setI_xpert(i_xpert);
							reply.setI_pic1(pic1);
							reply.setI_pic2(pic2);
							reply.setI_pic3(pic3);
							reply.setI_pic4(pic4);
							reply.setI_pic5(pic5);
							reply.setI_pic6(pic6);
							reply.setI_pic7(pic7);
							reply.setI_pic8(pic8);
							reply.setI_pic9(pic9);

							reply.setI_pic1v(v1);
							reply.setI_pic2v(v2);
							reply.setI_pic3v(v3);
							reply.setI_pic4v(v4);
							reply.setI_pic5v(v5);
							reply.setI_pic6v(v6);
							reply.setI_pic7v(v7);
							reply.setI_pic8v(v8);
							reply.setI_pic9v(v9);

							// Replies parsed before an exception stay in the list and are shown.
							replies.add(reply);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Only the first page (or its error) builds the layout and wires events, because
					// the views are shown only after a reply. Later pages just refresh the adapter. The
					// page number advances only when a response without an error message is
					// handled, whether or not its parsing succeeded.
					if (page == 1) {
						dismissLodingDialog();
						page++;
						initView();
						initEvent();
					} else {
						page++;
						listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_ZAN:
				// Any response without an error message counts as a successful like.
				String zanMsg = msg.obj.toString();
				String zanErrorMsg = JSONUtils.getErrorMsg(zanMsg);
				if (zanErrorMsg != null) {
					showToast(zanErrorMsg);
				} else {
					showToast("谢谢支持！");
					isZan = false;
				}
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(resultCode, requestCode, data);
		// Result code 2 with ISLOAD_KEY true restarts from page 1. Clearing the list and resetting
		// page means the next reply is handled as a first page, which calls initView and initEvent
		// again.
		switch (resultCode) {
		case 2:
			boolean isLoad = data.getBooleanExtra("ISLOAD_KEY", false);
			if (isLoad) {
				page = 1;
				replies.clear();
				loadData(page);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs on every destroy of the screen, and onCreate of any new instance starts again
		// from page 1.
		ToolImage.clearCache();
	}
}
