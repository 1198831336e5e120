/*
 * Shows a paged list of activity entries in an XListView that only loads more at the bottom, each
 * page being ten entries for the current city. gatData posts the request for the current page; the
 * response, from its callback or from update(), becomes a MSG_MORE Message that mHandler parses
 * and appends to arr. The adapter then draws each entry's banner, name, city and days remaining.
 * page starts at 1, onLoadMore raises it before each request, and a failed request lowers it
 * again. A tap on a row opens BXHuoDongItemActivity with that entry's id, city and end time.
 */
package com.velrivex.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivex.activity.BXHuoDongItemActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.adapter.PopupWindowListAdapter;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.BaoXianHuoDong;
import com.velrivex.activity.inter.IUpdateListener;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomBabyBXFragment extends BaseFragment implements XListView.IXListViewListener,IUpdateListener {

	private ImageView mBackImageView;

	private LinearLayout mFilterLayout;

	private PopupWindow pw;

	private ListView mPupListView;

	private TextView mCompanyTextView;

	private TextView mInsureTextView;

	private ImageView mCompanyImageView;

	private ImageView mInsureImageView;

	private XListView mXListView;

	/**
	 * Backing list shared by the adapter and the item-click handler; parsed pages are only
	 * appended to it.
	 */
	private List<BaoXianHuoDong> arr;

	private static final int MSG_MORE =0x01;

	/**
	 * Page number of the latest request; it is 1-based.
	 */
	private int page = 1;

	private MyAdapter mAdapter;

	ImageLoader universalimageloader;

	/**
	 * Screen width in pixels, set in initView and used to size each banner at full width.
	 */
	int w;

	BaseApplication app;

	Context mContext;
	int loadCount = 0;

	private TextView mTitleTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bxhd, container, false);
		app=getApplication();
		mContext=getActivity();
		initView(rootView);
		// initView has just created a new empty arr, so restarting at page 1 keeps the page number
		// in step with the list.
		page = 1;// 重建的列表从第一页加载
		gatData();
		return rootView;
	}

	private void gatData() {
		// Same city priority as the profile screen; an empty city is sent when there is no GPS
		// city and no login.
		String city = "";// 这里选择的城市是设备的地址或者是宝宝的所在城市
		if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"))) {
			city = SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY");
		} else if (app.isLogging()) {
			city = app.getLoginUser().getBabyCity();
		} else {
			city = "";
		}
		// Example: page 2 with no city gives "sort=6&i_city=&Page_No=2&Page_Size=10".
		String params = "sort="+"6"+"&i_city="+city+"&Page_No="+page+"&Page_Size=10";
		System.out.println(params);
		HttpHelper.post("http://service.edu-app.example/service.asmx/Show_LamajieMore_New", params, new DataCallBack() {
			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {
				// Stops the footer spinner, and rolls the page back so the next load-more asks for
				// the same page again.
				mXListView.stopLoadMore();
				page -= 1;// 失败的一页下次重新加载
				showToast("连接失败，请稍后再试！");
			}
		});
	}
	private void initView(View rootView) {
		// arr must exist before the adapter is set, because getCount reads arr.size(); mContext is
		// already set by onCreateView for the image loader.
		arr = new ArrayList<BaoXianHuoDong>();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		w = metrics.widthPixels;
		universalimageloader = ToolImage.initImageLoader(mContext);
		mXListView = (XListView) rootView.findViewById(R.id.insure_list_listview);
		mXListView.setFocusable(false);
		mAdapter = new MyAdapter();
		// Pull-to-refresh is off, so only onLoadMore starts further requests.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						BXHuoDongItemActivity.class);
				// position - 1 assumes the header is the only extra row above the data; the header
				// and the load-more footer open nothing.
				if (position < 1 || position > arr.size())
					return;
				intent.putExtra("id",
						arr.get(position - 1).getId());
				// Same sort value as the list request.
				intent.putExtra("sort","6");
				intent.putExtra("city",
						arr.get(position - 1).getCity());
				intent.putExtra("time",
						arr.get(position - 1).getTime());
				startActivity(intent);
			}
			
		});
		mXListView.setAdapter(mAdapter);
		mBackImageView = (ImageView) rootView.findViewById(R.id.insurelist_back_image);
		mBackImageView.setOnClickListener(mClickListener);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_MORE:
				String json = msg.obj.toString();// 取出参数
				System.out.println(json);
				try {
					// The response is an array whose first object holds the entries in I_List.
					JSONArray jsonArr = new JSONArray(json);// 解析json数组
					JSONObject object=jsonArr.getJSONObject(0);
					JSONArray i_list = object.getJSONArray("I_List");
					for (int i = 0; i < i_list.length(); i++) {
						JSONObject result = i_list.getJSONObject(i);
						String id = result.getString("id");// 保险起id
						String name = result.getString("i_name");// 保险名称
						String time = result.getString("act_end_time");// 保险截止时间
						String city = result.getString("act_area");// 保险所在城市
						JSONArray i_pic=result.getJSONArray("i_face");
						// Entries with an empty i_face array are skipped, so a page can add fewer
						// than ten rows.
						if(i_pic.length()==0)continue;
						JSONObject i_p=i_pic.getJSONObject(0);
						String pic = i_p.getString("i_p");// 保险图片地址
						BaoXianHuoDong huoDong = new BaoXianHuoDong();
						huoDong.setId(id);
						huoDong.setPic(pic);
						huoDong.setName(name);
						huoDong.setCity(city);
						huoDong.setTime(time);
						arr.add(huoDong);
					}
					// Called in both the success and the JSONException paths so the footer never
					// keeps spinning; rows added before an exception stay and are shown.
					mXListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();// 更改ui界面

				} catch (JSONException e1) {
					e1.printStackTrace();
					mXListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				}

				break;
			}
		};
	};
	
	/**
	 * Only the popup's pupitem_view id is handled, by dismissing the popup; every other id, the
	 * back image included, reaches default.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<String> strs = new ArrayList<String>();
			switch (v.getId()) {
			case R.id.pupitem_view:
				pw.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; onFailure lowers it again.
		page += 1;
		gatData();
	}

	/**
	 * Reads arr directly; getItem and getItemId both just return the position.
	 */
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_bx_huodong, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView
						.findViewById(R.id.img_huodong_header);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_huodong_name);
				holder.city = (TextView) convertView
						.findViewById(R.id.tv_huodong_city);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_huodong_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BaoXianHuoDong huoDong = arr.get(position);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.header
					.getLayoutParams();
			// The banner fills the screen width at a 2:1 ratio, e.g. 1080 px wide gives 1080×540.
			params.width = w;
			params.height = w / 2;
			// Removes every literal "1_" from the picture URL, e.g. "a/1_b.jpg" becomes "a/b.jpg".
			String path=huoDong.getPic().replace("1_", "");
			universalimageloader.displayImage(path,
					holder.header, ToolImage.getFadeOptions(
							R.drawable.jiazai2, R.drawable.jiazai2,
							R.drawable.ic_launcher));
			holder.name.setText(huoDong.getName());
			holder.city.setText(huoDong.getCity());
			// 计算距离截止时间的剩余天数
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(huoDong
						.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Integer division truncates toward zero: 36 hours left shows 1, 12 hours past shows
			// 0, and 50 hours past shows -2.
			String t = (c.getTimeInMillis() - System.currentTimeMillis())
					/ 1000 / 60 / 60 / 24 + "";
			holder.time.setText("剩余" + t + "天");
			return convertView;
		}

		class ViewHolder {
			ImageView header;
			TextView name;
			TextView city;
			TextView time;

		}
	}

	/**
	 * Creates the popup and its list the first time, then on each call sets touch handling, shows
	 * it below mFilterLayout and gives it a new adapter over strs.
	 */
	private void showPopupWindow(List<String> strs, TextView title,
			ImageView titleImage) {
		if (pw == null) {
			View popupView = LayoutInflater.from(mContext).inflate(
					R.layout.pup_item, null, false);
			pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.showAsDropDown(mFilterLayout, 0, 0);
			mPupListView = (ListView) popupView
					.findViewById(R.id.pupitem_listview);
			View mView = popupView.findViewById(R.id.pupitem_view);
			mView.setOnClickListener(mClickListener);
		}

		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		// The background drawable, with outside-touchable set, lets the popup receive touches
		// outside its bounds.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside resets both arrow icons and dismisses the popup, consuming the
				// event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mCompanyImageView
							.setImageResource(R.drawable.ic_launcher);
					mInsureImageView
							.setImageResource(R.drawable.ic_launcher);
					pw.dismiss();
					return true;
				}
				return false;
			}
		});
		pw.showAsDropDown(mFilterLayout, 0, 0);
		PopupWindowListAdapter adapter = new PopupWindowListAdapter(strs, mContext,
				pw, title, titleImage);
		mPupListView.setAdapter(adapter);
	}

	@Override
	public void update(String result, String request) {
		// Only results for the list endpoint are used; they go through mHandler so parsing and
		// list updates happen on the main thread.
		if(request.equals("http://service.edu-app.example/service.asmx/Show_LamajieMore_New")){
			Message msg = new Message();
			msg.what = MSG_MORE;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		
	}
	
	//要在销毁时清理内存
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears ToolImage's image cache when the fragment is destroyed.
        ToolImage.clearCache();
    };
}
