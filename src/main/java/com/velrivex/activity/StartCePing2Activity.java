/*
 * Shows a body-test result for the values passed in by the intent: it posts them to a web service,
 * then draws the answer on a chart image and fills text views and a grid of suggested activities.
 * onCreate reads and truncates the extras, sizes the chart from the screen width and starts the
 * request; the success callback forwards the raw reply through a Handler so that parsing and UI
 * updates run on the main thread. The reply fills four lists, one per radio button, and switching
 * buttons swaps the grid adapter and resizes the grid. The record id taken from the reply is later
 * used by the save request behind myClick.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.adapter.ResultCePingGridViewAdapter;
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

/**
 *
 * 测评结果
 *
 */
public class StartCePing2Activity extends BaseActivity {
	BaseApplication app;
	ImageLoader universalimageloader;
	String msg;
	boolean flag;
	String birth, gender, startWeight, weight, height;
	/**
	 * Chart height in pixels derived from tuWidth by the 628 by 309 image ratio.
	 */
	int tuHeight;
	private ImageView img_evaluation;
	// 标上点
	private ImageView img_result_point;
	// 输出身高体重
	private TextView tv_cp_sgzk, tv_cp_tzzk;
	// 测评结果详情
	private TextView tv_cp2_result;
	// 选择套餐
	private RadioGroup rg_cp_tg;
	private RadioButton rb_week_1, rb_week_2, rb_week_3, rb_week_4;
	private GridView grid_cp_tg;
	// 套餐分类
	private List<Map<String, String>> list1, list2, list3, list4;
	// 适配器
	ResultCePingGridViewAdapter mAdapter;
	Intent intent;
	/**
	 * w is a third of the screen width minus 40 pixels, e.g. 1080 gives 320; it is both the cell
	 * size passed to the adapter and the row height used for the grid.
	 */
	int tuWidth, w;
	DisplayMetrics metrics;// 获取分辨率

	// 点击事件
	RadioGroup.OnCheckedChangeListener myChecked = new RadioGroup.OnCheckedChangeListener() {

		// Each button shows its own list: it recolors the buttons, resizes the grid to fit that
		// list and builds a new adapter over it.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			rg_cp_tg.check(checkedId);
			switch (checkedId) {
			case R.id.rb_week_1:
				changeColor(rb_week_1);
				setGridViewHeight(list1.size());
				mAdapter = new ResultCePingGridViewAdapter(list1, StartCePing2Activity.this, universalimageloader, w,
						app);
				grid_cp_tg.setAdapter(mAdapter);
				break;
			case R.id.rb_week_2:
				changeColor(rb_week_2);
				setGridViewHeight(list2.size());
				mAdapter = new ResultCePingGridViewAdapter(list2, StartCePing2Activity.this, universalimageloader, w,
						app);
				grid_cp_tg.setAdapter(mAdapter);
				break;
			case R.id.rb_week_3:
				changeColor(rb_week_3);
				setGridViewHeight(list3.size());
				mAdapter = new ResultCePingGridViewAdapter(list3, StartCePing2Activity.this, universalimageloader, w,
						app);
				grid_cp_tg.setAdapter(mAdapter);
				break;
			case R.id.rb_week_4:
				changeColor(rb_week_4);
				setGridViewHeight(list4.size());
				mAdapter = new ResultCePingGridViewAdapter(list4, StartCePing2Activity.this, universalimageloader, w,
						app);
				grid_cp_tg.setAdapter(mAdapter);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_ce_ping2);
		initData();
		initView();
		setImage();
		netWork();
	}

	/**
	 * The extras are expected to be the non-null strings sent by the form; the lists start empty
	 * and are filled only when the reply arrives.
	 */
	private void initData() {
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		w = metrics.widthPixels / 3 - 40;
		intent = getIntent();
		birth = intent.getStringExtra("birth");
		gender = intent.getStringExtra("gender");
		weight = intent.getStringExtra("weight");
		height = intent.getStringExtra("height");
		startWeight = intent.getStringExtra("startWeight");
		// 获取整数
		if (weight.contains(".")) {
			// Keeps only the digits before the first dot, e.g. "65.8" becomes "65", because
			// setball later parses these with Integer.valueOf.
			weight = weight.substring(0, weight.indexOf("."));
		}
		if (height.contains(".")) {
			height = height.substring(0, height.indexOf("."));
		}
		if (startWeight.contains(".")) {
			startWeight = startWeight.substring(0, startWeight.indexOf("."));
		}
		list1 = new ArrayList<Map<String, String>>();
		list2 = new ArrayList<Map<String, String>>();
		list3 = new ArrayList<Map<String, String>>();
		list4 = new ArrayList<Map<String, String>>();
	}

