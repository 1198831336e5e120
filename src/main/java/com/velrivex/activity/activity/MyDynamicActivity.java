/*
 * Shows the signed-in user's own posts in a list that loads further pages when the user pulls up
 * to load more. loadData posts a page request using the current page number, and mHandler turns
 * each response into CommunityTopic items appended to topics. The first successful response
 * rebinds the layout and adapter. Later responses stop the load-more indicator and refresh the
 * adapter. page advances after each response that is not an error, so each onLoadMore asks for the
 * next page. Pull-to-refresh is disabled, and the back image finishes the screen.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CommunityListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDynamicActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView listXListView;
	/**
	 * Shared by reference with CommunityListAdapter and only ever appended to, so pages
	 * accumulate.
	 */
	private List<CommunityTopic> topics = new ArrayList<CommunityTopic>();	
	private CommunityListAdapter mListAdapter;
	
	/**
	 * Next page number to request; it starts at 1 and does not change after an error response or a
	 * failed request.
	 */
	private int page = 1;
	private static final int MSG_USER_BLOG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The request is started before any layout exists; initView and initEvent run here and
		// again when the first page arrives.
		loadData();
		initView();
		initEvent();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USER_BLOG:
				String json = msg.obj.toString();
				String str = JSONUtils.getErrorMsg(json);
				// On an error only a toast appears, and page is left as it was, so the next load
				// more asks for the same page again.
				if(str != null){
					showToast(str);
				}else {
					try {
						JSONArray jsonArray = new JSONArray(json);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						JSONArray array = jsonObject.getJSONArray("I_List");
						for(int i = 0 ; i < array.length() ; i++ ){
							JSONObject object = array.getJSONObject(i);
							String blog_id = object.getString("blog_id");
							object.getString("i_replay");
							String content = object.getString("i_content");
							String i_content = URLDecoder.decode(content, "UTF-8");
							
							
							JSONArray picArray = object.getJSONArray("i_pic");
							String[] i_pics = new String[picArray.length()];
							for (int m = 0; m < picArray.length(); m++) {
								JSONObject jsonPic = picArray.getJSONObject(m);
								i_pics[m] = jsonPic.getString("i_p");
							}
							
							// A topic has only three picture slots; slot n is filled and VISIBLE
							// when there are more than n-1 pictures, and pictures past the third
							// are ignored.
							String i_pic1 = i_pics.length > 0 ? i_pics[0] : "";
							int i_pic1v = i_pics.length > 0 ? View.VISIBLE : View.GONE;
							
							String i_pic2 = i_pics.length > 1 ? i_pics[1] : "";
							int i_pic2v = i_pics.length > 1 ? View.VISIBLE : View.GONE;
							
							String i_pic3 = i_pics.length > 2 ? i_pics[2] : "";
							int i_pic3v = i_pics.length > 2 ? View.VISIBLE : View.GONE;
							
							
							String i_replay_num = object.getString("i_replay");
							String i_otime = object.getString("i_otime");
							String distance_time = object.getString("distance_time");
							String i_IsHot = object.getString("i_isHot");
							String i_IsNew = object.getString("i_isNew");
							String i_zan = object.getString("i_zan");
							String i_Forward_Num = object.getString("i_Forward_Num");
							String hasPic = object.getString("hasPic");
							
							JSONArray faceArray = object.getJSONArray("face");
							JSONObject faceObject = faceArray.getJSONObject(0);
							String face = faceObject.getString("i_p");
							
							String i_uid = object.getString("i_uid");
							String age_month = object.getString("age_month");
							String age_day = object.getString("age_day");
							String i_name = object.getString("i_name");
							
							// A flag of "1" becomes an HTML img tag followed by two spaces; any
							// other value becomes an empty string.
							if(i_IsNew.equals("1")){
								i_IsNew = "<img src='kind_02'/>  ";
							}else {
								i_IsNew = "";
							}
							if(i_IsHot.equals("1")){
								i_IsHot = "<img src='kind_03'/>  ";
							}else {
								i_IsHot = "";
							}
							if(hasPic.equals("1")){
								hasPic = "<img src='kind_01'/>  ";
							}else {
								hasPic = "";
							}
							
							CommunityTopic topic = new CommunityTopic();
							topic.setBlog_id(blog_id);
							topic.setI_content(i_content);
							topic.setI_replay_num(i_replay_num);
							topic.setI_otime(i_otime);
							topic.setDistance_time(distance_time);
							topic.setI_IsHot(i_IsHot);
							topic.setI_IsNew(i_IsNew);
							// user_real is always set to "1" for these topics.
							topic.setUser_real("1");
							topic.setI_zan(i_zan);
							topic.setI_Forward_Num(i_Forward_Num);
							topic.setHasPic(hasPic);
							topic.setFace(face);
							topic.setI_uid(i_uid);
							topic.setAge_month(age_month);
							topic.setAge_day(age_day);
							topic.setI_name(i_name);
							
							/*以下是图片*/
							topic.setI_pic1(i_pic1);
							topic.setI_pic1v(i_pic1v);
							
							topic.setI_pic2(i_pic2);
							topic.setI_pic2v(i_pic2v);
							
							topic.setI_pic3(i_pic3);	
							topic.setI_pic3v(i_pic3v);
							
							//以上是图片
							
							topics.add(topic);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// page is 1 only for the first response: it moves to 2 and the screen is
					// bound. Each later response stops the load-more indicator, moves page on and
					// redraws the list.
					if(page == 1){
						++page;
						initView();
						initEvent();
					}else {
						listXListView.stopLoadMore();
						++page;
						mListAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void loadData() {
		String mU = SharedPrefrencesTool.getString(this,"UID_KEY");
		// Reads page at call time, so the page requested is the one that the previous response
		// advanced to.
		String data = "u="+mU+"&Page_No="+page+"&Page_Size=20";
		HttpHelper.post("http://service.example/service.asmx/Get_List_User_Blog", data, new DataCallBack() {
			
			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_USER_BLOG;
				msg.obj = content;
				Log.e("", content);
				mHandler.sendMessage(msg);
			}
			
			// Failures are ignored, so no message is shown and page keeps its value.
			@Override
			public void onFailure(int errorCode) {
				
			}
		});
		
		
	}
	
	
	/**
	 * Each call sets the layout again and builds a new adapter over the same topics list.
	 */
	private void initView() {
		setContentView(R.layout.activity_me_dynamic);
		listXListView = (XListView) findViewById(R.id.mydynamic_listview);
		mListAdapter = new CommunityListAdapter(topics, this);
		listXListView.setAdapter(mListAdapter);
		// Load more is on and refresh is off, matching the empty onRefresh.
		listXListView.setPullLoadEnable(true);
		listXListView.setPullRefreshEnable(false);
		listXListView.setXListViewListener(this);
	}	
	
	private void initEvent() {
		findViewById(R.id.mydynamic_back_image).setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mydynamic_back_image:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void update(String result, String request) {
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Uses the current page; after the first response that is 2, so the request asks for
		// Page_No=2.
		loadData();
	}


}
