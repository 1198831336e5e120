/*
 * Shows a month-by-month gallery of ages 4 to 28 and, below it, four lists of lessons, one per
 * week, for the selected age. Tapping a month or resuming the fragment calls loadData, which posts
 * the age and user id to the service. The response goes through mHandler, which splits it into
 * four week lists and binds a VideoAdapter to each. setProgress makes a separate request whose
 * "months" field fills mProgress, and GalleryAdapter reads that to pick each month's progress
 * background. The fields index and imgResouse are shared between the click handler, onResume and
 * GalleryAdapter.getView.
 */
package com.velrivex.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.CouresDescriptionActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.VideoList;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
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
 * @desc:初教碟栏目条目
 *
 */
public class VCDDVDFragment extends BaseFragment {

	private View rootView;
	private ImageLoader universalimageloader;

	private Context mContext;

	/**
	 * Each list holds the lessons of one week. The lists are reused across loads: they are cleared
	 * and refilled in place rather than replaced.
	 */
	private List<VideoList> videos1 = new ArrayList<VideoList>();
	private List<VideoList> videos2 = new ArrayList<VideoList>();
	private List<VideoList> videos3 = new ArrayList<VideoList>();
	private List<VideoList> videos4 = new ArrayList<VideoList>();
	/**
	 * Gallery images in age order, so a position p stands for age p+4.
	 */
	private List<Integer> mounth = new ArrayList<Integer>();
	/**
	 * One progress code per gallery position, taken from the text after the first comma of each
	 * "months" item.
	 */
	private List<String> mProgress = new ArrayList<String>();

