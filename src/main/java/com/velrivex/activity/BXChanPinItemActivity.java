/*
 * Shows a product detail screen for the "id" passed in the launching intent. onCreate binds views,
 * sets the header height, wires listeners and then posts the id to the server. The response
 * reaches myHandler on the main thread. It fills two copies of the header texts, the header image,
 * a picture list and three text sections. A touch listener and touchHandler show the pinned copy,
 * lin_all, once the page has scrolled past the header. The radio group switches between the
 * picture list and the text content. myClick sends a participation request for a logged-in user,
 * or opens the login screen otherwise.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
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

public class BXChanPinItemActivity extends BaseActivity {

	LinearLayout lin_content, lin_all;
	ListView lv_chanpin;
	TextView tv_bxchan_title, tv_bxchan_type, tv_bxchan_company,
			tv_bxchan_person, tv_bxchan_age, tv_bxchan_time, tv_bxchan_title2,
			tv_bxchan_type2, tv_bxchan_company2, tv_bxchan_person2,
			tv_bxchan_age2, tv_bxchan_time2;

	TextView tv_chanpin_characteristic, tv_chanpin_range, tv_chanpin_notice;
	RadioGroup rg_bx_chanpin;
	RadioButton rb_bx_xiangqing, rb_bx_content;
	ScrollView scroll_all;
	/**
	 * Last seen scroll offset; touchHandler compares against it to tell when a fling has stopped.
	 */
	int lastScroll;

	/**
	 * flag and msg are set in the participation callback and read in a later runOnUiThread, so the
	 * toast sees the values from the most recent parsed reply.
	 */
	boolean flag;
	String msg;
	BaseApplication app;
	ImageView img_bxchan_header;
	ImageLoader imgLoader;
	/**
	 * One map per picture: "pic" is the URL and "wh" the display height in pixels, stored as a
	 * string.
	 */
	List<Map<String, String>> arr;
	MyAdapter adapter;
	Intent intent;
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bxchan_pin_item);

		// Order matters: initView binds the views that initData and initEvent use, and initData
		// stores intent before netWork reads it.
		initView();
		initData();
		initEvent();
		showLodingDialog("加载中...");
		netWork();
	}

	private void initView() {

		app = (BaseApplication) getApplication();
		imgLoader = ToolImage.initImageLoader(BXChanPinItemActivity.this);
		arr = new ArrayList<Map<String, String>>();
		img_bxchan_header = (ImageView) findViewById(R.id.img_bxchan_header);
		tv_bxchan_title = (TextView) findViewById(R.id.tv_bxchan_title);
		tv_bxchan_company = (TextView) findViewById(R.id.tv_bxchan_company);
		tv_bxchan_type = (TextView) findViewById(R.id.tv_bxchan_type);
		tv_bxchan_age = (TextView) findViewById(R.id.tv_bxchan_age);
		tv_bxchan_time = (TextView) findViewById(R.id.tv_bxchan_time);
		tv_bxchan_person = (TextView) findViewById(R.id.tv_bxchan_person);
		tv_bxchan_title2 = (TextView) findViewById(R.id.tv_bxchan_title2);
		tv_bxchan_company2 = (TextView) findViewById(R.id.tv_bxchan_company2);
		tv_bxchan_type2 = (TextView) findViewById(R.id.tv_bxchan_type2);
		tv_bxchan_age2 = (TextView) findViewById(R.id.tv_bxchan_age2);
		tv_bxchan_time2 = (TextView) findViewById(R.id.tv_bxchan_time2);

		tv_bxchan_person2 = (TextView) findViewById(R.id.tv_bxchan_person2);

		tv_chanpin_characteristic = (TextView) findViewById(R.id.tv_chanpin_characteristic);
		tv_chanpin_range = (TextView) findViewById(R.id.tv_chanpin_range);
		tv_chanpin_notice = (TextView) findViewById(R.id.tv_chanpin_notice);
		lv_chanpin = (ListView) findViewById(R.id.lv_chanpin);
		scroll_all = (ScrollView) findViewById(R.id.scroll_all);

		// Keeps the list from taking focus inside the ScrollView.
		lv_chanpin.setFocusable(false);
		adapter = new MyAdapter();
		lv_chanpin.setAdapter(adapter);

		rg_bx_chanpin = (RadioGroup) findViewById(R.id.rg_bx_chanpin);
		rb_bx_xiangqing = (RadioButton) findViewById(R.id.rb_bx_xiangqing);
		rb_bx_content = (RadioButton) findViewById(R.id.rb_bx_content);
		lin_content = (LinearLayout) findViewById(R.id.lin_content);
		lin_all = (LinearLayout) findViewById(R.id.lin_all);

	}

	private void initData() {
		intent = getIntent();

		// 获得屏幕宽度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) img_bxchan_header
				.getLayoutParams();
		// Header is half as tall as the screen is wide, e.g. 1080 px wide gives a 540 px header.
		param.height = (screenWidth / 2);
		img_bxchan_header.setLayoutParams(param);

	}

	/**
	 * Polls every 5 ms while scrollY keeps changing after the finger lifts, then stops once two
	 * reads match, updating the pinned header on each pass.
	 */
	private Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lastScroll != scroll_all.getScrollY()) {
				lastScroll = scroll_all.getScrollY();
				touchHandler.sendMessageDelayed(touchHandler.obtainMessage(), 5);
			}
			onScrollViewChange(lastScroll);
		}
	};

	public void onScrollViewChange(int scrollY) {
		// For example, with a 540 px header, scrollY 540 shows lin_all and 539 hides it.
		if (img_bxchan_header.getHeight() <= scrollY) {
			lin_all.setVisibility(View.VISIBLE);
		} else {
			lin_all.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		scroll_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lastScroll = v.getScrollY();
				onScrollViewChange(lastScroll);

				// A fling keeps moving after ACTION_UP, so polling starts 20 ms later to track it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastScroll = v.getScrollY();
					touchHandler.sendMessageDelayed(touchHandler
							.obtainMessage(), 20);
				}
				// Returning false lets the ScrollView still handle the touch and scroll normally.
				return false;
			}
		});

		rg_bx_chanpin
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.check(checkedId);
						// The checked tab turns white and the other pink (255,122,162); exactly
						// one of the picture list and lin_content is visible.
						switch (checkedId) {
						case R.id.rb_bx_xiangqing:
							rb_bx_xiangqing.setTextColor(Color.WHITE);
							rb_bx_content.setTextColor(Color
									.argb(255, 255, 122, 162));
							lin_content.setVisibility(View.GONE);
							lv_chanpin.setVisibility(View.VISIBLE);
							break;

						case R.id.rb_bx_content:
							rb_bx_content.setTextColor(Color.WHITE);
							rb_bx_xiangqing.setTextColor(Color.argb(255, 255,
									122, 162));
							lv_chanpin.setVisibility(View.GONE);
							lin_content.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}

					}
				});
	}

	/*********************************** 网络请求 *************************************/

	private void netWork() {
		// The id is appended as is; a missing extra sends "id=null".
		String params = "id=" + intent.getStringExtra("id");
		HttpHelper
				.post("http://app-server.example/service.asmx/Show_Nsurance",
						params, new DataCallBack() {

							@Override
							public void onSuccessful(String result) {

								// Handing the result to myHandler moves parsing and view updates
								// to the main thread, whose looper myHandler was created on.
								Message msg = myHandler.obtainMessage();
								msg.obj = result;
								myHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(int code) {
								// On failure only the dialog is closed; the page stays empty.
								System.out.println("-----------" + code);
								dismissLodingDialog();
							}
						});

	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; only the first array element is used, and an empty array
			// throws JSONException, which closes the loading dialog and leaves the page as filled.
			String json = msg.obj.toString();

			JSONArray jsonArr = null;
			JSONObject obj = null;
			try {

				jsonArr = new JSONArray(json);
				obj = jsonArr.getJSONObject(0);

				// Only the name and the three text sections are URL-decoded; the other fields are
				// shown as received.
				String i_name = URLDecoder.decode(obj.getString("i_name"),
						"utf-8");

				String i_company = obj.getString("i_company");
				String i_sort = obj.getString("i_sort");
				String i_age = obj.getString("i_age");
				String i_year = obj.getString("i_year");
				String i_person = obj.getString("i_person");

				tv_bxchan_title.setText(i_name);
				tv_bxchan_company.setText(i_company);
				tv_bxchan_type.setText(i_sort);
				tv_bxchan_person.setText(i_person);
				tv_bxchan_age.setText(i_age);
				tv_bxchan_time.setText(i_year);

				tv_bxchan_title2.setText(i_name);
				tv_bxchan_company2.setText(i_company);
				tv_bxchan_type2.setText(i_sort);
				tv_bxchan_person2.setText(i_person);
				tv_bxchan_age2.setText(i_age);
				tv_bxchan_time2.setText(i_year);

				JSONArray face = obj.getJSONArray("i_face");
				if (face.length() > 0) {
					JSONObject faceObj = face.getJSONObject(0);

					String header_path = faceObj.getString("i_p");
					// Removes every "1_" in the path, not just a prefix; for example "a/1_x.jpg"
					// becomes "a/x.jpg".
					header_path = header_path.replace("1_", "");
					imgLoader.displayImage(header_path, img_bxchan_header,
							ToolImage.getFadeOptions(R.drawable.jiazai2,
									R.drawable.jiazai2, R.drawable.ic_launcher));

				}

				JSONArray i_pic_list = obj.getJSONArray("i_pic_list");
				// arr is only appended to, so each response adds its pictures after any already
				// listed.
				for (int i = 0; i < i_pic_list.length(); i++) {

					JSONObject pic = i_pic_list.getJSONObject(i);

					String pic_path = pic.getString("i_p");
					int width = pic.getInt("picWidth");
					int height = pic.getInt("picHeight");

					// Scales each picture to screen width while keeping its aspect ratio, e.g.
					// 1080*600/800 = 810 px. A picture of unknown width (0) keeps its own height.
					int wh = width == 0 ? height : screenWidth * height / width;

					Map<String, String> map = new HashMap<String, String>();
					map.put("pic", pic_path);
					map.put("wh", wh + "");
					arr.add(map);

				}

				System.out.println(arr);
				// The list is refreshed first so setListViewHeight measures the new rows; its
				// height then covers all pictures inside the ScrollView.
				adapter.notifyDataSetChanged();
				setListViewHeight(lv_chanpin);

				String i_characteristic = URLDecoder.decode(
						obj.getString("i_characteristic"), "utf-8");
				String i_range = URLDecoder.decode(obj.getString("i_range"),
						"utf-8");
				String i_notice = URLDecoder.decode(obj.getString("i_notice"),
						"utf-8");

				tv_chanpin_characteristic.setText(i_characteristic);
				tv_chanpin_range.setText(i_range);
				tv_chanpin_notice.setText(i_notice);

				dismissLodingDialog();

			} catch (JSONException e) {
				System.out.println("--------------------JSONException");
				e.printStackTrace();
				dismissLodingDialog();
			} catch (UnsupportedEncodingException e) {
				System.out.println("--------------------UnsupportedEncodingException");
				e.printStackTrace();
			}
		}
	};

	// 设置List的高度
	private void setListViewHeight(ListView listView) {
		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Unspecified measure specs, so each row reports the height set from "wh" in getView.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

		}

		System.out.println("count--->>>" + listAdapter.getCount());
		totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		params.height = totalHeight;

		listView.setLayoutParams(params);

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToolImage.clearCache();
	}

	/**
	 * One picture per row, sized from the precomputed "wh" height and loaded through imgLoader.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arr.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the map; callers must index arr themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img_cpList_pic = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_chanpin_img, null);
				img_cpList_pic = (ImageView) convertView
						.findViewById(R.id.img_cpList_pic);
				// The tag keeps the ImageView so recycled rows skip findViewById.
				convertView.setTag(img_cpList_pic);

			} else {
				img_cpList_pic = (ImageView) convertView.getTag();
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_cpList_pic.getLayoutParams();
			
			params.height = Integer.parseInt(arr.get(position).get("wh"));
			
			img_cpList_pic.setLayoutParams(params);

			imgLoader.displayImage(arr.get(position).get("pic"),
					img_cpList_pic,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.ic_launcher));
			
			return convertView;
		}

	}

	@Override
	public void update(String json, String method) {

	}
	
	
	
	
	/********************* 参与活动 *************************************/
	
	public void myClick(View v){
		
		
		// The user id comes from default preferences under "UID_KEY", empty if it was never
		// stored.
		if (app.isLogging()) { // 登录状态

			SharedPreferences sharedata = PreferenceManager.getDefaultSharedPreferences(this);
			String u = sharedata.getString("UID_KEY", "");
			netWorkPartIn(u);
			
		} else { // 未登录状态

			// Not logged in: only the login screen opens; the request is not resent afterwards.
			Intent intent = new Intent(BXChanPinItemActivity.this, LoginActivity.class);
			startActivity(intent);

		}

		
	}
	
	private void netWorkPartIn(String u) {
		String params = "u="+u+"&active_id="+intent.getStringExtra("id")+"&active_sort=1";
		HttpHelper
				.post("http://app-server.example/service.asmx/TakePartInActive",
						params, new DataCallBack() {
							@Override
							public void onSuccessful(String result) {
								Log.e("Json", result);
								
								try {
									JSONArray jsonArray = new JSONArray(result);
									  JSONObject object = jsonArray.getJSONObject(0);
									  // Success is signalled by "msg" equal to "TakePartInActive";
									  // any other value shows the server's "msg_word". A
									  // JSONException leaves flag and msg unchanged.
									  if(object.getString("msg").equals("TakePartInActive")){
										  flag = true;
									  }else{
										  flag = false;
										  msg = object.getString("msg_word");
									  }
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
								// The toast is posted to the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										if(flag){
											showToast("参与成功，我们会及时与您联系！"); 
										}else{
											showToast(msg); 
										}
										
									}
								});
	

							}

							@Override
							public void onFailure(int code) {
								// Failure is only printed; the user sees no message.
								System.out.println("----------->>>onFailure");
							}
						});

	}
	
}
