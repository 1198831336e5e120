/*
 * Shows one course part. onCreate requests its details, update hands the reply to mHandler, and
 * mHandler parses it into the fields before building the layout with initView, so no view exists
 * until the first reply or its error has been handled. Once the user is logged in, the play button
 * posts a study request. That reply comes back through mHandler as MSG_STUDY and opens the video
 * player, offers the agent list, or shows the server's message. The share button reuses the
 * decoded name and goal text together with extras from the launching intent.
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.PhotoListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.AlertDialog;
import com.velrivex.activity.view.CustomGridView;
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
 * 课堂内容活动平台
 */
public class CouresDescriptionActivity extends BaseActivity {

	//定义handler标注
	private static final int MSG_GETINFO = 1;
	/**
	 * These are message codes for mHandler: MSG_GETINFO carries the details reply passed on by
	 * update, and MSG_STUDY carries the study reply from the play button's callback.
	 */
	private static final int MSG_STUDY = 2;//学习课程的返回信息

	//存储显示信息内容
	private String activeID, classID, name, mubiao, zhuyi, buzhou, personNum, blogNum, intr, photoPath;
	//photoPath为缩略图的Url
	//分享的图片Url
	private String sharePic;

	//照片集集合,用于存储图集中的图片对象
	private List<String> picPathList = new ArrayList<String>();

	//图片加载器
	private ImageLoader universalimageloader;
	//自定义的显示相册图片的布局
	private CustomGridView picGridView;
	//图片的适配器
	private PhotoListAdapter photoListAdapter;
	/**
	 * Kept so that showShare can read the ID_KEY, months and path extras again after onCreate has
	 * finished.
	 */
	Intent intent;//传递页面的intent
	// 显示信息的控件
	private TextView nameTextView, intrTextView, mubiaoTextView, zhuyiTextView, buzhouTextView, playTextView;
	private ImageView faceImageView;

	/**
	 * Read for the login state, and for the logged-in user's month age and baby name, in the play
	 * and share handlers.
	 */
	private BaseApplication app;

	/**
	 * The layout is not set here. initView runs from mHandler once the info response or its error
	 * arrives, so no view may be touched before then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取传递过来的intent
		intent = getIntent();
		// The part id is only sent with the request here; showShare reads it again from intent to
		// build its links.
		String id = intent.getStringExtra("ID_KEY");//获取传递过来的类别的ID
		//自我介绍信息
		intr = intent.getStringExtra("intr");
		// photoPath is the thumbnail shown in faceImageView, and showShare uses the same path
		// extra as its share image.
		photoPath = intent.getStringExtra("path");
		showLodingDialog("正在加载···");
		//请求数据
		getData(id);//获取信息

		// This is set after getData starts the request but is still in time. mHandler queues the
		// reply as a message, and the main looper delivers it only after onCreate returns;
		// initView needs both this loader and app.
		universalimageloader = ToolImage.initImageLoader(this);
		app = (BaseApplication) getApplication();
	}

	/**
	 * 请求数据
	 *
	 * @param id 课程环节的ID
	 */
	private void getData(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("part_id", id);
		// The reply is delivered to update, which matches on this exact URL, so both strings must
		// stay identical.
		new HttpRequestBase("http://service.earlylearn.example/service.asmx/Get_Me_ClassPart_Info", params, this, CouresDescriptionActivity.this).getDataforVolley();
	}

