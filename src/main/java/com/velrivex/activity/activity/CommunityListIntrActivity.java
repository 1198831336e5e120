/*
 * Shows one community's posts under a header with its name, intro and logo, plus a pinned top list
 * and a main list loaded twenty posts at a time. onCreate asks for page 1. getData posts the
 * request, and its callback forwards the reply text, or the failure reply, to mHandler. The
 * handler parses it, appends posts to CommunityTopics, fills mTopCommunityTopics only for the
 * first page, and advances page. Views and listeners are set up only inside the handler, and
 * scrolling to the bottom then fetches the next page. Coming back from the post editor with a
 * reload flag starts again from page 1.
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
import com.velrivex.activity.adapter.CommunityListAdapter;
import com.velrivex.activity.adapter.CommunityTopListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.BottomScrollView;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别列表
 * 
 */
public class CommunityListIntrActivity extends BaseActivity {

	private ImageLoader universalimageloader;

	/**
	 * Next page to fetch. It starts at 1 and goes up by one each time a reply for the current page
	 * is handled, whether it parsed fully or not.
	 */
	private int page = 1;
	private int pageAsked = 1;// 最后请求的页码
	private BaseApplication app;
	private CommunityListAdapter mAdapter;
	private CommunityTopListAdapter mTopListAdapter;
	private CustomListView mGridView;// 列表
	/**
	 * Sent as i_sort in every list request and passed on to AddBlogActivity as ID_KEY.
	 */
	private String id ;//上个页面传来的Id
	/**
	 * Backs mAdapter. Each handled page adds to it, and it is emptied only by a reload in
	 * onActivityResult.
	 */
	private List<CommunityTopic> CommunityTopics = new ArrayList<CommunityTopic>();
	/**
	 * Backs mTopListAdapter. It is filled only while handling the first page, so later pages never
	 * add pinned posts again.
	 */
	private List<CommunityTopic> mTopCommunityTopics = new ArrayList<CommunityTopic>();

	private BottomScrollView mScrollView;

	private CustomListView mTopCustomListView;

	private static final int MSG_BLOG_LIST = 1;


	/**
	 * name, intr and qface are set from the first reply before initView reads them for the header.
	 */
	private String name;
	private String intr;
	private String qface;
	
