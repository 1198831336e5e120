/*
 * Shows one community topic with a paged list of its replies. onCreate takes the topic from the
 * launching intent and requests the first page. update() passes each response for the reply URL to
 * mHandler, which parses it on the main thread into Reply objects and appends them to the replies
 * list that the adapter reads. The first successful or failed response inflates the layout and
 * wires up the listeners. Later responses advance page and refresh the adapter. A bottom scroll
 * asks for the next page, and a result code of 2 from the reply screen clears the list and starts
 * again from page 1.
 */
package com.velrivex.activity.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.ReplyListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.info.Reply;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.BottomScrollView;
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
 * Silences the lint warning for the anonymous, non-static Handler declared below.
 */
@SuppressLint("HandlerLeak")
public class CommunityReplyListActivity extends BaseActivity {

	private BottomScrollView mScrollView;

	private List<Reply> replies = new ArrayList<Reply>();
	private String blogID;
	private CustomListView mXListView;
	private ReplyListAdapter listAdapter;
	private LinearLayout returnLayout;
	private static final int MSG_REPLAY = 1;
	private static final int MSG_ZAN = 2;
	/**
	 * The next page to request, starting at 1; while it is still 1, the handler treats a response
	 * as the first load.
	 */
	private int page = 1;
	/** The page number asked for last. */
	private int pageAsked = 1;
	private CommunityTopic topic;
	private BaseApplication app;
	/**
	 * Stays true until a like request returns without an error message; after that, taps only show
	 * a toast.
	 */
	private boolean isZan = true;
	private TextView tv_num;
	private TextView tv_time;
	private String i_user_id;