	private void initView() {
		// setContentView runs here rather than in onCreate, so the layout appears only once
		// mHandler has handled the details reply or its error.
		setContentView(R.layout.activity_coures_description);
		faceImageView = (ImageView) findViewById(R.id.video_face_image);
		//加载显示缩略图的photoPath
		universalimageloader.displayImage(photoPath, faceImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		//显示信息文本内容
		nameTextView = (TextView) findViewById(R.id.video_name_text);
		nameTextView.setText(name);
		intrTextView = (TextView) findViewById(R.id.video_intr_text);
		intrTextView.setText(intr);
		mubiaoTextView = (TextView) findViewById(R.id.video_mubiao_text);
		mubiaoTextView.setText(mubiao);
		zhuyiTextView = (TextView) findViewById(R.id.video_zhuyi_text);
		zhuyiTextView.setText(zhuyi);
		buzhouTextView = (TextView) findViewById(R.id.video_buzhou_text);
		buzhouTextView.setText(buzhou);
		//显示图集
		picGridView = (CustomGridView) findViewById(R.id.video_piclist_griview);
		// The adapter is built on picPathList, which mHandler fills before it calls initView.
		photoListAdapter = new PhotoListAdapter(picPathList, CouresDescriptionActivity.this, universalimageloader);
		picGridView.setAdapter(photoListAdapter);
		//播放按钮
		playTextView = (TextView) findViewById(R.id.video_play_text);
		// initEvent needs playTextView and the inflated layout, so it runs last.
		initEvent();
	}

	/**
	 * 控件的监听事件
	 */
	private void initEvent() {
		//开始学习课程
		playTextView.setOnClickListener(mClickListener);
		//返回
		findViewById(R.id.video_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.result_share_image).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				//学习课程
				case R.id.video_play_text:
					//未登录时跳转登录页
					if(app.isLogging()) {
						Integer.parseInt(app.getLoginUser().getMonths_age());
						// The user id stored in shared preferences is sent as u, together with the
						// part id.
						String mU = SharedPrefrencesTool.getString(CouresDescriptionActivity.this, "UID_KEY");

						// activeID is set only after the info response, so this is null after an
						// error reply. The button exists only after initView.
						String params = "part_id=" + activeID +
								"&u=" + mU;
						// The reply is posted to mHandler as MSG_STUDY, so opening the player or a
						// dialog happens in the handler rather than in this callback; a failure
						// code is only logged.
						HttpHelper.post("http://service.earlylearn.example/service.asmx/Get_Me_ClassPart_Study", params, new DataCallBack() {
							@Override
							public void onSuccessful(String content) {
								Log.e("Json", content);
								Message studymsg = new Message();
								studymsg.what = MSG_STUDY;
								studymsg.obj = content;
								mHandler.sendMessage(studymsg);
							}

							@Override
							public void onFailure(int errorCode) {
								Log.e("", "" + errorCode);
							}
						});
					} else {
						// When not logged in, the login screen opens and no request is sent; a
						// later tap after logging in sends it.
						Intent intent = new Intent(CouresDescriptionActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					break;
				//返回
				case R.id.video_back_image:
					finish();
					break;
				case R.id.result_share_image:
					showShare();
					break;
				default:
					break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_GETINFO://获取详细数据
					// msg.obj is the raw JSON string that update received.
					String json = msg.obj.toString();

					// A non-null message from JSONUtils means the reply is an error. The toast
					// shows it and the page is still built, with the detail fields left unset.
					String str = JSONUtils.getErrorMsg(json);
					if (str != null) {
						dismissLodingDialog();
						showToast(str);
						initView();
						break;
					}
					//定义变量默认值
					String class_id = "", active_id = "",  active_name = "", active_mubiao = "", active_zhuyi = "", active_buzhou = "", active_user = "", active_num_person = "",
							active_num_blog = "", pic = "";
					try {
						JSONArray jsonArray = new JSONArray(json);

						// Only the first array element is read. A missing key throws, which leaves
						// that variable and every later one at its empty default.
						for(int i = 0; i < 1; i ++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							class_id = jsonObject.getString("class_id");
							active_id = jsonObject.getString("active_id");
							active_name = jsonObject.getString("active_name");
							active_mubiao = jsonObject.getString("active_mubiao");
							active_zhuyi = jsonObject.getString("active_zhuyi");
							active_buzhou = jsonObject.getString("active_buzhou");
							active_user = jsonObject.getString("active_user");
							active_num_person = jsonObject.getString("active_num_person");
							active_num_blog = jsonObject.getString("active_num_blog");
							pic = jsonObject.getString("pic");
							sharePic = pic;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					//将图片的地址添加到图片地址集合内
					String[] picPaths = pic.split("[|]");
					for (int i = 0; i < picPaths.length; i ++) {
						picPathList.add("http://www.earlylearn.example" + picPaths[i]);
					}
					classID = class_id;
					activeID = active_id;
					try {
						//将回来的JSON编码解析
						name = URLDecoder.decode(active_name, "UTF-8");
						mubiao = URLDecoder.decode(active_mubiao, "UTF-8");
						zhuyi = URLDecoder.decode(active_zhuyi, "UTF-8");
						buzhou = URLDecoder.decode(active_buzhou, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					personNum = active_num_person;
					blogNum = active_num_blog;
					// The loading dialog shown in onCreate is dismissed on both the error path and
					// the success path before initView runs.
					dismissLodingDialog();
					//展示页面信息
					initView();
					break;
				//学习课程
				case MSG_STUDY:
					String studyJson = msg.obj.toString();
					Log.e("Json", studyJson);
					try {
						JSONArray jsonArray = new JSONArray(studyJson);
						// Only the first element of the study reply is read, and its msg code
						// picks the branch.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String msg1 = jsonObject.getString("msg");
						//上课
						if("1".equals(msg1)) {
							//播放视频的地址
							Intent intent = new Intent(CouresDescriptionActivity.this, MoviePlayActivity.class);
							intent.putExtra("PATH_KEY", "http://" + jsonObject.getString("msg_word"));
							Log.e("Json", jsonObject.getString("msg_word"));
							startActivity(intent);
						} else if("2".equals(msg1)) {//未激活
							// Code 2 opens a dialog asking whether to go to the agent list for an
							// invitation code. Only the positive button starts
							// CommissionerListActivity; the negative button's listener does
							// nothing.
							new AlertDialog(CouresDescriptionActivity.this).builder()
									.setTitle("该账未激活")
									.setMsg("是否到代理人列表所要邀请码？")
									.setPositiveButton("是", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startActivity(new Intent(CouresDescriptionActivity.this, CommissionerListActivity.class));
										}
									}).setNegativeButton("否", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}
							).show();
						} else {//其它 提示的信息
							String word = jsonObject.getString("msg_word");
							// Any other code shows the URL-decoded msg_word as a toast.
							showToast(URLDecoder.decode(word, "UTF-8"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void update(String json, String url) {
		// Only the details reply is handled here, because the study reply arrives through
		// HttpHelper's callback instead.
		if (url.equals("http://service.earlylearn.example/service.asmx/Get_Me_ClassPart_Info")) {
			Message msg = new Message();
			msg.what = MSG_GETINFO;
			msg.obj = json;
			Log.e("", json);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ToolImage cache is cleared when this screen is destroyed.
		ToolImage.clearCache();
	}

	/** 分享 */
	private void showShare() {
		// ShareSDK is initialised on every share tap, before the share UI is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		String id = intent.getStringExtra("ID_KEY");//获取传递过来的类别的ID

		// When logged in, the baby's name is put in front of the title. The month age is the "months"
		// extra where the caller puts one, else the baby's own; name is the decoded course name.
		if(app.isLogging()) {
			oks.setTitle(app.getLoginUser().getBabyName() + "宝宝" + (intent.hasExtra("months") ? intent.getStringExtra("months") : app.getLoginUser().getMonths_age()) + "月龄早教【" + name + "】");
		} else {
			oks.setTitle("宝宝" + intent.getStringExtra("months") + "月龄早教【" + name + "】");
		}
		// The title link, the share link and the site link all point to the same page for this
		// part id.
		oks.setTitleUrl("http://service.earlylearn.example/kcfx.aspx?part_id=" + id);
		// The share body is the decoded goal text taken from the details reply.
		oks.setText(mubiao);
		// The share image comes from the same path extra used for the thumbnail, not from
		// sharePic.
		oks.setImageUrl(intent.getStringExtra("path"));
		oks.setUrl("http://service.earlylearn.example/kcfx.aspx?part_id=" + id);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://service.earlylearn.example/kcfx.aspx?part_id=" + id);

		// 启动分享GUI
		oks.show(this);
	}

}