	private CustomListView videoListView1;
	private CustomListView videoListView2;
	private CustomListView videoListView3;
	private CustomListView videoListView4;
	private Gallery myGallery;
	private VideoAdapter videoAdapter;
	GalleryAdapter adapter;
	/**
	 * Selected gallery position. The age sent to the server is index+4.
	 */
	int index;
	/**
	 * Written by setHighlightImage and read right after it in GalleryAdapter.getView.
	 */
	int imgResouse;
	private BaseApplication app;
	String mNum;
	/**
	 * Age string of the last loadData call, passed to the detail screen when a lesson is opened.
	 */
	String mMonths;
	
	
	/**
	 * The no-argument Handler uses the looper of the thread that constructs this fragment, so the
	 * four lists are rebound there rather than on the HTTP callback's thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();

			try {
				// Expected shape: an array whose first object has "date", an array of four objects
				// keyed "week1" to "week4" in that order. Any missing key throws JSONException and
				// skips the whole rebinding.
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

				// A fresh adapter is bound to each list on every load, wrapping the list object
				// just refilled.
				VideoAdapter videoAdapter1 = new VideoAdapter(videos1);
				videoListView1.setAdapter(videoAdapter1);
				videoListView1.setFocusable(false);

				VideoAdapter videoAdapter2 = new VideoAdapter(videos2);
				videoListView2.setAdapter(videoAdapter2);
				videoListView2.setFocusable(false);

				VideoAdapter videoAdapter3 = new VideoAdapter(videos3);
				videoListView3.setAdapter(videoAdapter3);
				videoListView3.setFocusable(false);

				VideoAdapter videoAdapter4 = new VideoAdapter(videos4);
				videoListView4.setAdapter(videoAdapter4);
				videoListView4.setFocusable(false);

				// Hides the dialog opened in loadData once all four lists are bound.
				dismissLodingDialog();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 解析json数据
	 * @param array 
	 * @param list
	 * @param week
	 */
	public void decodeJson(JSONArray array, List<VideoList> list, int week) {
		// The try sits inside the loop, so one malformed lesson is logged and skipped while the
		// rest of the week is still added.
		list.clear();
		for (int j = 0; j < array.length(); j++) {
			VideoList video = new VideoList();
			try {
				JSONObject jsonObject = array.getJSONObject(j);
				String active_id = jsonObject.getString("id");
				String active_name = jsonObject.getString("i_name");
				String active_intr = jsonObject.getString("i_gaiyao");
				String i_pic = jsonObject.getString("i_pic");
				String videoPath = jsonObject.getString("video");
				String active_num_person = jsonObject
						.getString("active_num_person");
				String active_num_blog = jsonObject.getString("active_num_blog");
				// Name and intro arrive URL-encoded and are decoded as UTF-8, for example
				// "%E5%AE%9D" turns into one character and '+' becomes a space.
				String utf8name = URLDecoder.decode(active_name, "UTF-8");
				String urf8intr = URLDecoder.decode(active_intr, "UTF-8");
				// The server sends relative paths for the picture and the video, so the site host
				// is prefixed to both.
				String picpath = "http://www.site.example"+i_pic;
				videoPath = "http://www.site.example"+videoPath;

				video.setId(active_id);
				video.setVideoPath(videoPath);
				video.setName(utf8name);
				video.setIntr(urf8intr);
				video.setPic(picpath);
				// The week number is kept so the click handler can compute a running lesson
				// number.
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

	

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vcddvd, container, false);
		// Kept for the row inflater and for the Intent built when a lesson is tapped.
		mContext = getActivity();

		// Must run before onResume, which calls setSelection on the gallery found here.
		initView();

		return rootView;
	}

	/**
	 * 加载网络数据
	 * @param ages
	 */
	private void loadData(String ages) {
		// Stored before the request so lesson clicks carry the age currently being shown.
		mMonths = ages;
		String mU = "";
		// A logged-out user sends an empty u, for example age 7 gives "u=&age=7".
		if(app.isLogging()){
			mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
		}
	
		String mAge = "&age="+ages;
		String params = "u="+mU+mAge;
		Log.d("LogTag", params);
		// Closed either by mHandler after binding or by onFailure.
		showLodingDialog("加载中");
		HttpHelper.post("http://service.site.example/service.asmx/Get_xxjd", params,
				new DataCallBack() {
					@Override
					public void onSuccessful(String content) {
						// The response is not handled here; it is passed to mHandler so the lists
						// are touched on that handler's thread.
						Message msg = new Message();
						msg.obj = content;
						Log.e("", content);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int errorCode) {
						Log.e("", "" + errorCode);
						dismissLodingDialog();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	    
		// Refreshes per-month progress on every resume, once the gallery exists.
		if(myGallery!=null){
			setProgress();
		}
			
		// Must be assigned before loadData, which reads app to decide whether to send the user id.
		app = getApplication();
		// The logged-in user's age is clamped to the gallery range 4..28: 2 becomes 4 at position
		// 0, 10 stays at position 6, 30 becomes 28 at position 24. An empty age falls to the else
		// branch; a non-numeric one makes parseInt throw.
		if (app.isLogging() && !"".equals(app.getLoginUser().getMonths_age())) {
			int n = Integer.parseInt(app.getLoginUser().getMonths_age());
			
			if(n<4){
				n = 4;
			}
			if(n>28){
				n = 28;
			}
			String age = String.valueOf(n);
			index = n-4;
			myGallery.setSelection(n-4);
			Log.d("LogTag", age);
			loadData(age);
		} else {
			// The first month, age 4, is loaded and highlighted.
			index = 0;
			myGallery.setSelection(0);
			loadData("4");
		}

	}

	private void initView() {
		universalimageloader = ToolImage.initImageLoader(getActivity());
		myGallery = (Gallery) rootView.findViewById(R.id.list_yueling);
		videoListView1 = (CustomListView) rootView
				.findViewById(R.id.video_listview1);
		videoListView2 = (CustomListView) rootView
				.findViewById(R.id.video_listview2);
		videoListView3 = (CustomListView) rootView
				.findViewById(R.id.video_listview3);
		videoListView4 = (CustomListView) rootView
				.findViewById(R.id.video_listview4);
		// Fills mounth before the adapter is attached, so the gallery starts with 25 entries.
		addImage();
		adapter = new GalleryAdapter();
		myGallery.setAdapter(adapter);
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Tapping the month already selected does nothing. Otherwise the new age,
				// position+4, is loaded, and the gallery redraws so the highlight moves.
				if (index != position) {
					index = position;
					loadData(String.valueOf(position+4));
					adapter.notifyDataSetChanged();

				}
			}
		});
		
	}
	
	/**
	 * Always asks for age 4 with the stored user id, whether or not the user is logged in, and
	 * uses only the "months" field of the reply.
	 */
	public void setProgress(){
		String mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
		String mAge = "&age="+"4";
		String params = "u="+mU+mAge;
		Log.d("LogTag", params);
		HttpHelper.post("http://service.site.example/service.asmx/Get_xxjd", params,new DataCallBack() {
				@Override
				public void onSuccessful(String content) {
					// 界面已关闭时不再更新
					if (getActivity() == null) {
						return;
					}
					try {
						JSONArray array = new JSONArray(content);
						JSONObject jo = array.getJSONObject(0);
						// Spaces are removed, then the text is split on '|'. For "4,1 | 5,0" the
						// items are "4,1" and "5,0", and mProgress gets "1" and "0". An item with
						// no comma is kept whole, since indexOf gives -1 and the substring starts
						// at 0.
						String months = jo.getString("months").replace(" ", "");
						Log.d("LogTag", months);
						String[] m = months.split("\\|");
						Log.d("LogTag",m.length+"hjhgjgj");
						mProgress.clear();
						for(int i=0;i<m.length;i++){
							Log.d("LogTag", m[i]);
							Log.d("LogTag", m[i].substring(m[i].indexOf(",")+1));
							mProgress.add(m[i].substring(m[i].indexOf(",")+1));
						}
						
						// The gallery redraw is posted to the UI thread because this callback only
						// holds the parsed strings.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
						
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

				}

				@Override
				public void onFailure(int errorCode) {
					Log.e("", "" + errorCode);
				}
			});
	}

	private void reloadData() {
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * One entry per month image. Item and id are both just the position.
	 */
	class GalleryAdapter extends BaseAdapter {
		public int getCount() {
			return mounth.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are inflated once and then reused through the holder stored as the view's tag.
			if(convertView==null){
				convertView =getActivity().getLayoutInflater()
					.inflate(R.layout.yueling_item, null);
				holder = new ViewHolder();
				holder.num = (ImageView) convertView.findViewById(R.id.img_yueling_num);
				holder.progress = (ImageView) convertView.findViewById(R.id.pro_yueling);
				holder.text = (TextView) convertView.findViewById(R.id.tv_yueling);
				holder.linear_yueling_item = (LinearLayout) convertView.findViewById(R.id.linear_yueling_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The plain month image is set first. The selected entry then replaces it with the
			// variant chosen by setHighlightImage.
			holder.num.setImageResource(mounth.get(position));
			// Selected month: pink label and the highlighted image. Its progress background is
			// bacgroud_02 for "0" or when no progress has arrived, progress_bar02 for "1", and
			// progresss_02 for any other code.
			if (position == index) {
				holder.text.setTextColor(Color.parseColor("#ff7aa2"));
				setHighlightImage(position);
				holder.num.setImageResource(imgResouse);
				if(mProgress.size()==0){
					holder.progress.setBackgroundResource(R.drawable.bacgroud_02);
				}else{
					// The progress entry is looked up by gallery position, so the server's month
					// items are read in gallery order.
					String p = mProgress.get(position);
					if(p.equals("0")){
						holder.progress.setBackgroundResource(R.drawable.bacgroud_02);
					}else if(p.equals("1")){
						holder.progress.setBackgroundResource(R.drawable.progress_bar02);
					}else{
						holder.progress.setBackgroundResource(R.drawable.progresss_02);
					}
					
				}
				
			} else {
				// Unselected months use the grey label and the plain counterparts: backgroud,
				// progress_bar01 and progress.
				holder.text.setTextColor(Color.parseColor("#e0e0e0"));
				if(mProgress.size()==0){
					holder.progress.setBackgroundResource(R.drawable.backgroud);
				}else{
					String p = mProgress.get(position);
					if(p.equals("0")){
						holder.progress.setBackgroundResource(R.drawable.backgroud);
					}else if(p.equals("1")){
						holder.progress.setBackgroundResource(R.drawable.progress_bar01);
					}else{
						holder.progress.setBackgroundResource(R.drawable.progress);
					}
				}
				
			}
			return convertView;
		}
		
		
		class ViewHolder{
			ImageView num;
			TextView text;
			ImageView progress;
			LinearLayout linear_yueling_item;
		}

	}

	/**
	 * This builds 25 month images in ascending order, for ages 4 through 28. Positions 0..24 here
	 * must line up with the cases in setHighlightImage.
	 */
	public void addImage() {
		// Cleared first so a second call does not double the count past 25.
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

	/**
	 * Maps a gallery position to the highlighted version of its month image. A position outside
	 * 0..24 leaves imgResouse at its previous value.
	 */
	public void setHighlightImage(int i) {
		switch (i) {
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

		}
	}

	/**
	 * Wraps a week list by reference, so the count follows whatever that list holds when the
	 * ListView asks.
	 */
	class VideoAdapter extends BaseAdapter {
		private List<VideoList> videos;

		public VideoAdapter(List<VideoList> videos) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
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

			// The picture is loaded asynchronously into the reused ImageView, with the listed
			// drawables as placeholders.
			final VideoList video = videos.get(position);
			universalimageloader.displayImage(video.getPic(), vh.picImageView,
					ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
			vh.nameTextView.setText(video.getName());
			vh.intrTextView.setText(video.getIntr());
			// Comment and learner counts are shown with Chinese suffixes appended to the raw
			// strings from the server.
			vh.blogTextView.setText(video.getBlog() + "条评论");
			vh.personTextView.setText(video.getPerson() + "个宝宝正在上课");

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is a running lesson number across the four weeks, computed as
					// (week-1)*4 + position + 1. For example, the second item of week 3 gives
					// (3-1)*4+1+1 = 10. position is captured because the listener runs later.
					mNum = String.valueOf((video.getWeek()-1)*4+position+1);
					Intent intent = new Intent(mContext,
							CouresDescriptionActivity.class);

					// The detail screen receives the lesson id, intro, picture URL, video URL, the
					// age from the last load and the running lesson number.
					String id = video.getId();
					intent.putExtra("ID_KEY", id);
					intent.putExtra("intr", video.getIntr());
					intent.putExtra("path", video.getPic());
					intent.putExtra("videoPath", video.getVideoPath());
					intent.putExtra("months", mMonths);
					intent.putExtra("num", mNum);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Row holder for VideoAdapter, separate from the gallery's own nested ViewHolder.
	 */
	class ViewHolder {
		ImageView picImageView;
		TextView nameTextView;
		TextView intrTextView;
		TextView blogTextView;
		TextView personTextView;
	}

}
