/*
 * Shows a test result fetched from a remote service for the record id passed in the launching
 * Intent. onCreate works out a grid cell size from the screen width, looks up the views and then
 * posts the request. The callback hands the response body to mHandler, which parses the JSON to
 * fill the text views, grow six bar images and fill five category lists, showing the renzhi list
 * first. Checking a radio button rebuilds the grid from the matching list. myClick saves the
 * record, and the share button builds a share dialog from fields that hold values only after the
 * result has been parsed.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.adapter.ResultCePingGridViewAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity {
	/**
	 * Each case highlights its tab, sizes the grid to enough rows of three cells for that list and
	 * swaps in a new adapter over it. For example, 7 items give 7/3+1 = 3 rows. The lists stay
	 * empty until the response is parsed, so switching tabs before then gives a grid of zero
	 * height.
	 */
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			rg_ceping.check(checkedId);
			switch (checkedId) {
			case R.id.rb_renzhi:
				changeColor(renzhi);
				if (renzhiArr.size() % 3 > 0) {
					setGridViewHeight(renzhiArr.size() / 3 + 1);
				} else {
					setGridViewHeight(renzhiArr.size() / 3);
				}
				mAdapter = new ResultCePingGridViewAdapter(renzhiArr,
						ResultActivity.this, universalimageloader, w, app);
				grid_ceping.setAdapter(mAdapter);
				break;
			case R.id.rb_yundong:
				changeColor(yundong);
				if (yundongArr.size() % 3 > 0) {
					setGridViewHeight(yundongArr.size() / 3 + 1);
				} else {
					setGridViewHeight(yundongArr.size() / 3);
				}
				mAdapter = new ResultCePingGridViewAdapter(yundongArr,
						ResultActivity.this, universalimageloader, w, app);
				grid_ceping.setAdapter(mAdapter);
				break;
			case R.id.rb_jingxi:
				changeColor(jingxi);
				if (jingxiArr.size() % 3 > 0) {
					setGridViewHeight(jingxiArr.size() / 3 + 1);
				} else {
					setGridViewHeight(jingxiArr.size() / 3);
				}
				mAdapter = new ResultCePingGridViewAdapter(jingxiArr,
						ResultActivity.this, universalimageloader, w, app);
				grid_ceping.setAdapter(mAdapter);
				break;
			case R.id.rb_yuyan:
				changeColor(yuyan);
				if (yuyanArr.size() % 3 > 0) {
					setGridViewHeight(yuyanArr.size() / 3 + 1);
				} else {
					setGridViewHeight(yuyanArr.size() / 3);
				}
				mAdapter = new ResultCePingGridViewAdapter(yuyanArr,
						ResultActivity.this, universalimageloader, w, app);
				grid_ceping.setAdapter(mAdapter);
				break;
			case R.id.rb_shehui:
				changeColor(shehui);
				if (shehuiArr.size() % 3 > 0) {
					setGridViewHeight(shehuiArr.size() / 3 + 1);
				} else {
					setGridViewHeight(shehuiArr.size() / 3);
				}
				mAdapter = new ResultCePingGridViewAdapter(shehuiArr,
						ResultActivity.this, universalimageloader, w, app);
				grid_ceping.setAdapter(mAdapter);
				break;
			}
		}
	};

	/**
	 * Set as the what of the Message that carries the result body to mHandler; handleMessage does
	 * not read it.
	 */
	private static final int MSG_MORE = 1;
	private TextView tv_cepingyueling, tv_shijiyueling, tv_ceping_result,
			tv_ceping_fenxi, tv_ceping_pinggu;
	private GridView grid_ceping;
	private List<Map<String, String>> yundongArr;
	private List<Map<String, String>> jingxiArr;
	private List<Map<String, String>> yuyanArr;
	private List<Map<String, String>> renzhiArr;
	private List<Map<String, String>> shehuiArr;
	private ImageLoader universalimageloader;
	private RadioGroup rg_ceping;
	private RadioButton yundong, renzhi, shehui, yuyan, jingxi;
	private ResultCePingGridViewAdapter mAdapter;
	BaseApplication app;
	/**
	 * Analysis text from the result, reused as the share text; null until the response has been
	 * handled.
	 */
	String info;
	/**
	 * Grid cell edge in pixels, used as the row height and passed to each adapter.
	 */
	int w;
	/**
	 * Shown in tv_shijiyueling and placed in the share title; null before the response arrives.
	 */
	String yueling;
	Intent intent;
	/**
	 * msg and flag are written by the save-record callback and read by the Runnable it posts
	 * afterwards; if parsing throws, flag keeps its previous value.
	 */
	String msg;
	boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		app = (BaseApplication) getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A third of the screen width minus 40, e.g. a 1080 px wide display gives 360 - 40 = 320.
		w = dm.widthPixels / 3 - 40;
		intent = getIntent();
		initView();
		grid_ceping.setFocusable(false);
		// Must come after initView, because the response handler writes into the views and lists
		// that initView creates.
		getData(intent.getStringExtra("id"));
	}

	/**
	 * Sets the grid height to rows × w, so cells are as tall as w; the cast requires the grid's
	 * parent to be a LinearLayout.
	 */
	private void setGridViewHeight(int i) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid_ceping.getLayoutParams();
		int maxHeight = w * i;
		params.height = maxHeight;
		grid_ceping.setLayoutParams(params);
	}

	private void initView() {
		setContentView(R.layout.activity_result);
		tv_cepingyueling = (TextView) findViewById(R.id.tv_cepingyueling);
		tv_shijiyueling = (TextView) findViewById(R.id.tv_shijiyueling);
		tv_ceping_fenxi = (TextView) findViewById(R.id.tv_ceping_fenxi);
		tv_ceping_result = (TextView) findViewById(R.id.tv_ceping_result);
		tv_ceping_pinggu = (TextView) findViewById(R.id.tv_ceping_pinggu);
		grid_ceping = (GridView) findViewById(R.id.grid_ceping);
		universalimageloader = ToolImage.initImageLoader(this);
		yundongArr = new ArrayList<Map<String, String>>();
		jingxiArr = new ArrayList<Map<String, String>>();
		renzhiArr = new ArrayList<Map<String, String>>();
		yuyanArr = new ArrayList<Map<String, String>>();
		shehuiArr = new ArrayList<Map<String, String>>();

		rg_ceping = (RadioGroup) findViewById(R.id.rg_ceping);
		renzhi = (RadioButton) findViewById(R.id.rb_renzhi);
		yundong = (RadioButton) findViewById(R.id.rb_yundong);
		jingxi = (RadioButton) findViewById(R.id.rb_jingxi);
		yuyan = (RadioButton) findViewById(R.id.rb_yuyan);
		shehui = (RadioButton) findViewById(R.id.rb_shehui);

		rg_ceping.setOnCheckedChangeListener(listener);

		findViewById(R.id.back_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.result_share_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showShare();
					}
				});
	}

	/**
	 * Resets all five tabs to the same pink and then turns the chosen one white, so only one tab
	 * is highlighted at a time.
	 */
	public void changeColor(RadioButton rb) {
		renzhi.setTextColor(Color.argb(255, 255, 122, 162));
		yundong.setTextColor(Color.argb(255, 255, 122, 162));
		jingxi.setTextColor(Color.argb(255, 255, 122, 162));
		yuyan.setTextColor(Color.argb(255, 255, 122, 162));
		shehui.setTextColor(Color.argb(255, 255, 122, 162));
		rb.setTextColor(Color.WHITE);
	}

	private void getData(String id) {
		// Only the record id from the Intent is sent. On success the body goes through mHandler,
		// so parsing and view updates happen on the handler's thread.
		String params = "u=" + "" + "&record_id=" + id;
		String url = "http://service.learnapp.example/service.asmx/PotentialTest_GetTestResult";
		HttpHelper.post(url, params, new DataCallBack() {
			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {

			}
		});
	}

	/**
	 * Created while the activity is constructed on the UI thread, so it uses that thread's looper
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			System.out.println(json);
			JSONUtils.getErrorMsg(json);
			try {
				// Expects an array whose first object holds test_result. A missing key throws
				// JSONException, which stops filling at that point and leaves later views and
				// lists as they were.
				JSONArray ja = new JSONArray(json);
				JSONObject jb = ja.getJSONObject(0);
				jb = jb.getJSONObject("test_result");
				String content_fenxi_1 = jb.getString("gotall_content_1");
				info = content_fenxi_1;
				tv_ceping_fenxi.setText(content_fenxi_1);
				String content_fenxi_2 = jb.getString("content_fenxi_2");
				tv_ceping_pinggu.setText(content_fenxi_2);// 评价页
				yueling = jb.getString("yueling");
				tv_shijiyueling.setText(yueling);
				String zhiling = jb.getString("zhiling");
				tv_cepingyueling.setText(zhiling);
				// Each parsed value becomes the vertical scale factor of its bar image (see
				// setAnimation).
				int dydq = Integer.parseInt(jb.getString("dydq"));
				ImageView img_yd = (ImageView) findViewById(R.id.img_zhu_yundong);
				setAnimation(img_yd, dydq);
				int jxdzq = Integer.parseInt(jb.getString("jxdzq"));
				ImageView img_jx = (ImageView) findViewById(R.id.img_zhu_jingxi);
				setAnimation(img_jx, jxdzq);
				int yyq = Integer.parseInt(jb.getString("yyq"));
				ImageView img_yy = (ImageView) findViewById(R.id.img_zhu_yuyan);
				setAnimation(img_yy, yyq);
				int syxq = Integer.parseInt(jb.getString("syxq"));
				ImageView img_rz = (ImageView) findViewById(R.id.img_zhu_renzhi);
				setAnimation(img_rz, syxq);
				int grsjq = Integer.parseInt(jb.getString("grsjq"));
				ImageView img_sh = (ImageView) findViewById(R.id.img_zhu_shehui);
				setAnimation(img_sh, grsjq);
				int eve_q = Integer.parseInt(jb.getString("eve_q"));
				ImageView img_pj = (ImageView) findViewById(R.id.img_zhu_pingjun);
				setAnimation(img_pj, eve_q);
				JSONArray yundongJson = jb.getJSONArray("yundong_class_list");
				setArr(yundongArr, yundongJson);
				JSONArray jingxiJson = jb.getJSONArray("jingxi_class_list");
				setArr(jingxiArr, jingxiJson);
				JSONArray yuyanJson = jb.getJSONArray("yuyan_class_list");
				setArr(yuyanArr, yuyanJson);
				JSONArray renzhiJson = jb.getJSONArray("renzhi_class_list");
				setArr(renzhiArr, renzhiJson);
				JSONArray shehuiJson = jb.getJSONArray("shehui_class_list");
				setArr(shehuiArr, shehuiJson);
				// (n+2)/3 is n/3 rounded up, matching the listener, e.g. 7 gives 3 and 6 gives 2.
				setGridViewHeight((renzhiArr.size() + 2) / 3);
				System.out.println(renzhiArr);
				mAdapter = new ResultCePingGridViewAdapter(renzhiArr,
						ResultActivity.this, universalimageloader, w, app);
				grid_ceping.setAdapter(mAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Appends to arr without clearing it, one map per entry with keys name, i_p and id, taking i_p
	 * from the first class_pic element. If an entry lacks a field or has an empty class_pic, the
	 * catch skips it and the loop goes on to the next entry.
	 */
	public void setArr(List<Map<String, String>> arr, JSONArray ja) {
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jb = ja.getJSONObject(i);
				String name = jb.getString("class_name");
				JSONArray picArr = jb.getJSONArray("class_pic");
				JSONObject pic = picArr.getJSONObject(0);
				String i_p = pic.getString("i_p");
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("i_p", i_p);
				map.put("id", jb.getString("class_part_id"));
				arr.add(map);

			} catch (JSONException e) {
				System.out.println("wqewqewqeqwe");
				e.printStackTrace();
			}
		}
	}

	public void setAnimation(ImageView img, int quotient) {
		// Scales Y from 1 to quotient with the pivot at the horizontal centre and bottom edge, so
		// the bar grows upward. For example, a quotient of 3 ends at three times the laid-out
		// height and 0 collapses it; fillAfter keeps the final size after the 2-second run.
		ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, (float) quotient,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		ani.setFillAfter(true);
		ani.setDuration(2000);
		img.startAnimation(ani);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the memory cache of the loader created in initView.
		if (universalimageloader != null)
			universalimageloader.clearMemoryCache();
	}

	@Override
	public void update(String result, String request) {

	}

	/**
	 * If logged in, saves the record under the uid from the default shared preferences, or an
	 * empty string if none is stored. Otherwise it only opens LoginActivity.
	 */
	public void myClick(View view) {
		if (app.isLogging()) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String uid = sp.getString("UID_KEY", "");
			netWorkPartIn(uid);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void netWorkPartIn(String uid) {
		// Reads the record id from the intent field set in onCreate.
		String params = "record_id=" + intent.getStringExtra("id") + "&u=" + uid;
		Log.d("LogTag", params);
		String url = "http://service.learnapp.example/service.asmx/PotentialTest_SaveRecord";
		HttpHelper.post(url, params, new DataCallBack() {
			@Override
			public void onSuccessful(String content) {
				System.out.println("----------->>>" + content);
				try {
					JSONArray array = new JSONArray(content);
					JSONObject jsonObject = array.getJSONObject(0);
					Log.d("LogTag", jsonObject.getString("msg"));
					// Counts as success only when msg equals the endpoint name. msg_word is stored
					// in the msg field but not displayed.
					if (jsonObject.getString("msg").equals(
							"PotentialTest_SaveRecord")) {
						flag = true;
					} else {
						flag = false;
					}
					msg = jsonObject.getString("msg_word");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posts to the UI thread so the toast shows there whichever thread delivers the
				// callback.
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
				System.out.println("----------->>>onFailure");
			}
		});

	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		String id = intent.getStringExtra("id");
		// When logged in, the title joins the baby name and yueling; before the result arrives
		// yueling is null and is concatenated as "null".
		if (app.isLogging()) {
			oks.setTitle(app.getLoginUser().getBabyName()
					+ "宝宝" + yueling + "月龄的测评结果");
		} else {
			oks.setTitle("测评结果");
		}
		// The title link, the share URL and the site URL all point to the same page, keyed by the
		// record id.
		oks.setTitleUrl("http://service.learnapp.example/fx.aspx?part_id="
				+ id);
		oks.setText(info);
		// Shares a logo file read from the root of external storage.
		oks.setImagePath(Environment.getExternalStorageDirectory()
				+ File.separator + "ttzjLogo.png");
		oks.setUrl("http://service.learnapp.example/fx.aspx?part_id="
				+ id);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://service.learnapp.example/fx.aspx?part_id="
				+ id);

		// 启动分享GUI
		oks.show(this);
	}

}
