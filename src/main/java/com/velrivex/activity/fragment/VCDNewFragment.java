/*
 * Shows an early-learning course screen whose content depends on whether the application reports a
 * logged-in user. When logged in, three week tabs each send a POST for the user's courses, and
 * myHandler takes the chosen week out of the response and puts it into videos, which VideoAdapter
 * shows as rows that open a course detail screen. When logged out, a month-age gallery drives a
 * different POST, and mHandler splits its four weekly arrays into videos1 to videos4, each shown
 * through a VideoNoAdapter whose rows open the login screen. Each network callback passes the
 * response body to a Handler, which parses it, updates the views and dismisses the loading dialog.
 * A broadcast receiver re-runs the login-dependent loading and the baby header whenever its
 * refresh action arrives.
 */
package com.velrivex.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommissionerListActivity;
import com.velrivex.activity.activity.CouresDescriptionActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.User;
import com.velrivex.activity.info.VideoList;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CircleImageView;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCDNewFragment extends BaseFragment {
	View rootView;
	RadioGroup rg_class;
	/**
	 * Week tab chosen, from 1 to 3. myHandler uses it both to index the response array
	 * (currentClass - 1) and to pick the "weekN" key, so it must be set before getData is called.
	 */
	int currentClass;
	CustomListView video_listview;
	LinearLayout linearYes, linearNo;
	private Gallery myGallery;// 月龄画廊组件
	GalleryAdapter adapter;// 月龄画廊适配器
	/**
	 * Starts at 0, the month-4 entry. loadData receives position + 4, so index 3 requests age "7".
	 */
	int index;// 月龄画廊当前选中项
	private TextView tv_vcd_name, tv_vcd_month, tv_vcd_birth, tv_vcd_intr;
	private CircleImageView img_vcd_babyface;
	private CustomListView videoListView1, videoListView2, videoListView3, videoListView4;
	RadioButton rb_class1, rb_class2, rb_class3;
	TextView tv_to_weizhan;
	BroadcastReceiver receiver;
	BaseApplication app;
	private ImageLoader universalimageloader;
	/**
	 * Backing list for VideoAdapter, which reads this field directly. myHandler clears and refills
	 * it in place, so the adapter sees each change once it is notified.
	 */
	private List<VideoList> videos = new ArrayList<VideoList>();
	private List<VideoList> videos1 = new ArrayList<VideoList>();// 非会员课程
	/**
	 * videos2 to videos4 hold weeks 2 to 4 of the logged-out response, filled by mHandler in the
	 * same way as videos1.
	 */
	private List<VideoList> videos2 = new ArrayList<VideoList>();
	private List<VideoList> videos3 = new ArrayList<VideoList>();
	private List<VideoList> videos4 = new ArrayList<VideoList>();
	private List<Integer> mounth = new ArrayList<Integer>();// 月龄图片
	/**
	 * Parses the loadData response. Its expected shape is a top-level array whose first object
	 * holds a "date" array of four objects, the nth of which carries the key "weekN". A missing
	 * key or a shorter array throws before the lists are cleared, so the old lists and adapters
	 * stay on screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is the raw response body set in loadData's success callback.
			String json = msg.obj.toString();
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject jsonOb = jsonArray.getJSONObject(0);
				JSONArray array = jsonOb.getJSONArray("date");
				JSONObject date1 = array.getJSONObject(0);
				JSONArray week1 = date1.getJSONArray("week1");
				JSONObject date2 = array.getJSONObject(1);
				JSONArray week2 = date2.getJSONArray("week2");
				JSONObject date3 = array.getJSONObject(2);
				JSONArray week3 = date3.getJSONArray("week3");
				JSONObject date4 = array.getJSONObject(3);
				JSONArray week4 = date4.getJSONArray("week4");
				videos1.clear();
				videos2.clear();
				videos3.clear();
				videos4.clear();
				decodeJson(week1, videos1, 1);
				decodeJson(week2, videos2, 2);
				decodeJson(week3, videos3, 3);
				decodeJson(week4, videos4, 4);
				// A new adapter is built for every response. Each one keeps a reference to the
				// list passed in, not a copy of it.
				VideoNoAdapter videoAdapter1 = new VideoNoAdapter(videos1);
				videoListView1.setAdapter(videoAdapter1);
				videoListView1.setFocusable(false);
				VideoNoAdapter videoAdapter2 = new VideoNoAdapter(videos2);
				videoListView2.setAdapter(videoAdapter2);
				videoListView2.setFocusable(false);
				VideoNoAdapter videoAdapter3 = new VideoNoAdapter(videos3);
				videoListView3.setAdapter(videoAdapter3);
				videoListView3.setFocusable(false);
				VideoNoAdapter videoAdapter4 = new VideoNoAdapter(videos4);
				videoListView4.setAdapter(videoAdapter4);
				videoListView4.setFocusable(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after both a successful parse and a JSONException, so the dialog opened by
			// loadData is always closed once a response arrives.
			dismissLodingDialog();
		};
	};

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The receiver registered here is unregistered in onDestroyView; the two must stay paired
		// or the activity keeps a dead receiver.
		app = getApplication();
		// This loader renders the row pictures in both VideoAdapter and VideoNoAdapter.
		universalimageloader = ToolImage.initImageLoader(getActivity());// 图片加载工具
		rootView = inflater.inflate(R.layout.fragment_vcd_new, container, false);
		receiver = new MyBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.everyday.teach.refresh");
		// The receiver is registered on the host activity, so it can receive the refresh action
		// for as long as this view exists.
		getActivity().registerReceiver(receiver, filter);
		img_vcd_babyface = (CircleImageView) rootView
				.findViewById(R.id.img_vcd_babyface);
		linearNo = (LinearLayout) rootView.findViewById(R.id.linear_no_login);
		linearYes = (LinearLayout) rootView.findViewById(R.id.linear_yes_login);
		myGallery = (Gallery) rootView.findViewById(R.id.list_yueling);
		videoListView1 = (CustomListView) rootView
				.findViewById(R.id.video_listview1);
		videoListView2 = (CustomListView) rootView
				.findViewById(R.id.video_listview2);
		videoListView3 = (CustomListView) rootView
				.findViewById(R.id.video_listview3);
		videoListView4 = (CustomListView) rootView
				.findViewById(R.id.video_listview4);
		// Must run before the gallery adapter is attached, because GalleryAdapter.getCount reads
		// the size of mounth.
		addImage();// 加入图片数据
		adapter = new GalleryAdapter();
		myGallery.setAdapter(adapter);// 设置月龄画廊的适配器
		// Selection 0 matches the default value of index, so the month-4 entry starts out
		// highlighted.
		myGallery.setSelection(0);// 设置默认选中项
		// 添加月龄画廊点击监听事件
		myGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the month that is already selected does nothing. A new month requests
				// courses for position + 4 (for example, position 2 sends age "6") and redraws the
				// gallery so getView moves the highlight.
				if (index != position) {
					index = position;// 记录此时索引值
					loadData((position + 4) + "");// 更新课程
					adapter.notifyDataSetChanged();
				}
			}
		});
		tv_vcd_name = (TextView) rootView.findViewById(R.id.tv_vcd_name);
		tv_vcd_month = (TextView) rootView.findViewById(R.id.tv_vcd_month);
		tv_vcd_birth = (TextView) rootView.findViewById(R.id.tv_vcd_birth);
		tv_vcd_intr = (TextView) rootView.findViewById(R.id.tv_vcd_intr);
		rg_class = (RadioGroup) rootView.findViewById(R.id.rg_class);
		rb_class1 = (RadioButton) rootView.findViewById(R.id.rb_class1);
		rb_class2 = (RadioButton) rootView.findViewById(R.id.rb_class2);
		rb_class3 = (RadioButton) rootView.findViewById(R.id.rb_class3);
		rg_class.setOnCheckedChangeListener(listener);
		tv_to_weizhan = (TextView) rootView.findViewById(R.id.tv_to_weizhan);
		tv_to_weizhan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CommissionerListActivity.class));
			}
		});
		// getBabyData writes to the header text views, so it must come after the lookups above.
		getBabyData();
		video_listview = (CustomListView) rootView.findViewById(R.id.video_listview);
		video_listview.setFocusable(false);
		// The adapter has to exist before isLooginGetDate runs, because the logged-in path leads
		// to myHandler, which calls myAdapter.notifyDataSetChanged.
		myAdapter = new VideoAdapter();
		video_listview.setAdapter(myAdapter);
		currentClass = 2;// 默认显示第二周课程
		isLooginGetDate();
		return rootView;
	}

	/****
	 *登录状态获取不同数据
	 */
	public void isLooginGetDate() {
		// Logged in shows linearYes and loads the tab courses. Logged out shows linearNo and loads
		// the gallery's month courses instead.
		if (app.isLogging()) {
			linearNo.setVisibility(View.GONE);
			linearYes.setVisibility(View.VISIBLE);
			// RadioGroup.check fires the listener only when the checked id changes. That is why
			// the else branch, where week 2 is already checked, loads the data directly.
			if (rg_class.getCheckedRadioButtonId() != R.id.rb_class2) {
				// The tab's listener highlights week 2 and loads it.
				rg_class.check(R.id.rb_class2);
			} else {
				currentClass = 2;// 默认显示第二周课程
				getData();
			}
		} else {
			// Whatever index the gallery currently holds, this path requests age "4", the first
			// gallery entry.
			linearNo.setVisibility(View.VISIBLE);
			linearYes.setVisibility(View.GONE);
			// 登陆之前根据月龄获取课程
			loadData("4");
		}
	}

	/***
	 * 登录之前根据月龄获取常规课程
	 * 
	 * @param age
	 *            月龄
	 */
	private void loadData(String age) {
		// mU is empty, so the request never carries a user id; age "7" produces "u=&age=7".
		String mU = "";
		String params = "u=" + mU + "&age=" + age;
		showLodingDialog("加载中");
		HttpHelper.post("http://service.earlylearning.example/service.asmx/Get_xxjd",
				params, new DataCallBack() {

					@Override
					public void onSuccessful(String content) {
						// Parsing and view updates are left to mHandler; this callback only wraps
						// the body in a Message.
						Message msg = new Message();
						msg.obj = content;
						Log.e("", content);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int errorCode) {
						Log.e("", errorCode + "");
						// On failure nothing is parsed, so videos1 to videos4 and their adapters
						// keep whatever they showed before.
						dismissLodingDialog();
					}
				});
	}

	// 解析json数据
	public void decodeJson(JSONArray array, List<VideoList> list, int week) {
		list.clear();
		// The try sits inside the loop, so an element with a missing field or a failed decode is
		// logged and skipped while the rest of the array is still read.
		for (int j = 0; j < array.length(); j++) {
			VideoList video = new VideoList();
			JSONObject jsonObject;
			try {
				jsonObject = array.getJSONObject(j);
				String active_id = jsonObject.getString("id");
				String active_name = jsonObject.getString("i_name");
				String active_intr = jsonObject.getString("i_gaiyao");
				String i_pic = jsonObject.getString("i_pic");
				String videoPath = jsonObject.getString("video");
				String active_num_person = jsonObject
						.getString("active_num_person");
				String active_num_blog = jsonObject
						.getString("active_num_blog");
				// URL-decoding as UTF-8 turns "+" into a space and %XX escapes into bytes before
				// the text is shown.
				String utf8name = URLDecoder.decode(active_name, "UTF-8");
				String urf8intr = URLDecoder.decode(active_intr, "UTF-8");
				// The server sends relative paths; both picture and video paths get the same fixed
				// site root prefixed, so "/a.jpg" becomes root + "/a.jpg".
				String picpath = "http://www.earlylearning.example" + i_pic;
				videoPath = "http://www.earlylearning.example" + videoPath;
				video.setId(active_id);
				video.setVideoPath(videoPath);
				video.setName(utf8name);
				video.setIntr(urf8intr);
				video.setPic(picpath);
				// Only this parser sets week; myHandler leaves the field unset.
				video.setWeek(week);
				video.setPerson(active_num_person);
				video.setBlog(active_num_blog);
				list.add(video);
			} catch (JSONException e) {
				Log.d("LogTag", "JSONException");
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				Log.d("LogTag", "UnsupportedEncodingException");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order here must match the positions in setHighlightImage and the +4 offset in the gallery
	 * click: index 0 is month 4, index 24 is month 28.
	 */
	public void addImage() {
		// Clearing first keeps repeated calls from duplicating entries. The list always ends with
		// 25 drawables, one per month from 4 to 28.
		mounth.clear();
		mounth.add(R.drawable.four);
		mounth.add(R.drawable.five);
		mounth.add(R.drawable.six);
		mounth.add(R.drawable.seven);
		mounth.add(R.drawable.eight);
		mounth.add(R.drawable.nine);
		mounth.add(R.drawable.ten);
		mounth.add(R.drawable.eleven);
		mounth.add(R.drawable.twelve);
		mounth.add(R.drawable.thirteen);
		mounth.add(R.drawable.fourteen);
		mounth.add(R.drawable.fifteen);
		mounth.add(R.drawable.sixteen);
		mounth.add(R.drawable.seventeen);
		mounth.add(R.drawable.eighteen);
		mounth.add(R.drawable.nineteen);
		mounth.add(R.drawable.twenty);
		mounth.add(R.drawable.twenty_one);
		mounth.add(R.drawable.twenty_two);
		mounth.add(R.drawable.twenty_three);
		mounth.add(R.drawable.twenty_four);
		mounth.add(R.drawable.twenty_five);
		mounth.add(R.drawable.twenty_six);
		mounth.add(R.drawable.twenty_seven);
		mounth.add(R.drawable.twenty_eight);
	}

	/****
	 * 获得宝贝信息
	 */
	public void getBabyData() {
		if (app.isLogging()) {
			final User baby = app.getLoginUser();
			// A bitmap already cached on the User is reused. Otherwise a placeholder is shown and
			// the face is downloaded in the background.
			if (baby.getBabyface() != null)
				img_vcd_babyface.setImageBitmap(baby.getBabyface());
			else {
				img_vcd_babyface.setImageDrawable(getResources().getDrawable(
						R.drawable.jiazai2));
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bm = null;
						try {
							// Any exception, such as a malformed icon URL or a network error, is
							// printed, and the task returns a null bitmap.
							URL url = new URL(baby.getBabyIcon());
							bm = HttpRequestBase.downloadImage(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bm;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// A null result clears the image and stores null on the user, so the next
						// call to getBabyData tries the download again.
						img_vcd_babyface.setImageBitmap(result);
						baby.setBabyface(result);
						app.setUser(baby);
					}

				}.execute();
			}
			// The text fields are filled at once and do not wait for the face download to finish.
			tv_vcd_name.setText(baby.getBabyName());
			tv_vcd_month.setText("/" + baby.getMonths_age() + "月龄");
			tv_vcd_birth.setText(baby.getBabyBirthday());
			tv_vcd_intr.setText("    "
					+ baby.getBabyName()
					+ "的家长，您好，宝宝生日是"
					+ baby.getBabyBirthday()
					+ "，目前月龄为"
					+ baby.getMonths_age()
					+ "月龄，我们为您安排的课程如下，请您认真学习并与宝宝互动，随着宝宝的成长，早教课程会阶梯性提供给您，请您合理安排好上课时间!");
		} else {
			// Logged out resets the header to empty fields and the logo, clearing any previous
			// baby's details.
			tv_vcd_name.setText("未登录");
			tv_vcd_month.setText("");
			img_vcd_babyface.setImageResource(R.drawable.logo);
			tv_vcd_birth.setText("");
			tv_vcd_intr.setText("  宝宝家长，您好！我们准备了1~36月龄宝宝的早教课程。立即登录即可享受与您宝宝月龄相吻合的早教课程，请您认真学习并与宝宝互动，随着宝宝的成长，早教课程会阶梯性提供给您，请您合理安排好上课时间！");
		}
	}

	private void setColor(RadioButton rb) {
		// All three tabs are reset to pink before the chosen one is made white, so exactly one tab
		// is white at a time.
		rb_class1.setTextColor(Color.parseColor("#ff7aa2"));
		rb_class2.setTextColor(Color.parseColor("#ff7aa2"));
		rb_class3.setTextColor(Color.parseColor("#ff7aa2"));
		rb.setTextColor(Color.WHITE);
	}

	OnCheckedChangeListener listener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab sets currentClass before calling getData so that myHandler reads the
			// matching week. Any other id is ignored.
			switch (checkedId) {
			case R.id.rb_class1:
				setColor(rb_class1);
				currentClass = 1;
				getData();
				break;
			case R.id.rb_class2:
				setColor(rb_class2);
				currentClass = 2;
				getData();
				break;
			case R.id.rb_class3:
				setColor(rb_class3);
				currentClass = 3;
				getData();
				break;
			default:
				break;
			}
		}
	};

	public void getData() {
		String params;
		// A logged-in request carries the stored UID_KEY preference; otherwise u is sent empty.
		if (app.isLogging()) {
			params = "u=" + SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
		} else {
			params = "u=";
		}
		showLodingDialog("加载中...");
		HttpHelper.post("http://service.earlylearning.example/service.asmx/Get_My_KC",
				params, new DataCallBack() {

					@Override
					public void onSuccessful(String content) {
						// The response body goes to myHandler, which parses it against the
						// currentClass value in effect when the response is handled.
						Message msg = myHandler.obtainMessage();
						msg.obj = content;
						myHandler.sendMessage(msg);
						Log.e("Json", content);
					}

					@Override
					public void onFailure(int errorCode) {
						Log.e("Json", "errorCode");
						// On failure videos is left untouched and only the dialog is closed.
						dismissLodingDialog();
					}
				});
	}

	VideoAdapter myAdapter;
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String jsonString = msg.obj.toString();
			// Cleared before parsing, so a failed response leaves an empty list rather than the
			// previous tab's courses; the list view is told at once.
			videos.clear();
			myAdapter.notifyDataSetChanged();
			try {
				JSONArray array = new JSONArray(jsonString);
				// The response array is indexed by tab: currentClass 3 reads element 2 and then
				// its "week3" key. An array that is too short throws, leaving videos empty.
				JSONObject object = array.getJSONObject(currentClass - 1);
				JSONArray arrJson;
				// The initial "week2" stays in place only when currentClass falls outside 1 to 3.
				String currentString = "week2";
				switch (currentClass) {
				case 1:
					currentString = "week1";
					break;
				case 2:
					currentString = "week2";
					break;
				case 3:
					currentString = "week3";
					break;
				default:
					break;
				}
				arrJson = object.getJSONArray(currentString);
				// Unlike decodeJson, the try wraps the whole loop here, so one bad element stops
				// parsing of the rest. Items added before it remain in videos, but the adapter is
				// not told about them.
				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject jsonObject = arrJson.getJSONObject(i);
					VideoList video = new VideoList();
					String active_id = jsonObject.getString("id");
					String active_name = URLDecoder.decode(jsonObject.getString("i_name"), "utf-8");
					String active_intr = URLDecoder.decode( jsonObject.getString("i_gaiyao"), "utf-8");
					String i_pic = jsonObject.getString("i_pic");
					String videoPath = jsonObject.getString("video");
					String active_num_person = jsonObject
							.getString("active_num_person");
					String active_num_blog = jsonObject
							.getString("active_num_blog");
					
					String picpath = "http://www.earlylearning.example" + i_pic;
					videoPath = "http://www.earlylearning.example" + videoPath;
					video.setId(active_id);
					video.setVideoPath(videoPath);
					video.setName(active_name);
					video.setIntr(active_intr);
					video.setPic(picpath);
					video.setPerson(active_num_person);
					video.setBlog(active_num_blog);
					videos.add(video);
				}
				// Called after the whole array parsed; on an exception the list stays as cleared.
				myAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached on success and on both exception types, closing the dialog opened in
			// getData.
			dismissLodingDialog();
		};
	};

	/***
	 * 宝宝早教Adapter
	 */
	class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the fragment's videos field, so the count reflects whatever myHandler last
			// left there.
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Newly inflated rows store their child views in a ViewHolder tag; recycled rows get
			// them back from the tag instead of looking them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_videos_item, parent, false);
				vh = new ViewHolder();
				vh.picImageView = (ImageView) convertView
						.findViewById(R.id.videoitem_pic_image);
				vh.nameTextView = (TextView) convertView
						.findViewById(R.id.videoitem_name_text);
				vh.intrTextView = (TextView) convertView
						.findViewById(R.id.videoitem_intr_text);
				vh.blogTextView = (TextView) convertView
						.findViewById(R.id.videoitem_blog_num_text);
				vh.personTextView = (TextView) convertView
						.findViewById(R.id.videoitem_person_num_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final VideoList video = videos.get(position);
			universalimageloader.displayImage(video.getPic(), vh.picImageView,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.ic_launcher));
			vh.nameTextView.setText(video.getName());
			vh.intrTextView.setText(video.getIntr());
			vh.blogTextView.setText(video.getBlog() + "条评论");
			vh.personTextView.setText(video.getPerson() + "个宝宝正在上课");
			// The listener is replaced on every bind, so a recycled row opens the item it
			// currently shows rather than an earlier one.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail screen receives the course id, summary, picture URL and video URL
					// as extras.
					Intent intent = new Intent(getActivity(),
							CouresDescriptionActivity.class);
					String id = video.getId();
					intent.putExtra("ID_KEY", id);
					intent.putExtra("intr", video.getIntr());
					intent.putExtra("path", video.getPic());
					intent.putExtra("videoPath", video.getVideoPath());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView picImageView;
			TextView nameTextView;
			TextView intrTextView;
			TextView blogTextView;
			TextView personTextView;
		}
	}

	// 本周未登陆状态下的课程，统一进入登陆界面
	class VideoNoAdapter extends BaseAdapter {
		/**
		 * This field shadows the fragment's videos, so each instance shows only the weekly list it
		 * was built with.
		 */
		private List<VideoList> videos;

		public VideoNoAdapter(List<VideoList> videos) {
			super();
			this.videos = videos;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_videos_item, parent, false);
				vh = new ViewHolder();
				vh.picImageView = (ImageView) convertView
						.findViewById(R.id.videoitem_pic_image);
				vh.nameTextView = (TextView) convertView
						.findViewById(R.id.videoitem_name_text);
				vh.intrTextView = (TextView) convertView
						.findViewById(R.id.videoitem_intr_text);
				vh.blogTextView = (TextView) convertView
						.findViewById(R.id.videoitem_blog_num_text);
				vh.personTextView = (TextView) convertView
						.findViewById(R.id.videoitem_person_num_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final VideoList video = videos.get(position);
			universalimageloader.displayImage(video.getPic(), vh.picImageView,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.ic_launcher));
			vh.nameTextView.setText(video.getName());
			vh.intrTextView.setText(video.getIntr());
			vh.blogTextView.setText(video.getBlog() + "条评论");
			vh.personTextView.setText(video.getPerson() + "个宝宝正在上课");
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every row, whatever its item, opens the login screen.
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView picImageView;
			TextView nameTextView;
			TextView intrTextView;
			TextView blogTextView;
			TextView personTextView;
		}
	}

	/**
	 * Set by setHighlightImage and read right after it in GalleryAdapter.getView.
	 */
	int imgResouse;

	// 取得选中月龄对应的高亮图片
	public void setHighlightImage(int position) {
		// Gallery positions 0 to 24 map to the highlighted variant of the matching month drawable
		// in addImage. Any other position leaves imgResouse unchanged.
		switch (position) {
		case 0:
			imgResouse = R.drawable.four_02;
			break;
		case 1:
			imgResouse = R.drawable.five_02;
			break;
		case 2:
			imgResouse = R.drawable.six_02;
			break;
		case 3:
			imgResouse = R.drawable.seven_02;
			break;
		case 4:
			imgResouse = R.drawable.eight_02;
			break;
		case 5:
			imgResouse = R.drawable.nine_02;
			break;
		case 6:
			imgResouse = R.drawable.ten_02;
			break;
		case 7:
			imgResouse = R.drawable.eleven_02;
			break;
		case 8:
			imgResouse = R.drawable.twelve_02;
			break;
		case 9:
			imgResouse = R.drawable.thirteen_02;
			break;
		case 10:
			imgResouse = R.drawable.fourteen_02;
			break;
		case 11:
			imgResouse = R.drawable.fifteen_02;
			break;
		case 12:
			imgResouse = R.drawable.sixteen_02;
			break;
		case 13:
			imgResouse = R.drawable.seventeen_02;
			break;
		case 14:
			imgResouse = R.drawable.eighteen_02;
			break;
		case 15:
			imgResouse = R.drawable.nineteen_02;
			break;
		case 16:
			imgResouse = R.drawable.twenty_02;
			break;
		case 17:
			imgResouse = R.drawable.twenty_one_02;
			break;
		case 18:
			imgResouse = R.drawable.twenty_two_02;
			break;
		case 19:
			imgResouse = R.drawable.twenty_three_02;
			break;
		case 20:
			imgResouse = R.drawable.twenty_four_02;
			break;
		case 21:
			imgResouse = R.drawable.twenty_five_02;
			break;
		case 22:
			imgResouse = R.drawable.twenty_six_02;
			break;
		case 23:
			imgResouse = R.drawable.twenty_seven_02;
			break;
		case 24:
			imgResouse = R.drawable.twenty_eight_02;
			break;
		default:
			break;
		}
	}

	/***
	 * 适配月龄图片
	 * 
	 */
	class GalleryAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView num; // 图标
			ImageView progress;// 进度条
			TextView text;// 月龄
			LinearLayout linear_yueling_item;
		}

		public int getCount() {
			return mounth.size();
		}

		public Object getItem(int position) {
			// The item is the position itself, since each entry is only a drawable id in mounth.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.yueling_item, null);
				viewholder = new ViewHolder();
				viewholder.num = (ImageView) convertView
						.findViewById(R.id.img_yueling_num);
				viewholder.progress = (ImageView) convertView
						.findViewById(R.id.pro_yueling);
				viewholder.text = (TextView) convertView
						.findViewById(R.id.tv_yueling);
				viewholder.linear_yueling_item = (LinearLayout) convertView
						.findViewById(R.id.linear_yueling_item);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The normal image is set first, so a recycled view that was highlighted before goes
			// back to the plain image.
			viewholder.num.setImageResource(mounth.get(position));
			viewholder.progress.setVisibility(View.GONE);// 隐藏进度条
			// Only the entry at index gets pink text and its highlighted image; every other entry
			// shows grey text.
			if (position == index) {// 加载选中图片
				viewholder.text.setTextColor(Color.parseColor("#ff7aa2"));
				setHighlightImage(position);
				viewholder.num.setImageResource(imgResouse);
			} else {// 加载没选中图片
				viewholder.text.setTextColor(Color.parseColor("#e0e0e0"));
			}
			return convertView;
		}
	}

	/**
	 * On the refresh action, reapplies the login-dependent course loading and rebuilds the baby
	 * header.
	 */
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isLooginGetDate();
			getBabyData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}
}
