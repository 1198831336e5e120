/*
 * Shows a paged list of insurance activities for one city, twenty per request, in an XListView
 * that loads more on pull-up and does not refresh. The city comes from the stored GPS city,
 * otherwise from the logged-in user, otherwise it is empty. Each reply is parsed on mHandler and
 * appended to arr, and MyAdapter draws each row with a picture, name, city and days left. page is
 * raised before each load-more request and lowered again if the connection fails. showPopupWindow
 * builds a reusable drop-down list under mFilterLayout and dismisses it on outside touches.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.BaoXianHuoDong;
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

/**
 * 列表
 */
public class InsureListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	 private XListView mXListView;
	
	private TextView mCompanyTextView,mInsureTextView,mTitleTextView;
	private ImageView mInsureImageView,mCompanyImageView,mBackImageView;
	private LinearLayout mFilterLayout;
	private ListView mPupListView;
	private PopupWindow pw;
	private MyAdapter mAdapter;
       /**
        * Both the HTTP callback and update post replies to mHandler under this code.
        */
       private static final int MSG_MORE = 1;
       BaseApplication app;
       /**
        * Page number sent as Page_No, counted from 1 for the first request.
        */
       private int page=1;
       /**
        * Every loaded row in arrival order; it is created in initView, which must run before any
        * reply is handled.
        */
       private List<BaoXianHuoDong> arr; 
       /**
        * Screen width in pixels, read in initView and used to size each row picture.
        */
       int w ;
       ImageLoader universalimageloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commissioner);
		 app=(BaseApplication) getApplication();
		// initView comes first because it creates arr, mAdapter and mXListView, all of which the
		// reply handler uses.
		initView();
		gatData();
	
	}
	
	private void gatData() {
		String city;
		// A non-empty stored GPS city takes priority over the logged-in user's city; with neither,
		// i_city is sent empty.
		if(!TextUtils.isEmpty(SharedPrefrencesTool.getString(InsureListActivity.this, "GPS_CITY_KEY"))){
			city=SharedPrefrencesTool.getString(InsureListActivity.this, "GPS_CITY_KEY");
		}else if(app.isLogging()){
			city=app.getLoginUser().getBabyCity();
		}else{
			city="";
		}
		// The values are concatenated without encoding; for example, page 2 gives
		// sort=6&i_city=<city>&Page_No=2&Page_Size=20.
		String params = "sort=6&i_city="+city+"&Page_No="+page+"&Page_Size="+20;
		System.out.println(params);
		HttpHelper.post("http://service.example/service.asmx/Show_LamajieMore_New", params, new DataCallBack() {
			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int errorCode) {
				// Ends the load-more spinner on failure and steps the page counter back, so the
				// next pull asks for the failed page again.
				mXListView.stopLoadMore();
				page--;
				showToast("连接失败，请稍后再试！");
			}
		});
	}
	
	private Handler mHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_MORE:
				//更新数据
				String json = msg.obj.toString();
				System.out.println(json);
				try {
					JSONArray jsonArr = new JSONArray(json);
					JSONObject object=jsonArr.getJSONObject(0);
					// The page's rows sit in I_List inside the reply array's first object.
					JSONArray i_list=object.getJSONArray("I_List");
					for (int i = 0; i < i_list.length(); i++) {
						JSONObject result = i_list.getJSONObject(i);
						String id = result.getString("id");
						String name=result.getString("i_name");
						String time= result.getString("act_end_time");
						String city= result.getString("act_area");
						JSONArray i_pic= result.getJSONArray("i_face");
						// Rows with an empty i_face array are skipped, so a page can add fewer
						// rows than it holds; only the first picture of each row is kept.
						if(i_pic.length()!=0){
							JSONObject i_p=i_pic.getJSONObject(0);
						    String pic=i_p.getString("i_p");
						    BaoXianHuoDong huoDong=new BaoXianHuoDong();
						    huoDong.setId(id);
						    huoDong.setPic(pic);
						    huoDong.setName(name);
						    huoDong.setCity(city);
						    huoDong.setTime(time);
						    arr.add(huoDong);
						}		
					}
					// The footer is stopped and the list redrawn on both the success path and the
					// parse-error path; a parse error partway through keeps the rows already
					// added.
					mXListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e1) {
					e1.printStackTrace();
					mXListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				}
				
				break;

			default:
				break;
			}
		};
	};

	private void initView() {
		arr=new ArrayList<BaoXianHuoDong>();
		DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息    
		getWindowManager().getDefaultDisplay().getMetrics(dm);     
		  w = dm.widthPixels;//宽度
		 // The loader is kept in a field for getView to reuse on every row.
		 universalimageloader=ToolImage.initImageLoader(this);
		    mXListView = (XListView) findViewById(R.id.insure_list_listview);
			mXListView.setFocusable(false);
			mAdapter = new MyAdapter();
			// Only pull-up loading is on; onLoadMore drives paging, and onRefresh has no body.
			mXListView.setPullLoadEnable(true);
			mXListView.setPullRefreshEnable(false);
			mXListView.setXListViewListener(InsureListActivity.this);
			mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(InsureListActivity.this,BXHuoDongItemActivity.class);
					// XListView puts a header row at position 0, so list position p maps to arr
					// index p-1; the header and the load-more footer open nothing.
					if (position < 1 || position > arr.size())
						return;
					intent.putExtra("id", arr.get(position-1).getId());
					intent.putExtra("sort", "6");
					intent.putExtra("city", arr.get(position-1).getCity());
					intent.putExtra("time", arr.get(position-1).getTime());
					startActivity(intent);
				}
			});
			mXListView.setAdapter(mAdapter);
		
		mBackImageView=(ImageView) findViewById(R.id.insurelist_back_image);
		//返回
		mBackImageView.setOnClickListener(mClickListener);
	
	}
	
	class MyAdapter extends BaseAdapter{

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
				convertView = getLayoutInflater().inflate(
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
			// The picture is sized to full screen width and half that height, e.g. 1080 px wide
			// gives 540 px; the cast requires the header's parent to be a LinearLayout.
			LinearLayout.LayoutParams pp = (android.widget.LinearLayout.LayoutParams) holder.header.getLayoutParams();
			pp.width = w;
			pp.height = w/2;
			
			 BaoXianHuoDong huoDong =arr.get(position);
		     // Every occurrence of "1_" in the stored path is removed before the image loads.
		     String path = huoDong.getPic().replace("1_", "");
			universalimageloader.displayImage(path, holder.header, ToolImage.getFadeOptions(R.drawable.jiazai2,
					R.drawable.jiazai2, R.drawable.ic_launcher));
			holder.name.setText(huoDong.getName());
			holder.city.setText(huoDong.getCity());
			Calendar c=Calendar.getInstance();
			try {
				// If the end time fails to parse, c keeps the time it was created with, and the
				// row shows 0 days.
				c.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(huoDong.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}//你要算时间差的时间(结束时间)  
			// Whole days left, truncated toward zero by long division; an end 36 hours away gives
			// 1, and an end 36 hours past gives -1.
			String t = (c.getTimeInMillis() - System.currentTimeMillis()) / 1000 / 60 / 60 / 24 + "";//得到两者相差的天数   
			holder.time.setText("剩余"+t+"天");
			return convertView;
		}
		
		class ViewHolder {
			ImageView header;
			TextView name, city, time;
		}
		
	}

	@Override
	public void update(String result, String request) {
		
		// Only replies to the list request are handled, and they take the same parsing path as the
		// HTTP callback.
		if(request.equals("http://service.example/service.asmx/Show_LamajieMore_New")){
			Message msg = new Message();
			msg.what = MSG_MORE;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<String> strs = new ArrayList<String>();
			
			switch (v.getId()) {
			case R.id.insurelist_back_image:
				InsureListActivity.this.finish();
				break;

			// The popup's backdrop view shares this listener, and tapping it closes the popup.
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
		// The page is advanced before the request is made, and onFailure steps it back.
		page++;
		gatData();
	}
	
	/**
	 * 显示下拉列表
	 * 
	 * @param strs
	 * @param title
	 * @param titleImage
	 */
	private void showPopupWindow(List<String> strs, TextView title,
			ImageView titleImage) {
		// 动态加载布局文件
		if (pw == null) {
			// The popup view is inflated once; later calls reuse it and only set a new list
			// adapter.
			View popupView = getLayoutInflater().inflate(R.layout.pup_item,
					null, false);
			// The popup is full width with content height.
			pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.showAsDropDown(mFilterLayout, 0, 0);
			mPupListView = (ListView) popupView
					.findViewById(R.id.pupitem_listview);
			View mView = popupView.findViewById(R.id.pupitem_view);
			mView.setOnClickListener(mClickListener);
		}

		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		// A background must be set together with outside touchability for the popup to receive
		// touches outside its bounds.
		pw.setBackgroundDrawable(new BitmapDrawable());

		pw.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside resets both filter icons and closes the popup, consuming the
				// event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mCompanyImageView
							.setImageResource(R.drawable.ic_launcher);
					mInsureImageView.setImageResource(R.drawable.ic_launcher);
					pw.dismiss();
					return true;
				}

				return false;
			}
		});

		pw.showAsDropDown(mFilterLayout, 0, 0);

		// A new adapter is built on each show, so the list reflects the strs of this call.
		PopupWindowListAdapter adapter = new PopupWindowListAdapter(strs, this,
				pw, title, titleImage);
		mPupListView.setAdapter(adapter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ToolImage.clearCache();
		
	};

}
