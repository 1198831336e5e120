/*
 * Fetches and lists the accounts the current user follows or is followed by. onCreate posts the
 * stored user id to the URL passed in the intent. mHandler receives the reply on the UI thread and
 * turns each entry of its "list" array into a Fans object. initView then wires the title, back
 * button and adapter, and onDestroy clears the shared image cache.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.AttentionListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Fans;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 关注列表 */
public class AttentionListActivity extends BaseActivity{
	
	private static final int MSG_CONCERN_FANS = 1;
	
	private ListView fansListView;
	/**
	 * Gets one Fans per entry of the response's "list" array and is what the adapter built in
	 * initView shows.
	 */
	private List<Fans> fansList=new ArrayList<Fans>();
	private AttentionListAdapter mAdapter;

	private String url;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_list);
		Intent intent=getIntent();
		// The POST target comes from the caller, so the same screen serves whichever list URL is
		// passed in; the title shown comes from the ID_KEY extra.
		url=intent.getStringExtra("URL_KEY");
		title=intent.getStringExtra("ID_KEY");
		getData(url);
		
	}

	private void getData(String url) {
		String mU=SharedPrefrencesTool.getString(this, "UID_KEY");
		// The stored user id is the only parameter, e.g. a stored "42" gives the body "u=42".
		String params="u="+mU;
		HttpHelper.post(url, params, new DataCallBack() {
			
			@Override
			public void onSuccessful(String content) {
				// The response is handed to mHandler so that parsing and all view work run in
				// handleMessage rather than in the network callback.
				Message msg=new Message();
				msg.what=MSG_CONCERN_FANS;
				msg.obj=content;
				Log.e("",content);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int errorCode) {
				// A failed request is only logged; nothing is shown and initView is not reached.
				Log.e("",""+errorCode);
			}
		});
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CONCERN_FANS:
				{
					String json=msg.obj.toString();
					String str=JSONUtils.getErrorMsg(json);
					// A non-null message means the server reported an error; it is shown as a
					// toast and nothing is parsed.
					if(str!=null){
						showToast(str);
					}
					else{
						try {
							// The reply is expected to be an array whose first object holds the
							// "list" array.
							JSONArray jsonArray=new JSONArray(json);
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							JSONArray listJsonArray=jsonObject.getJSONArray("list");
							for(int i=0;i<listJsonArray.length();i++){
								JSONObject object=listJsonArray.getJSONObject(i); 
								Fans fans=new Fans();
								fans.setName(object.getString("name"));
								JSONArray headArray=object.getJSONArray("head");
								// An empty head array leaves this entry's head unset.
								if(headArray.length()>0){
									JSONObject headObject=headArray.getJSONObject(0);
									fans.setHead(headObject.getString("i_p"));
								}
								fans.setId(object.getString("id"));
								fans.setSex(object.getString("sex"));
								fans.setCity(object.getString("city"));
								fans.setConcern(object.getString("is_concern"));
								fans.setIntr(object.getString("intr"));
								String isAgent=object.getString("isAgent");
								String age="";
								// Age text is built only when isAgent is "0", e.g. month "3" and
								// day "12" give "3个月12天"; for any other value age stays empty.
								if("0".equals(isAgent)){
									String month=object.getString("age_month");
									String day=object.getString("age_day");
									age=month+"个月"+day+"天";
								}
								fans.setIsAgent(isAgent);
								fans.setAge(age);
								fansList.add(fans);
							}
						} catch (JSONException e) {
							// Entries parsed before the failing one stay in fansList, and initView
							// still runs below.
							e.printStackTrace();
						}
						// initView runs only on this path, so the list, title and back button are
						// set up only after a response without an error message.
						initView();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	private void initView() {
		fansListView=(ListView)findViewById(R.id.attentionlist_listview);
		findViewById(R.id.attentionlist_back_image).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTextView=(TextView)findViewById(R.id.attentionlist_title_text);
		titleTextView.setText(title);
		mAdapter=new AttentionListAdapter(fansList, this);
		fansListView.setAdapter(mAdapter);
	}
	
	@Override
	public void update(String result, String request) {
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache held by ToolImage when the screen closes.
		ToolImage.clearCache();
	}
}