	private ImageLoader universalimageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLodingDialog("正在加载···");
		app = (BaseApplication) getApplication();
		Intent intent = this.getIntent();
		// The intent must carry a CommunityTopic under CLASS_KEY; the blog id taken from it keys
		// every request this screen makes.
		topic = (CommunityTopic) intent.getExtras().getSerializable("CLASS_KEY");
		blogID = topic.getBlog_id();
		// The layout is inflated only once the first page of replies or its error arrives (see the
		// handler), so nothing here touches views. The adapter is created right after the request and is in
		// place before any response can be handled on the main thread.
		loadData(page);
		listAdapter = new ReplyListAdapter(replies, this);

	}

	/**
	 * Fills the header from the topic and binds the list. Because it calls setContentView, every
	 * call rebuilds the view tree, so initEvent must run after it to attach listeners to the new
	 * views.
	 */
	private void initView() {

		this.setContentView(R.layout.activity_reply_list);
		universalimageloader = ToolImage.initImageLoader(CommunityReplyListActivity.this);

		mScrollView = (BottomScrollView) findViewById(R.id.replylist_scrollview);

		// 顶部内容的数据填充...

		com.velrivex.activity.view.CollapsibleTextView babyContentTextView = (com.velrivex.activity.view.CollapsibleTextView) findViewById(R.id.replylist_item_top_babycontent_text);
		babyContentTextView.setText(topic.getI_content());

		TextView babyNameTextView = (TextView) findViewById(R.id.replylist_item_top_babynametext);
		babyNameTextView.setText(topic.getI_name());

		ImageView babyFaceImageView = (ImageView) findViewById(R.id.replylist_item_top_babyface_image);
		universalimageloader.displayImage(topic.getFace(), babyFaceImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		babyFaceImageView.setOnClickListener(mOnClickListener);

		ImageView photo1ImageView = (ImageView) findViewById(R.id.replylist_item_top_photo1);
		ImageView photo2ImageView = (ImageView) findViewById(R.id.replylist_item_top_photo2);
		ImageView photo3ImageView = (ImageView) findViewById(R.id.replylist_item_top_photo3);

		int screenWidth = SharedPrefrencesTool.getInt(this, "SCREEN_WIDTH_KEY");

		// For example, a stored width of 1080 becomes 1020 before the pictures are sized.
		screenWidth = screenWidth - 60;

		// A ratio of 0 gives a square of the reduced width. Otherwise the height is width times
		// ratio: 1020 × 0.75 = 765.0, which is truncated to 765 and passed with the width.
		if (topic.getI_pic1b() == 0) {
			MySetViewSizeTool.setViewHeighe(photo1ImageView, screenWidth, screenWidth);
		} else {
			double height = screenWidth * topic.getI_pic1b();
			MySetViewSizeTool.setViewHeighe(photo1ImageView, (int) height, screenWidth);
			Log.e("height", height + "");
		}
		
		if (topic.getI_pic2b() == 0) {
			MySetViewSizeTool.setViewHeighe(photo2ImageView, screenWidth, screenWidth);
		} else {
			double height = screenWidth * topic.getI_pic2b();
			MySetViewSizeTool.setViewHeighe(photo2ImageView, (int) height, screenWidth);
			Log.e("height", height + "");
		}
		
		if (topic.getI_pic3b() == 0) {
			MySetViewSizeTool.setViewHeighe(photo3ImageView, screenWidth, screenWidth);
		} else {
			double height = screenWidth * topic.getI_pic3b();
			MySetViewSizeTool.setViewHeighe(photo3ImageView, (int) height, screenWidth);
		}

		// The topic stores ready-made View visibility constants, so they are applied directly.
		photo1ImageView.setVisibility(topic.getI_pic1v());
		photo2ImageView.setVisibility(topic.getI_pic2v());
		photo3ImageView.setVisibility(topic.getI_pic3v());

		// replaceAll treats "1_" as a regex and removes every occurrence anywhere in the URL, so
		// "a/1_x.jpg" becomes "a/x.jpg".
		universalimageloader.displayImage(topic.getI_pic1().replaceAll("1_", ""), photo1ImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		universalimageloader.displayImage(topic.getI_pic2().replaceAll("1_", ""), photo2ImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		universalimageloader.displayImage(topic.getI_pic3().replaceAll("1_", ""), photo3ImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));

		mXListView = (CustomListView) findViewById(R.id.replylist_listview);
		mXListView.setFocusable(false);
		// The adapter holds the same replies list the handler appends to, so new rows appear once
		// notifyDataSetChanged is called.
		mXListView.setAdapter(listAdapter);
		returnLayout = (LinearLayout) findViewById(R.id.replylist_reply_layout);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_num.setText(topic.getI_replay_num());
		tv_time.setText(topic.getDistance_time());
	}

	/**
	 * Records pageAsked before sending, so the handler can match the response to the current page.
	 * Each request asks for 20 replies, and the result returns through update(), which is matched
	 * by URL.
	 */
	private void loadData(int pages) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("blog_id", blogID);
		pageAsked = pages;
		params.put("Page_No", String.valueOf(pages));
		params.put("Page_Size", "20");

		new HttpRequestBase("http://service.example/service.asmx/Get_List_Blog_Replay", params, this, this).getDataforVolley();
	}

	/**
	 * Uses returnLayout and mScrollView, so it must run after initView has assigned them.
	 */
	private void initEvent() {
		findViewById(R.id.replylist_back_image).setOnClickListener(mOnClickListener);
		findViewById(R.id.replylist_zan_layout).setOnClickListener(mOnClickListener);
		returnLayout.setOnClickListener(mOnClickListener);
		mScrollView.registerOnScrollViewScrollToBottom(new BottomScrollView.OnScrollBottomListener() {

			@Override
			public void srollToBottom() {
				// Asks for the page held in page, which each handled response has already
				// moved past the page it shows; a page asked for again before then is shown once.
				loadData(page);
			}
		});

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.replylist_back_image:
				finish();
				break;
			case R.id.replylist_zan_layout:
				// Users who are not logged in are sent to the login screen instead of liking the
				// topic.
				if (app.isLogging()) {
					if (isZan) {
						String uId = SharedPrefrencesTool.getString(CommunityReplyListActivity.this, "UID_KEY");
						// The body is a form-style string built by concatenation, with no encoding
						// applied to the values.
						final String params = "u=" + uId + "&blog_id=" + blogID;
						HttpHelper.post("http://service.example/service.asmx/Blog_CancelZan", params, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								// The network callback hands the result to mHandler so that toasts
								// and state changes happen on the main thread.
								Message msg = new Message();
								msg.what = MSG_ZAN;
								msg.obj = content;
								Log.e("", content);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(int errorCode) {

							}
						});
					} else {
						showToast("不可以重复点赞！");
					}
				} else {
					startActivity(new Intent(CommunityReplyListActivity.this, LoginActivity.class));
				}

				break;
			case R.id.replylist_reply_layout:
				if (app.isLogging()) {
					Intent intent = new Intent(CommunityReplyListActivity.this, AddReturnActivity.class);
					intent.putExtra("blog_id", blogID);
					// The reply is addressed to the topic's author.
					intent.putExtra("uid", topic.getI_uid());
					// MSG_REPLAY is reused as the request code, but onActivityResult switches only
					// on the result code.
					startActivityForResult(intent, MSG_REPLAY);
				} else {
					CommunityReplyListActivity.this.startActivity(new Intent(CommunityReplyListActivity.this, LoginActivity.class));
				}
				break;
			case R.id.replylist_item_top_babyface_image:
			// A user_real of "0" leaves the avatar tap with no effect; any other value opens that
			// user's home page.
			if(!topic.getUser_real().equals("0")){
				Intent hintent = new Intent(CommunityReplyListActivity.this, BabyHomePagerActivity.class);
				hintent.putExtra("ID_KEY", topic.getI_uid());
				startActivity(hintent);
			}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Created on the main thread, so both message types are handled there, one at a time.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REPLAY:
				// A second reply to a page asked for twice finds page already past that page.
				if (pageAsked != page) {
					break;
				}
				String json = msg.obj.toString();

				String error = JSONUtils.getErrorMsg(json);

				// On an error, page is not advanced, so the next bottom scroll asks for the same
				// page again.
				if (error != null) {
					dismissLodingDialog();
					showToast(error);
					// 第一页出错时仍然展示页面，滑到底部会再次请求第一页
					if (page == 1) {
						initView();
						initEvent();
					}
					break;
				}
				try {
					// Expects an array whose first object holds I_List. A missing key throws
					// JSONException and ends the loop: replies already added stay in the list, and
					// the rest of the page is dropped.
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					JSONArray array = jsonObject.getJSONArray("I_List");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonResult = array.getJSONObject(i);

						String id = jsonResult.getString("reply_id");
						String i_content = jsonResult.getString("i_content");
						// URL-decodes the text as UTF-8, so "%20" and "+" both become spaces.
						String content = URLDecoder.decode(i_content, "UTF-8");
						String i_distance_time = jsonResult.getString("distance_time");
						String i_otime = jsonResult.getString("i_otime");

						// This field is overwritten for every parsed reply and set on that reply.
						i_user_id = jsonResult.getString("i_user_id");
						String baby_name = jsonResult.getString("baby_name");
						String user_real = jsonResult.getString("user_real");
						String age_month = jsonResult.getString("age_month");
						String age_day = jsonResult.getString("age_day");
						String reply_userid = jsonResult.getString("reply_userid");
						JSONArray arrayi_user_face = jsonResult.getJSONArray("i_user_face");
						// The avatar is the i_p of the first element, so an empty i_user_face
						// array throws and stops parsing.
						JSONObject faceObject = arrayi_user_face.getJSONObject(0);
						String i_user_face = faceObject.getString("i_p");
						String i_xpert = jsonResult.getString("i_xpert");
						JSONArray arrayPic = jsonResult.getJSONArray("i_pic");

						// A reply is kept only if it has decoded text or at least one picture; an
						// empty text with no pictures is skipped.
						if (!TextUtils.isEmpty(content) || arrayPic.length() != 0) {
							String[] picLink = new String[arrayPic.length()];
							for (int j = 0; j < arrayPic.length(); j++) {
								JSONObject picObject = arrayPic.getJSONObject(j);
								picLink[j] = picObject.getString("i_p");
							}
							// At most nine links are used, and slots past the array's length get
							// "" and GONE. For example, two pictures make slots 1 and 2 VISIBLE
							// and slots 3 to 9 GONE, and any tenth link is ignored.
							String i_pic1 = picLink.length > 0 ? picLink[0] : "";
							int i_pic1v = picLink.length > 0 ? View.VISIBLE : View.GONE;

							String i_pic2 = picLink.length > 1 ? picLink[1] : "";
							int i_pic2v = picLink.length > 1 ? View.VISIBLE : View.GONE;
							String i_pic3 = picLink.length > 2 ? picLink[2] : "";
							int i_pic3v = picLink.length > 2 ? View.VISIBLE : View.GONE;
							String i_pic4 = picLink.length > 3 ? picLink[3] : "";
							int i_pic4v = picLink.length > 3 ? View.VISIBLE : View.GONE;
							String i_pic5 = picLink.length > 4 ? picLink[4] : "";
							int i_pic5v = picLink.length > 4 ? View.VISIBLE : View.GONE;
							String i_pic6 = picLink.length > 5 ? picLink[5] : "";
							int i_pic6v = picLink.length > 5 ? View.VISIBLE : View.GONE;
							String i_pic7 = picLink.length > 6 ? picLink[6] : "";
							int i_pic7v = picLink.length > 6 ? View.VISIBLE : View.GONE;
							String i_pic8 = picLink.length > 7 ? picLink[7] : "";
							int i_pic8v = picLink.length > 7 ? View.VISIBLE : View.GONE;
							String i_pic9 = picLink.length > 8 ? picLink[8] : "";
							int i_pic9v = picLink.length > 8 ? View.VISIBLE : View.GONE;

							Reply reply = new Reply();
							reply.setReply_userid(reply_userid);
							reply.setId(id);
							reply.setI_content(content);
							reply.setI_distance_time(i_distance_time);
							reply.setI_otime(i_otime);
							reply.setI_user_id(i_user_id);
							reply.setBaby_name(baby_name);
							reply.setAge_month(age_month);
							reply.setAge_day(age_day);
							reply.setI_user_face(i_user_face);
							reply.setI_xpert(i_xpert);
							reply.setUser_real(user_real);
							reply.setI_pic1(i_pic1);
							reply.setI_pic2(i_pic2);
							reply.setI_pic3(i_pic3);
							reply.setI_pic4(i_pic4);
							reply.setI_pic5(i_pic5);
							reply.setI_pic6(i_pic6);
							reply.setI_pic7(i_pic7);
							reply.setI_pic8(i_pic8);
							reply.setI_pic9(i_pic9);

							reply.setI_pic1v(i_pic1v);
							reply.setI_pic2v(i_pic2v);
							reply.setI_pic3v(i_pic3v);
							reply.setI_pic4v(i_pic4v);
							reply.setI_pic5v(i_pic5v);
							reply.setI_pic6v(i_pic6v);
							reply.setI_pic7v(i_pic7v);
							reply.setI_pic8v(i_pic8v);
							reply.setI_pic9v(i_pic9v);
							replies.add(reply);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The first response, with page still 1, builds the views and hooks up events.
				// Later pages only refresh the adapter. Position advances even when parsing threw,
				// so a failed page is not requested again.
				if (page == 1) {
					// 第一次加载
					dismissLodingDialog();
					page++;
					initView();
					initEvent();
				} else {
					page++;
					listAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_ZAN:
				// The like response reports an error message or, if it has none, counts as
				// success.
				String jsonData = msg.obj.toString();

				String zanError = JSONUtils.getErrorMsg(jsonData);

				if (zanError != null) {
					showToast(zanError);
					break;
				} else {

					showToast("谢谢支持！");
					// After a successful like, later taps show the duplicate-like toast without
					// sending a request.
					isZan = false;

				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void update(String result, String url) {
		// Responses for any other URL are ignored. The result travels as the message object so it
		// is parsed on the main thread.
		if (url.equals("http://service.example/service.asmx/Get_List_Blog_Replay")) {

			Message msg = new Message();
			msg.what = MSG_REPLAY;
			msg.obj = result;
			Log.e("", result);
			mHandler.sendMessage(msg);
		}

	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled, and it also needs ISLOAD_KEY set to true in the returned
		// intent.
		switch (resultCode) {
		case 2:
			boolean isLoad = data.getBooleanExtra("ISLOAD_KEY", false);
			if (isLoad) {
				// With page reset to 1, the response to this request passes the pageAsked check
				// and takes the first-load path, which inflates the layout and attaches the
				// listeners again.
				page = 1;
				replies.clear();
				loadData(page);
			}
			break;

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image cache when the screen is destroyed.
		com.velrivex.activity.util.ToolImage.clearCache();
	}
}
