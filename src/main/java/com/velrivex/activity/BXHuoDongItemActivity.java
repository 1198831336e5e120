/*
 * Shows the details of one activity. The header image is sized to half the screen width, and city
 * and time come from the launching Intent. The Intent's "id" is then posted to the service. The
 * first object of the returned JSON array fills the name, header image, picture list and content
 * text on the main thread through myHandler. The picture ListView sits inside the ScrollView, so
 * its height is set by hand once data arrives. A pinned copy of the name bar appears once the
 * scroll passes the header, and myClick sends a join request or opens login.
 */
package com.velrivex.activity;

import android.content.Intent;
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

/***
 * @desc：宝宝活动详情界面
 * @className: BXHuoDongItemActivity
 */
public class BXHuoDongItemActivity extends BaseActivity {

	private ScrollView scroll_all;// 大布局
	private ImageView img_bxhuo_header;// 头像

	private TextView tv_bxhuo_name;// 名字
	private TextView tv_bxhuo_city;// 城市
	private TextView tv_bxhuo_time;// 时间

	private TextView tv_bxhuo_name2;// 名字
	private TextView tv_bxhuo_city2;// 城市
	private TextView tv_bxhuo_time2;// 时间

	private TextView tv_huodong_characteristic;// 特色服务

	private RadioGroup rg_bx_huodong;// 活动单选按钮
	private RadioButton rb_hd_xiangqing;// 活动详情
	private RadioButton rb_hd_content;// 主要内容

	private ListView lv_huodong;// 活动列表

	/**
	 * Launching Intent; its extras "id", "city", "time" and "sort" are read here.
	 */
	Intent intent;// Intent
	private LinearLayout lin_huodong;// 主要活动主要内容
	private LinearLayout lin_all;
	ImageLoader imgLoader;

	/**
	 * Last scroll offset seen; touchHandler compares it with the current offset to tell when a
	 * fling has stopped.
	 */
	int lastScroll;
	/**
	 * Screen width in pixels, used for the header height and for every picture's display height.
	 */
	int w;

	/**
	 * Written on the join request's callback and read inside the runOnUiThread block that shows
	 * the toast.
	 */
	boolean flag;// 判断是否参加成功
	String msg;// 提示语内容

	MyAdapter adapter;
	/**
	 * Each map holds "pic", the image URL, and "wh", the display height in pixels as a string that
	 * getView parses back to an int.
	 */
	List<Map<String, String>> arr;// 装图片和图片的高

	BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bxhuo_dong_item);
		initView();// 初始化控件
		initData();// 初始化数据
		initEvent();// 初始化事件
		// The dialog is closed by myHandler after parsing, or by the request's failure callback.
		showLodingDialog("加载中...");
		netWork();
	}

	private void initView() {
		app = (BaseApplication) getApplication();

		scroll_all = (ScrollView) findViewById(R.id.scroll_all);

		img_bxhuo_header = (ImageView) findViewById(R.id.img_bxhuo_header);

		tv_bxhuo_name = (TextView) findViewById(R.id.tv_bxhuo_name);
		tv_bxhuo_city = (TextView) findViewById(R.id.tv_bxhuo_city);
		tv_bxhuo_time = (TextView) findViewById(R.id.tv_bxhuo_time);

		tv_bxhuo_name2 = (TextView) findViewById(R.id.tv_bxhuo_name2);
		tv_bxhuo_city2 = (TextView) findViewById(R.id.tv_bxhuo_city2);
		tv_bxhuo_time2 = (TextView) findViewById(R.id.tv_bxhuo_time2);

		tv_huodong_characteristic = (TextView) findViewById(R.id.tv_huodong_characteristic);

		rg_bx_huodong = (RadioGroup) findViewById(R.id.rg_bx_huodong);
		rb_hd_xiangqing = (RadioButton) findViewById(R.id.rb_hd_xiangqing);
		rb_hd_content = (RadioButton) findViewById(R.id.rb_hd_content);

		lv_huodong = (ListView) findViewById(R.id.lv_huodong);

		lin_huodong = (LinearLayout) findViewById(R.id.lin_huodong);

		lin_all = (LinearLayout) findViewById(R.id.lin_all);

	}

	/**
	 * Must run after initView because it resizes img_bxhuo_header; for example, w 1080 gives a
	 * header 540 pixels high.
	 */
	private void initData() {
		arr = new ArrayList<Map<String, String>>();

		imgLoader = ToolImage.getImageLoader();
		adapter = new MyAdapter();
		intent = getIntent();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_bxhuo_header.getLayoutParams();
		params.height = w / 2;
		img_bxhuo_header.setLayoutParams(params);

		tv_bxhuo_city.setText(intent.getStringExtra("city"));
		tv_bxhuo_city2.setText(intent.getStringExtra("city"));
		tv_bxhuo_time.setText(intent.getStringExtra("time"));
		tv_bxhuo_time2.setText(intent.getStringExtra("time"));

		// Keeps the picture list from taking focus inside the ScrollView.
		lv_huodong.setFocusable(false);
		lv_huodong.setAdapter(adapter);

	}

	/**
	 * Shows the pinned bar once the scroll offset reaches the header height; with a 540-pixel
	 * header, an offset of 540 shows it and 539 hides it.
	 */
	public void onScrollViewChange(int scroll) {
		if (img_bxhuo_header.getHeight() <= scroll) {
			// 固定导航栏
			lin_all.setVisibility(View.VISIBLE);
		} else {
			lin_all.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		scroll_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Runs on every touch event, and returning false lets the ScrollView still handle
				// the touch itself.
				lastScroll = v.getScrollY();
				onScrollViewChange(lastScroll);
				// After the finger lifts, the view may keep flinging, so touchHandler starts
				// polling 20 ms later.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastScroll = v.getScrollY();
					touchHandler.sendMessageDelayed(touchHandler.obtainMessage(), 20);
				}
				return false;
			}
		});

		// 给单选按钮添加选中监听事件
		rg_bx_huodong.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.check(checkedId);
				// The details button shows the picture list and the content button shows
				// lin_huodong; the unselected button turns pink (255, 122, 162).
				switch (checkedId) {
				case R.id.rb_hd_xiangqing:
					rb_hd_xiangqing.setTextColor(Color.WHITE);
					rb_hd_content.setTextColor(Color.argb(255, 255, 122, 162));
					lin_huodong.setVisibility(View.GONE);
					lv_huodong.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_hd_content:
					rb_hd_content.setTextColor(Color.WHITE);
					rb_hd_xiangqing.setTextColor(Color.argb(255, 255, 122, 162));
					lv_huodong.setVisibility(View.GONE);
					lin_huodong.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * Reposts itself every 5 ms while the offset keeps changing; once two reads match, polling
	 * stops, and each pass updates the pinned bar with the latest offset.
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

	/**
	 * @desc:请求网络返回的数据
	 * @method：netWork
	 * @return: void
	 */
	private void netWork() {
		// Form-encoded body carrying only the activity id from the Intent.
		String params = "id=" + intent.getStringExtra("id");
		HttpHelper.post("http://service.example/service.asmx/Show_Partner_Active", params, new DataCallBack() {
			@Override
			public void onSuccessful(String result) {
				// Parsing and view updates are handed to myHandler, which was created with the
				// activity and so runs on the main thread.
				Message msg = myHandler.obtainMessage();
				msg.obj = result;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode) {
				System.out.println("-----------" + statusCode);
				// On failure the loading dialog is closed and nothing else is shown.
				dismissLodingDialog();
			}
		});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Expects a JSON array and uses only its first object; i_name and i_content are
			// URL-encoded UTF-8 text.
			String result = msg.obj.toString();
			try {
				JSONArray jsonArr = new JSONArray(result);
				JSONObject object = jsonArr.getJSONObject(0);
				String name = URLDecoder.decode(object.getString("i_name"), "utf-8");
				tv_bxhuo_name.setText(name);
				tv_bxhuo_name2.setText(name);

				JSONArray i_face = object.getJSONArray("i_face");
				// Only the first i_face entry is used; an empty array leaves the header image
				// unchanged.
				if (i_face.length() > 0) {
					JSONObject face = i_face.getJSONObject(0);
					String path = face.getString("i_p").replace("1_", "");
					imgLoader.displayImage(path, img_bxhuo_header, ToolImage.getFadeOptions(
							R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
				}

				JSONArray i_pic_list = object.getJSONArray("i_pic_list");
				for (int i = 0; i < i_pic_list.length(); i++) {
					JSONObject pic = i_pic_list.getJSONObject(i);
					String i_p = pic.getString("i_p");
					int width = pic.getInt("picWidth");
					int height = pic.getInt("picHeight");
					// Each picture's display height keeps its aspect ratio at screen width, e.g. w
					// 1080 with a 600x400 picture gives 1080*400/600 = 720; a picture of unknown
					// width (0) keeps its own height.
					String wh = (width == 0 ? height : w * height / width) + "";
					Map<String, String> map = new HashMap<String, String>();
					map.put("pic", i_p);
					map.put("wh", wh);
					arr.add(map);

				}
				System.out.println(arr);
				// The adapter must see the new rows before setListViewHeight measures them.
				adapter.notifyDataSetChanged();
				setListViewHeight(lv_huodong);

				String characteristic = URLDecoder.decode(object.getString("i_content"), "utf-8");
				tv_huodong_characteristic.setText(characteristic);

				dismissLodingDialog();

			} catch (JSONException e) {
				e.printStackTrace();
				dismissLodingDialog();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Each row is a single ImageView from list_chanpin_img, kept in the row's tag so reused rows
	 * skip findViewById.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_chanpin_img, null);
				img = (ImageView) convertView.findViewById(R.id.img_cpList_pic);
				convertView.setTag(img);
			} else {
				img = (ImageView) convertView.getTag();
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
			// The row height comes from the precomputed "wh", so the row is sized before its image
			// loads.
			params.height = Integer.parseInt(arr.get(position).get("wh"));
			img.setLayoutParams(params);
			imgLoader.displayImage(arr.get(position).get("pic"), img, ToolImage.getFadeOptions(
					R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
			return convertView;
		}
	}

	/**
	 * Sums each row's measured height plus one divider between each pair of rows, so the list
	 * shows every row inside the ScrollView; three 720-pixel rows with 2-pixel dividers give 2164.
	 */
	private void setListViewHeight(ListView listview) {
		if (listview == null) {
			return;
		}
		ListAdapter adapter = listview.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView inflates a fresh row for each measurement.
			View listItem = adapter.getView(i, null, listview);

			// measure(0, 0) is an unspecified spec in both directions, so the row reports the
			// height its layout params ask for.
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}
		System.out.println("count--->>>" + adapter.getCount());
		height = height + ((adapter.getCount() - 1) * listview.getDividerHeight());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listview.getLayoutParams();
		params.height = height;
		listview.setLayoutParams(params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToolImage.clearCache();
	}

	@Override
	public void update(String result, String tag) {

	}

	/**
	 * A logged-in user joins with the id stored under "UID_KEY", or an empty string if none is
	 * stored; otherwise the login screen opens.
	 */
	public void myClick(View v) {
		if(app.isLogging()){
			String id = PreferenceManager.getDefaultSharedPreferences(this).getString("UID_KEY", "");
			netWorkPartIn(id);
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * @desc:请求网络返回的数据
	 * @method：netWorkPartIn
	 * @return: void
	 */
	private void netWorkPartIn(String uid) {
		// Body with the user id, the activity id and the activity sort from the Intent extras.
		String params = "u=" + uid + "&" + "active_id=" + intent.getStringExtra("id") + "&"
				+ "active_sort=" + intent.getStringExtra("sort");
		Log.e("params", params);
		HttpHelper.post("http://service.example/service.asmx/TakePartInActive", params, new DataCallBack() {
			@Override
			public void onSuccessful(final String result) {
				System.out.println("----------->>>" + result);
				try {
					JSONArray jsonArr = new JSONArray(result);
					JSONObject object = jsonArr.getJSONObject(0);
					// Only a msg of "TakePartInActive" counts as joined; any other value shows the
					// server's msg_word text.
					if (object.getString("msg").equals("TakePartInActive")) {
						flag = true;
					} else {
						flag = false;
					}
					msg = object.getString("msg_word");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posted with runOnUiThread so the toast is shown on the main thread whichever
				// thread runs the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (flag) {
							showToast("参与成功，我们会及时与您联系！");
						} else {
							showToast(msg);
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode) {
				// A failed join request only logs; the user sees no message.
				System.out.println("----------->>>onFailure");
			}
		});
	}
}