	/**
	 * Handles back and the add-post button. A user who is not logged in goes to LoginActivity.
	 * Otherwise AddBlogActivity opens with request code 1, and onActivityResult looks for its
	 * result code 2.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.CommunityList_back_image:
				finish();
				break;

			case R.id.CommunityList_add_text:
				if (!app.isLogging ()) {
					startActivity (new Intent (CommunityListIntrActivity.this, LoginActivity.class));
					
				} else {
					Intent i = new Intent(CommunityListIntrActivity.this, AddBlogActivity.class);
					i.putExtra ("ID_KEY", id);
					startActivityForResult (i, 1);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is dismissed when the first page's response arrives, or its request fails.
		showLodingDialog ("正在加载...");
		setContentView(R.layout.activity_community_list_intr);
		// May be null if the starting Intent has no ID_KEY, and it is then sent as the text "null"
		// in the request.
		id = getIntent().getStringExtra("ID_KEY");
		app = (BaseApplication) getApplication();
		// The same loader object is used later by initView for the community logo.
		universalimageloader = ToolImage.initImageLoader(this);// 获取图片缓存对象
		getData();

	}

	/**
	 * 获取帖子列表
	 */
	private void getData() {
		// The stored user ID goes in as u, so the server can tell who is asking.
		String mU = SharedPrefrencesTool.getString (CommunityListIntrActivity.this, "UID_KEY");// 获取用户ID
		// page is the 1-based page number, and each request asks for 20 posts.
		pageAsked = page;
		String params = "u=" + mU + "&i_sort=" + id +
					"&Page_No="+page+"&Page_Size=20";
		// The callback does no parsing itself; it hands the raw reply to mHandler so all list and
		// view work runs on the thread that owns mHandler.
		HttpHelper.post ("http://api.example/service.asmx/Show_Blog_list", params, new DataCallBack() {

			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_BLOG_LIST;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}

			public void onFailure(int errorCode) {
				// Failures go through the same handler path as a server error reply, so the
				// loading dialog and first-page setup are still dealt with.
				Log.e("", errorCode + "");
				// 按服务器的错误回复处理：关闭对话框、提示，第一页时仍然展示页面
				onSuccessful(HttpRequestBase.FAILED_REPLY);
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		mGridView = (CustomListView) findViewById(R.id.CommunityList_gridView);
		mScrollView = (BottomScrollView) findViewById(R.id.CommunityList_scrollview);
		// The adapters hold the list objects themselves, so later add and clear calls only need
		// notifyDataSetChanged to show.
		mAdapter = new CommunityListAdapter(CommunityTopics, this);
		// Both inner lists are made non-focusable, presumably so they do not take focus from the
		// surrounding scroll view.
		mGridView.setFocusable(false);
		mGridView.setAdapter(mAdapter);
		
		mTopCustomListView = (CustomListView) findViewById(R.id.CommunityList_top_listView);
		mTopListAdapter = new CommunityTopListAdapter(mTopCommunityTopics,this);
		mTopCustomListView.setFocusable(false);
		mTopCustomListView.setAdapter(mTopListAdapter);
		
		ImageView face = (ImageView)findViewById(R.id.community_class_item_image);
		TextView mName = (TextView)findViewById(R.id.community_class_item_name);
		mName.setText(name);
		TextView mIntr = (TextView)findViewById(R.id.community_class_item_intr);
		mIntr.setText(intr);
		// The first drawable is shown while the logo loads and after a failure; the launcher icon
		// is the third option passed.
		universalimageloader.displayImage(qface,face,ToolImage.getFadeOptions(
				R.drawable.jiazai2,
				R.drawable.jiazai2,
				R.drawable.ic_launcher));
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		findViewById(R.id.CommunityList_back_image).setOnClickListener(
				mClickListener);
		findViewById(R.id.CommunityList_add_text).setOnClickListener(
				mClickListener);
		
		// Each bottom hit calls getData for the current page. Repeated hits before the reply comes
		// are sorted out by the pageAsked check in the handler.
		mScrollView.registerOnScrollViewScrollToBottom(new BottomScrollView.OnScrollBottomListener() {

					public void srollToBottom() {
						getData();
					}
				});
		
		
	}

	/**
	 * 处理器
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BLOG_LIST:
				// A page asked for again before its reply came is shown once: the later reply
				// finds page already moved past it.
				if (pageAsked != page) {
					break;
				}
				// The error text comes from JSONUtils. When it is non-null, nothing is parsed and
				// page stays the same, so the same page is asked for again next time.
				String content = msg.obj.toString();
				String error = JSONUtils.getErrorMsg(content);
				
				Log.e("", "圈子列表"+content);
				if (error != null) {
					dismissLodingDialog();
					showToast(error);
					// 第一页出错时仍然展示页面，滑到底部会再次请求第一页
					if (page == 1) {
						initView();
						initEvent();
					}
				} else {
					
					// page is saved before parsing because it is changed only after the try block,
					// and the Top_List loop and the setup choice both depend on the page this
					// reply answers.
					int position_old = page;
					try {
						String blog_id = "";
						String i_replay_num = "";
						// These locals are reused for every post in both loops. Each post
						// overwrites them before a new CommunityTopic is built, so no values carry
						// over.
						double[] i_picbs = {};
						String i_content ="";
						double i_pic3b;
						double i_pic2b;
						double i_pic1b;
						String i_pic1 ="", i_pic2 ="", i_pic3 ="";
						String[] i_pics = {};
						int i_pic1v,i_pic2v,i_pic3v;
						String i_otime ="";
						String distance_time= "";
						String i_IsHot= "";
						String i_IsNew= "";
						String i_zan= "";
						String i_Forward_Num= "";
						String hasPic= "";
						String face= "";
						String i_uid= "";
						String age_month= "";
						String age_day= "";
						String i_name= "";
						String user_real= "";
						
						// Expected shape: an array whose first object holds Blog_list, quan_name,
						// quan_intr, a quan_logo array and Top_List. A missing key throws and ends
						// the parse, but posts already added stay, and page still advances.
						JSONArray array = new JSONArray (content);
						JSONObject temp = array.getJSONObject(0);
						JSONArray objects = temp.getJSONArray("Blog_list");
						name = temp.getString("quan_name");
						intr = temp.getString("quan_intr");
						JSONArray quan_logo = temp.getJSONArray("quan_logo");
						JSONObject logoJsonObject = quan_logo.getJSONObject(0);
						qface = logoJsonObject.getString("i_p");
						for (int i = 0; i < objects.length(); i++) {
							JSONObject jsonObject = objects.getJSONObject(i);
							blog_id = jsonObject.getString("blog_id");
							i_replay_num = jsonObject.getString("i_replay_num");
							String i_content2 = jsonObject.getString("i_content");
							// Decodes percent escapes and turns '+' into spaces. The result is the
							// text shown for the post.
							i_content = URLDecoder.decode(i_content2, "UTF-8");
							JSONArray i_pic_b = jsonObject.getJSONArray("i_pic");
							i_pics = new String[i_pic_b.length()];
							i_picbs = new double[i_pic_b.length()];
							for (int j = 0; j < i_pic_b.length(); j++) {
								JSONObject jsonObject_c = i_pic_b.getJSONObject(j);
								i_pics[j] = jsonObject_c.getString("i_p");
								try {
									// Height divided by width. For example, 600 by 400 gives 1.5.
									// A missing size key leaves that entry at 0.0, and a zero
									// width gives Infinity or NaN, not an exception.
									i_picbs[j] = (double)jsonObject_c.getInt("bigpicHeight") /(double) jsonObject_c.getInt ("bigpicWidth");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// Only the first three images are kept. Each slot gets its URL and
							// VISIBLE when present, or an empty string and GONE, so a post with
							// one image shows only slot 1.
							i_pic1 = i_pics.length > 0 ? i_pics[0] : "";
							i_pic1v = i_pics.length > 0 ? View.VISIBLE
									: View.GONE;
							i_pic2 = i_pics.length > 1 ? i_pics[1] : "";
							i_pic2v = i_pics.length > 1 ? View.VISIBLE
									: View.GONE;
							i_pic3 = i_pics.length > 2 ? i_pics[2] : "";
							i_pic3v = i_pics.length > 2 ? View.VISIBLE
									: View.GONE;
									// A missing slot gets 0 for its height ratio.
									i_pic1b = i_picbs.length > 0 ? i_picbs[0] : 0;
									i_pic2b = i_picbs.length > 1 ? i_picbs[1] : 0;
									i_pic3b = i_picbs.length > 2 ? i_picbs[2] : 0;
							i_replay_num = jsonObject.getString("i_replay_num");
							i_otime = jsonObject.getString("i_otime");
							distance_time= jsonObject.getString("distance_time");
							i_IsHot= jsonObject.getString("i_IsHot");
							i_IsNew= jsonObject.getString("i_IsNew");
							i_zan= jsonObject.getString("i_zan");
							i_Forward_Num= jsonObject.getString("i_Forward_Num");
							hasPic= jsonObject.getString("hasPic");
							// In the main list face is an array whose first object's i_p is the
							// avatar URL. In Top_List it is read as a plain string.
							JSONArray faceJsonArray = jsonObject.getJSONArray("face");
							JSONObject faceJsonObject = faceJsonArray.getJSONObject(0);
							face= faceJsonObject.getString("i_p");
							i_uid= jsonObject.getString("i_uid");
							age_month= jsonObject.getString("age_month");
							age_day= jsonObject.getString("age_day");
							i_name= jsonObject.getString("i_name");
							user_real= jsonObject.getString("user_real");
							// Flags equal to "1" become inline img markup followed by two spaces,
							// and any other value becomes an empty string, so the stored text can
							// go straight in front of other markup.
							if (i_IsNew.equals("1")) {
								i_IsNew ="<img src='kind_02'/>  ";
							}else {
								i_IsNew ="";
							}
							if (i_IsHot.equals("1")) {
								i_IsHot ="<img src='kind_03'/>  ";
							}else {
								i_IsHot ="";
							}
							if (hasPic.equals("1")) {
								hasPic ="<img src='kind_01'/>  ";
							}else {
								hasPic ="";
							}
							
							CommunityTopic topic = new CommunityTopic ();
							topic.setUser_real(user_real);
							topic.setBlog_id(blog_id);
							topic.setI_content(i_content);
							topic.setI_replay_num(i_replay_num);
							topic.setI_otime(i_otime);
							topic.setDistance_time(distance_time);
							topic.setI_IsHot(i_IsHot);
							topic.setI_IsNew(i_IsNew);
							topic.setI_zan(i_zan);
							topic.setI_Forward_Num(i_Forward_Num);
							topic.setHasPic(hasPic);
							topic.setFace(face);
							topic.setI_uid(i_uid);
							topic.setAge_month(age_month);
							topic.setAge_day(age_day);
							topic.setI_name(i_name);
							topic.setI_pic1(i_pic1);
							topic.setI_pic1v(i_pic1v);
							topic.setI_pic2(i_pic2);
							topic.setI_pic2v(i_pic2v);
							topic.setI_pic3(i_pic3);
							topic.setI_pic3v(i_pic3v);
							topic.setI_pic1b(i_pic1b);
							topic.setI_pic2b(i_pic2b);
							topic.setI_pic3b(i_pic3b);
							CommunityTopics.add(topic);

						}
						// This is read for every page, so a later page with no Top_List ends its
						// parse there. Its posts are already added by then.
						JSONArray Top_List = temp.getJSONArray("Top_List");
						// The position_old test makes the pinned list load only from the first
						// page's reply.
						for (int i = 0; position_old == 1 && i < Top_List.length(); i++) {
							JSONObject jsonObject = Top_List.getJSONObject(i);
							blog_id = jsonObject.getString("blog_id");
							i_replay_num = jsonObject.getString("i_replay_num");
							String i_content2 = jsonObject.getString("i_content");
							i_content = URLDecoder.decode(i_content2, "UTF-8");
							JSONArray i_pic_b = jsonObject.getJSONArray("i_pic");
							i_pics = new String[i_pic_b.length()];
							i_picbs = new double[i_pic_b.length()];
							for (int j = 0; j < i_pic_b.length(); j++) {
								JSONObject jsonObject_c = i_pic_b.getJSONObject(j);
								i_pics[j] = jsonObject_c.getString("i_p");
								try {
									i_picbs[j] = (double)jsonObject_c.getInt("bigpicHeight") /(double) jsonObject_c.getInt ("bigpicWidth");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							i_pic1 = i_pics.length > 0 ? i_pics[0] : "";
							i_pic1v = i_pics.length > 0 ? View.VISIBLE
									: View.GONE;
							i_pic2 = i_pics.length > 1 ? i_pics[1] : "";
							i_pic2v = i_pics.length > 1 ? View.VISIBLE
									: View.GONE;
							i_pic3 = i_pics.length > 2 ? i_pics[2] : "";
							i_pic3v = i_pics.length > 2 ? View.VISIBLE
									: View.GONE;
									i_pic1b = i_picbs.length > 0 ? i_picbs[0] : 0;
									i_pic2b = i_picbs.length > 1 ? i_picbs[1] : 0;
									i_pic3b = i_picbs.length > 2 ? i_picbs[2] : 0;
							user_real= jsonObject.getString("user_real");
							i_replay_num = jsonObject.getString("i_replay_num");
							i_otime = jsonObject.getString("i_otime");
							distance_time= jsonObject.getString("distance_time");
							i_IsHot= jsonObject.getString("i_IsHot");
							i_IsNew= jsonObject.getString("i_IsNew");
							i_zan= jsonObject.getString("i_zan");
							i_Forward_Num= jsonObject.getString("i_Forward_Num");
							hasPic= jsonObject.getString("hasPic");
							face= jsonObject.getString("face");
							i_uid= jsonObject.getString("i_uid");
							age_month= jsonObject.getString("age_month");
							age_day= jsonObject.getString("age_day");
							i_name= jsonObject.getString("i_name");
							if (i_IsNew.equals("1")) {
								i_IsNew ="<img src='kind_02'/>  ";
							}else {
								i_IsNew ="";
							}
							if (i_IsHot.equals("1")) {
								i_IsHot ="<img src='kind_03'/>  ";
							}else {
								i_IsHot ="";
							}
							if (hasPic.equals("1")) {
								hasPic ="<img src='kind_01'/>  ";
							}else {
								hasPic ="";
							}
							
							CommunityTopic topic = new CommunityTopic ();
							topic.setUser_real(user_real);
							topic.setBlog_id(blog_id);
							topic.setI_content(i_content);
							topic.setI_replay_num(i_replay_num);
							topic.setI_otime(i_otime);
							topic.setDistance_time(distance_time);
							topic.setI_IsHot(i_IsHot);
							topic.setI_IsNew(i_IsNew);
							topic.setI_zan(i_zan);
							topic.setI_Forward_Num(i_Forward_Num);
							topic.setHasPic(hasPic);
							topic.setFace(face);
							topic.setI_uid(i_uid);
							topic.setAge_month(age_month);
							topic.setAge_day(age_day);
							topic.setI_name(i_name);
							topic.setI_pic1(i_pic1);
							topic.setI_pic1v(i_pic1v);
							topic.setI_pic2(i_pic2);
							topic.setI_pic2v(i_pic2v);
							topic.setI_pic3(i_pic3);
							topic.setI_pic3v(i_pic3v);
							topic.setI_pic1b(i_pic1b);
							topic.setI_pic2b(i_pic2b);
							topic.setI_pic3b(i_pic3b);
							mTopCommunityTopics.add (topic);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// The views are built when the first page arrives (or fails), because the header
					// needs name, intr and qface from that response. initEvent then registers the
					// scroll-to-bottom listener, so later pages can only be requested once this
					// has run.
					if (position_old == 1) {
						// Both branches advance page only after parsing. The first page also
						// closes the dialog and builds the views, and later pages just refresh the
						// main adapter.
						page++;
						dismissLodingDialog();
						initView();
						initEvent();
					} else {
						page++;
						mAdapter.notifyDataSetChanged();
					}
				}

			// MSG_BLOG_LIST has no break of its own and falls into this default, which does
			// nothing.
			default:
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(resultCode, requestCode, data);
		
		
		// A returned ISLOAD_KEY of true means the list must be reloaded. The page is reset to 1
		// and both lists are cleared, and their adapters told, before fetching, so the first-page
		// path in the handler runs again.
		if (resultCode == 2) {
			// Reached only for result code 2 with a non-null Intent carrying the flag. A reload
			// sent before the views exist would reach null adapters, since initView has not run.
			if (data.getBooleanExtra ("ISLOAD_KEY", false)) {
				page = 1;
				CommunityTopics.clear ();
				mTopCommunityTopics.clear();
				mAdapter.notifyDataSetChanged();
				mTopListAdapter.notifyDataSetChanged();
				getData();
			}
		}
		
	}

	/**
	 * Required by BaseActivity. This screen gets its data through HttpHelper and mHandler, so
	 * nothing is done here.
	 */
	@Override
	public void update(String result, String request) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears ToolImage's image cache as the screen goes away.
		ToolImage.clearCache();
	}
}