	private void initView() {
		app = (BaseApplication) getApplication();
		universalimageloader = ToolImage.initImageLoader(this);
		tv_cp_sgzk = (TextView) findViewById(R.id.tv_cp_sgzk);
		tv_cp_tzzk = (TextView) findViewById(R.id.tv_cp_tzzk);
		tv_cp2_result = (TextView) findViewById(R.id.tv_cp2_result);
		img_evaluation = (ImageView) findViewById(R.id.img_evaluation);
		img_result_point = (ImageView) findViewById(R.id.img_result_point);
		rg_cp_tg = (RadioGroup) findViewById(R.id.rg_cp_tg);
		rb_week_1 = (RadioButton) findViewById(R.id.rb_week_1);
		rb_week_2 = (RadioButton) findViewById(R.id.rb_week_2);
		rb_week_3 = (RadioButton) findViewById(R.id.rb_week_3);
		rb_week_4 = (RadioButton) findViewById(R.id.rb_week_4);
		grid_cp_tg = (GridView) findViewById(R.id.grid_cp_tg);
		grid_cp_tg.setFocusable(false);
		rg_cp_tg.setOnCheckedChangeListener(myChecked);
	}

	/**
	 * With a 1080-pixel screen, tuWidth is 1060 and tuHeight is 1060*309/628 = 521 after integer
	 * division.
	 */
	private void setImage() {
		tuWidth = metrics.widthPixels - 20;
		tuHeight = tuWidth * 309 / 628;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_evaluation.getLayoutParams();
		params.height = tuHeight;
		img_evaluation.setLayoutParams(params);
	}

	// 设置点的位置
	public void setball() {
		// Places the marker on the chart with one step of tuWidth*8/628 pixels per unit (13 for
		// tuWidth 1060); weight moves it up from the bottom, and the visible frame's top offset is
		// subtracted from the y position.
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int y = tuHeight - tuWidth * 0 - Integer.valueOf(weight) * (tuWidth * 8 / 628)
				- img_result_point.getHeight() / 2 - outRect.top;
		// Height counts from 50, e.g. height 100 with a 13-pixel step gives 650 plus half the
		// marker width.
		int x = tuWidth * 0 + (Integer.valueOf(height) - 50) * (tuWidth * 8 / 628) + img_result_point.getWidth() / 2;
		img_result_point.setX(x);
		img_result_point.setY(y);
		System.out.println("--->>>" + tuHeight + "  " + tuWidth);
		System.out.println("--->>>" + x + "  " + y);
	}

