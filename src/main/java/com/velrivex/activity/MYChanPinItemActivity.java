/*
 * Shows the details of one record named by the intent's "id" extra. onCreate finds the views, sets
 * the header image height to half the screen width, wires the scroll and tab listeners, then shows
 * a loading dialog and posts the id to a web service. The JSON reply goes through myHandler, which
 * fills two matching sets of text views, loads the header image and builds image rows whose
 * heights are scaled to the screen width. A radio group switches between the image list and a text
 * section, and a scroll watcher shows lin_all once the header has scrolled out of view. myClick
 * sends a join request for a logged-in user and otherwise opens the login screen.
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

public class MYChanPinItemActivity extends BaseActivity {

	private TextView tv_bxchan_title,tv_bxchan_company,tv_bxchan_type,tv_bxchan_age,tv_bxchan_time,tv_bxchan_person,
			tv_bxchan_title2,tv_bxchan_company2,tv_bxchan_type2,tv_bxchan_age2,tv_bxchan_time2,tv_bxchan_person2,
			tv_chanpin_characteristic,tv_chanpin_range,tv_chanpin_nengli,tv_chanpin_notice;
	private ImageView img_bxchan_header;
	private ImageLoader imgLoader;
	/**
	 * One entry per list row: "pic" holds the image URL and "wh" holds the row height in pixels,
	 * stored as a string and parsed back in getView.
	 */
	private List<Map<String, String>> arr;
	private ListView lv_chanpin;
	private ScrollView scroll_all;

	/**
	 * Screen width in pixels, set in initData; it is used for the header height and for scaling
	 * each list image.
	 */
	private int w;
	private BaseApplication app;
	private MyAdapter adapter;
	private LinearLayout lin_all, lin_content;

	private RadioGroup rg_bx_chanpin;
	private RadioButton rb_bx_xiangqing, rb_bx_content;
	private Intent intent;
	/**
	 * Last scroll offset seen by the touch listener or by touchHandler; touchHandler compares
	 * against it to tell when scrolling has stopped.
	 */
	private int lastScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychan_pin_item);

		initView();
		initData();
		initEvent();
		showLodingDialog("加载中...");
		// The dialog shown here is dismissed by the network failure callback or by myHandler once
		// the reply has been handled.
		netWork();
	}

	private void initView() {
		app = (BaseApplication) getApplication();
		imgLoader = ToolImage.initImageLoader(this);
		arr = new ArrayList<Map<String, String>>();
		scroll_all = (ScrollView) findViewById(R.id.scroll_all);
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
		tv_chanpin_nengli = (TextView) findViewById(R.id.tv_chanpin_nengli);
		tv_chanpin_notice = (TextView) findViewById(R.id.tv_chanpin_notice);
		lv_chanpin = (ListView) findViewById(R.id.lv_chanpin);
		lv_chanpin.setFocusable(false);
		adapter = new MyAdapter();
		lv_chanpin.setAdapter(adapter);

		rg_bx_chanpin = (RadioGroup) findViewById(R.id.rg_bx_chanpin);
		rb_bx_xiangqing = (RadioButton) findViewById(R.id.rb_bx_xiangqing);
		rb_bx_content = (RadioButton) findViewById(R.id.rb_bx_content);
		lin_all = (LinearLayout) findViewById(R.id.lin_all);
		lin_content = (LinearLayout) findViewById(R.id.lin_content);
	}

	private void initData() {
		intent = getIntent();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_bxchan_header
				.getLayoutParams();
		// The header is twice as wide as it is tall, for example 540 px high on a 1080 px wide
		// screen.
		params.height = w / 2;
		img_bxchan_header.setLayoutParams(params);
	}

	/**
	 * Shows lin_all once the scroll offset reaches the header's height, and hides it again when
	 * the view scrolls back above that point.
	 */
	public void onScrollViewChange(int y) {
		if (img_bxchan_header.getHeight() <= y) {
			lin_all.setVisibility(View.VISIBLE);
		} else {
			lin_all.setVisibility(View.GONE);
		}
	}

	// ScrollView滚动监听
	private Handler touchHandler = new Handler() {
		// After the finger lifts, this keeps checking the scroll position every 5 ms for as long
		// as it changes, so a fling is followed to its end. The final call runs on every message,
		// including the one that sees no change.
		public void handleMessage(android.os.Message msg) {
			if (lastScroll != scroll_all.getScrollY()) {
				lastScroll = scroll_all.getScrollY();
				touchHandler.sendMessageDelayed(touchHandler.obtainMessage(), 5);
			}

			onScrollViewChange(lastScroll);
		};
	};

	private void initEvent() {
		scroll_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Updates visibility on every touch event while the finger drags the view.
				lastScroll = v.getScrollY();
				onScrollViewChange(lastScroll);

				if (ev.getAction() == MotionEvent.ACTION_UP) {
					lastScroll = v.getScrollY();
					// The first check comes 20 ms after release; touchHandler then keeps polling
					// while the view is still moving.
					touchHandler.sendMessageDelayed(touchHandler
							.obtainMessage(), 20);
				}

				// Returning false lets the ScrollView handle the touch and scroll normally.
				return false;
			}
		});

		rg_bx_chanpin
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.check(checkedId);
						switch (checkedId) {
						// The image list tab: its button text turns white, the other button takes
						// the unselected colour, and only the image list is shown.
						case R.id.rb_bx_xiangqing:
							rb_bx_xiangqing.setTextColor(Color.WHITE);
							rb_bx_content.setTextColor(Color.argb(255, 255,
									122, 162));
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
						}
					}
				});
	}

	private void netWork() {
		String url = "http://service.example/service.asmx/Show_BabySchool";
		// The request body contains only the id passed in by the starting intent.
		String param = "id=" + intent.getStringExtra("id");
		HttpHelper.post(url, param, new DataCallBack() {
			@Override
			public void onSuccessful(final String content) {
				// The raw body goes to myHandler, so parsing and view updates run on the main
				// thread that created it.
				Message msg = myHandler.obtainMessage();
				msg.obj = content;
				myHandler.sendMessage(msg);
			}

			public void onFailure(int errorCode) {
				System.out.println("-----------" + errorCode);
				dismissLodingDialog();
			};
		});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only the first object in the reply array is read. Each text field is URL-decoded as
			// UTF-8 before it is shown.
			String content = msg.obj.toString();

			try {
				JSONArray jarr = new JSONArray(content);
				JSONObject jobj = jarr.getJSONObject(0);
				String i_name = URLDecoder.decode(jobj.getString("i_name"),
						"utf-8");
				String show_area = URLDecoder.decode(jobj
						.getString("show_area"), "utf-8");
				String i_otime = URLDecoder.decode(jobj.getString("i_otime"),
						"utf-8");
				String i_age = URLDecoder
						.decode(jobj.getString("i_age"), "utf-8");
				String i_nengli = URLDecoder.decode(jobj.getString("i_nengli"),
						"utf-8");
				String i_address = URLDecoder.decode(jobj
						.getString("i_address"), "utf-8");
				// The first set of views and the "2" set receive the same values, and i_nengli is
				// shown in two places.
				tv_bxchan_title.setText(i_name);
				tv_bxchan_company.setText(show_area);
				tv_bxchan_type.setText(i_otime);
				tv_bxchan_person.setText(i_address);
				tv_bxchan_age.setText(i_age);
				tv_bxchan_time.setText(i_nengli);
				tv_bxchan_title2.setText(i_name);
				tv_bxchan_company2.setText(show_area);
				tv_bxchan_type2.setText(i_otime);
				tv_bxchan_person2.setText(i_address);
				tv_bxchan_age2.setText(i_age);
				tv_bxchan_time2.setText(i_nengli);
				tv_chanpin_nengli.setText(i_nengli);

				JSONArray jarr_i_face = jobj.getJSONArray("i_face");// 文档展示图片
				JSONObject jobj_i_face = jarr_i_face.getJSONObject(0);
				String i_p = jobj_i_face.getString("i_p");
				int index = i_p.lastIndexOf("/");
				// Removes the two characters that follow the last slash. For example,
				// "img/ab/xyphoto.jpg" becomes "img/ab/photo.jpg".
				i_p = i_p.substring(0, index) + "/" + i_p.substring(index + 3);
				imgLoader.displayImage(i_p, img_bxchan_header, ToolImage
						.getFadeOptions(R.drawable.jiazai2,
								R.drawable.jiazai2, R.drawable.ic_launcher));

				JSONArray jarr_i_pic_list = jobj.getJSONArray("i_pic_list");// 课程内容图片集
				// Rows are appended to arr. arr is filled only once, by the single request started
				// in onCreate.
				for (int j = 0; j < jarr_i_pic_list.length(); j++) {
					JSONObject jobj_i_pic_list = jarr_i_pic_list
							.getJSONObject(j);
					i_p = jobj_i_pic_list.getString("i_p");

					int picWidth = jobj_i_pic_list.getInt("picWidth");
					int picHeight = jobj_i_pic_list.getInt("picHeight");
					// 宽度未知(0)的图片保持自身高度
					String wh = (picWidth == 0 ? picHeight : w * picHeight / picWidth) + "";

					Map<String, String> map = new HashMap<String, String>();
					map.put("pic", i_p);
					map.put("wh", wh);
					arr.add(map);
				}
				adapter.notifyDataSetChanged();
				// Run after the adapter update so the measurement sees the new rows.
				setListViewHeight(lv_chanpin);

				String i_about = URLDecoder.decode(jobj.getString("i_about"),
						"utf-8");
				String i_content = URLDecoder.decode(jobj
						.getString("i_content"), "utf-8");
				String i_characteristic = URLDecoder.decode(jobj
						.getString("i_characteristic"), "utf-8");
				tv_chanpin_characteristic.setText(i_about);
				tv_chanpin_range.setText(i_content);
				tv_chanpin_notice.setText(i_characteristic);

				dismissLodingDialog();
			} catch (JSONException e) {
				System.out.println("--------------------JSONException");
				e.printStackTrace();
				dismissLodingDialog();
			} catch (UnsupportedEncodingException e) {
				System.out.println("--------------------UnsupportedEncodingException");
				e.printStackTrace();
			}
		};
	};

	// 按所有条目的高度设置ListView的高度
	private void setListViewHeight(ListView listView) {
		if (listView == null)
			return;

		ListAdapter listadapter = listView.getAdapter();
		if (listadapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0; i < listadapter.getCount(); i++) {
			View listItem = listadapter.getView(i, null, listView);
			// Passing 0 for both sizes is MeasureSpec.UNSPECIFIED, so each row reports its natural
			// height, which includes the image height set in getView.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		System.out.println("count--->>>" + listadapter.getCount());
		totalHeight += listView.getDividerHeight()
				* (listadapter.getCount() - 1);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the cache that ToolImage keeps for the images shown on this screen.
		ToolImage.clearCache();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arr.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int pos) {

			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// The row's ImageView is stored as the view tag, so recycled rows skip findViewById.
			ImageView img;
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(R.layout.list_chanpin_img,
						null);
				img = (ImageView) convertView.findViewById(R.id.img_cpList_pic);
				convertView.setTag(img);
			} else {

				img = (ImageView) convertView.getTag();
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img
					.getLayoutParams();
			// A recycled row may hold an earlier row's height, so the height is set again for each
			// position.
			params.height = Integer.parseInt(arr.get(pos).get("wh"));
			img.setLayoutParams(params);

			imgLoader.displayImage(arr.get(pos).get("pic"), img, ToolImage
					.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2,
							R.drawable.ic_launcher));

			return convertView;
		}

	}

	@Override
	public void update(String result, String flag) {

	}

	/**
	 * Click handler declared in the layout. A logged-in user's id is read from default preferences
	 * under "UID_KEY", with an empty string as the default.
	 */
	public void myClick(View v) {
		if (app.isLogging()) {
			SharedPreferences shared_prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String currentuid = shared_prefs.getString("UID_KEY", "");
			netWorkPartIn(currentuid);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Written in the join request's callback and read in the runnable it posts to the UI thread.
	 * If parsing fails, they keep their earlier values, which are false and null the first time.
	 */
	private String msg;
	private boolean flag;

	private void netWorkPartIn(String u) {
		String url = "http://service.example/service.asmx/TakePartInActive";
		// The active id reuses the same "id" extra that loaded this screen.
		String param = "u=" + u + "&active_id="
				+ intent.getStringExtra("id") + "&active_sort=" + 5;

		HttpHelper.post(url, param, new DataCallBack() {
			@Override
			public void onSuccessful(String content) {
				System.out.println("----------->>>" + content);

				try {
					JSONArray jsonarr = new JSONArray(content);
					JSONObject json = jsonarr.getJSONObject(0);

					// Success is reported only when "msg" is exactly "TakePartInActive". In every
					// other case, the server's msg_word text is shown instead.
					if (json.getString("msg").equals("TakePartInActive")) {
						flag = true;
					} else {
						flag = false;
					}
					msg = json.getString("msg_word");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Toasts must be shown on the UI thread, so the outcome is posted there.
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
			public void onFailure(int errorCode) {
				System.out.println("----------->>>" + "onFailure");
			}
		});
	}
}