	/**
	 * Created on the main thread with the activity, so messages posted from the network callback
	 * are handled there; it places the marker first, then parses the reply.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			setball();
			String result = msg.obj.toString();
			System.out.println(result);
			try {
				// Expected shape: an array whose first object holds a "result" array, whose first
				// entry carries the texts, record_id and class_list; a JSON error is only printed,
				// and the loading dialog then stays up.
				JSONArray array = new JSONArray(result);
				JSONObject object = array.getJSONObject(0);
				JSONArray jsonArr = object.getJSONArray("result");
				object = jsonArr.getJSONObject(0);
				String height = object.getString("height");
				String weight = object.getString("weight");
				// 唯一标示
				r_id = object.getString("record_id");
				// Shows the service's height and weight assessments, which shadow the fields of
				// the same names only inside this method.
				tv_cp_sgzk.setText(height);
				tv_cp_tzzk.setText(weight);
				String h_content = object.getString("h_content");
				String w_content = object.getString("w_content");
				tv_cp2_result.setText(h_content + "\n" + w_content);
				// Reads exactly four groups, one per week button, and shows the first group by
				// default.
				JSONArray arr = object.getJSONArray("class_list");
				setListArr(arr.getJSONObject(0), list1);
				setListArr(arr.getJSONObject(1), list2);
				setListArr(arr.getJSONObject(2), list3);
				setListArr(arr.getJSONObject(3), list4);
				setGridViewHeight(list1.size());
				mAdapter = new ResultCePingGridViewAdapter(list1, StartCePing2Activity.this, universalimageloader, w,
						app);
				grid_cp_tg.setAdapter(mAdapter);
				dismissLodingDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	// 设置gridview的高度
	private void setGridViewHeight(int size) {
		// Rounds the item count up to whole rows of three, e.g. 7 items gives 3 rows and a height
		// of 3*w; 0 items gives height 0.
		int num;
		int maxHeight;
		if (size % 3 > 0)
			num = size / 3 + 1;
		else
			num = size / 3;
		maxHeight = w * num;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid_cp_tg.getLayoutParams();
		params.height = maxHeight;
		grid_cp_tg.setLayoutParams(params);
	}

	// 改变周数控件颜色
	public void changeColor(RadioButton rb) {
		// Resets all four buttons to the pink tint before whitening the chosen one.
		rb_week_1.setTextColor(Color.argb(255, 255, 122, 162));
		rb_week_2.setTextColor(Color.argb(255, 255, 122, 162));
		rb_week_3.setTextColor(Color.argb(255, 255, 122, 162));
		rb_week_4.setTextColor(Color.argb(255, 255, 122, 162));
		rb.setTextColor(Color.WHITE);
	}

	private void netWork() {
		String param;
		// A logged-in user's id is read from default shared preferences under UID_KEY; otherwise
		// the u parameter is sent empty.
		if (app.isLogging()) {
			// 从sharepreference中读取uid
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
			String uid = preference.getString("UID_KEY", "");
			param = "u=" + uid + "&sex=" + gender + "&birthday=" + birth + "&height=" + height + "&weight=" + weight
					+ "&birth_weight=" + startWeight;
		} else {
			param = "u=" + "&sex=" + gender + "&birthday=" + birth + "&height=" + height + "&weight=" + weight
					+ "&birth_weight=" + startWeight;
		}
		showLodingDialog("加载中");
		// Sends the values as a form-style string without URL encoding; success is handed to
		// mHandler, failure closes the loading dialog and shows a toast.
		HttpHelper.post("http://service.app.example/service.asmx/BodyTestResult", param, new DataCallBack() {
			@Override
			public void onSuccessful(String result) {
				// Handler机制实现更新UI
				Message msg = new Message();
				// The reply text travels as the message object and is read back with toString.
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {
				dismissLodingDialog();
				showToast("连接失败，请稍后再试！");
			}

		});
	}

	/**
	 * Appends one map per entry in the group's own class_list to the given list, so calling it
	 * twice on the same list would duplicate items; a parsing error stops at that entry and keeps
	 * the maps added so far.
	 */
	public void setListArr(JSONObject object, List<Map<String, String>> list) {
		try {
			JSONArray arr = object.getJSONArray("class_list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", obj.getString("active_id"));
				// Names and introductions arrive URL-encoded and are decoded as UTF-8 before
				// display.
				String nama = URLDecoder.decode(obj.getString("active_name"), "utf-8");
				map.put("name", nama);
				// The image path from the reply is relative and gets the site host prefixed.
				map.put("i_p", "http://www.app.example" + obj.getString("i_pic"));
				map.put("intr", URLDecoder.decode(obj.getString("active_intr"), "utf-8"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void update(String result, String request) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (universalimageloader != null) {
			universalimageloader.destroy();
		}
	}

	/**
	 * Record id from the latest parsed reply; it stays null until handleMessage has run.
	 */
	String r_id;

	/**
	 * Logged-in users save the current record; others are sent to the login screen and must press
	 * again after returning.
	 */
	public void myClick(View view) {
		if (app.isLogging()) {
			// 从sharepreference中读取uid
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
			String uid = preference.getString("UID_KEY", "");
			netWorkPartIn(uid);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void netWorkPartIn(String uid) {
		System.out.println(uid);
		// ok=1 is sent with the record id and user id to the save-or-delete service.
		String params = "record_id=" + r_id + "&u=" + uid + "&ok=1";
		HttpHelper.post("http://service.app.example/service.asmx/BodyTestResult_SaveOrDelete", params,
				new DataCallBack() {

			@Override
			public void onSuccessful(String result) {
				System.out.println("----------->>>" + result);
				try {
					JSONArray array = new JSONArray(result);
					JSONObject object = array.getJSONObject(0);
					String msg_code = object.getString("msg_code");
					// Only msg_code "1" counts as success; if parsing throws, flag keeps its
					// previous value.
					if (msg_code.equals("1")) {
						flag = true;
					} else {
						flag = false;
					}
					msg = object.getString("msg_word");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The callback's thread is not assumed to be the main thread, so the toast is
				// posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (flag) {
							showToast("保存成功！");
						} else {
							showToast("连接失败，请稍后再试！");
						}
					}
				});

			}

			@Override
			public void onFailure(int errorCode) {
				System.out.println("----------->>>" + "onFailure");
			};
		});
	}

}
