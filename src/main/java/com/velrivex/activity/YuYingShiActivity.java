/*
 * Shows a paged list of experts and lets a signed-in user follow one. gatData requests page `page`
 * with 20 entries, and mHandler parses I_List into Commissioner objects appended to commissioners.
 * EcpertAdapter renders these from the shared list. The handler also receives follow replies, told
 * apart by what == 2. Scrolling to the end calls onLoadMore, which advances page and fetches
 * again; a failed fetch steps page back so the same page is requested next time. Tapping a row
 * opens WeiZhanActivity with the expert's id.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuYingShiActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mXListView;

	private EcpertAdapter ecpertAdapter;

	/**
	 * Entries from every loaded page accumulate here in order, and the adapter reads this list
	 * directly for counts and rows.
	 */
	private List<Commissioner> commissioners = new ArrayList<Commissioner>();
	BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yu_ying_shi);

		app = (BaseApplication) getApplication();
		mXListView = (XListView) findViewById(R.id.insure_list_listview);
		ecpertAdapter = new EcpertAdapter();
		mXListView.setAdapter(ecpertAdapter);
		mXListView.setPullLoadEnable(true);
		// Pull-to-refresh is off, so onRefresh is never driven from the list, while load-more
		// stays on.
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);

		showLodingDialog("加载中...");
		gatData();  //发送请求
	}

	/**
	 * The page number starts at 1. onLoadMore raises it before each request, and onFailure lowers
	 * it, so after a failed load of page 3 the next attempt asks for page 3 again.
	 */
	int page = 1;

	private void gatData() {

		String params = "";
		// Because params starts empty, the body begins with "&", for example
		// "&Page_No=2&Page_Size=20".
		params = params + "&Page_No=" + page;
		params = params + "&Page_Size=" + 20;

		System.out.println(params);

		String url = "http://service.example/service.asmx/Show_MastersList";
		HttpHelper.post(url, params, new DataCallBack() {

			@Override
			public void onSuccessful(String content) {
				// A new Message has what 0, which sends this list reply to the handler's list
				// branch rather than the follow branch.
				Message message = new Message();
				message.obj = content;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(int errorCode) {
				dismissLodingDialog();
				mXListView.stopLoadMore();
				page--;// 失败的一页下次重新加载
				showToast("连接失败，请稍后再试！");
				System.out.println("----------------------->>>false");
			}
		});

	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 2 is set only by the follow request's success callback.
			if(msg.what==2){
				String json = msg.obj.toString();
				
				// A null result from getErrorMsg is treated as a successful follow; otherwise its
				// text is shown.
				String Msg = JSONUtils.getErrorMsg(json);
				if (Msg != null) {
					showToast(Msg);
				} else {
					showToast("关注成功！");
				}
			}else{
				String result = msg.obj.toString();
				Log.e("", "获取专家列表JSON"+result);
				JSONObject json = null;
				System.out.println("----------------------->>>111");
				try {
					JSONArray array = new JSONArray(result);
					json =   array.getJSONObject(0);
					// Each object in I_List becomes one Commissioner. Its picture URL is the i_p
					// field of the first element in its i_face array.
					JSONArray jsonArray=json.getJSONArray("I_List");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Commissioner commissioner = new Commissioner();
						commissioner.setId(jsonObject.getString("id"));
						commissioner.setI_name(jsonObject.getString("i_name"));
						commissioner.setI_expert(jsonObject.getString("i_expert"));
						commissioner.setI_city(jsonObject.getString("i_city"));
						commissioner.setI_sex(jsonObject.getString("i_sex"));
						commissioner.setI_sort(jsonObject.getString("i_sort"));
						// i_intr arrives URL-encoded and is decoded as UTF-8, so a "+" becomes a
						// space and "%E4..." sequences become characters.
						String i_intr=URLDecoder.decode(jsonObject.getString("i_intr"), "UTF-8");
						commissioner.setI_intr(i_intr);
						commissioner.setI_company(jsonObject.getString("i_company"));
						commissioner.setI_funs_num(jsonObject.getString("i_funs_num"));
						commissioner.setI_yaoqing_num(jsonObject.getString("i_yaoqing_num"));
						JSONArray array2 = jsonObject.getJSONArray("i_face");
						JSONObject jsonObject2 = array2.getJSONObject(0);
						String i_face = jsonObject2.getString("i_p");
						commissioner.setI_face(i_face);
						commissioners.add(commissioner);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Dismissing the dialog and stopping load-more run after every list reply, even an
				// empty or unparseable one, so the footer is always reset.
				dismissLodingDialog();
				mXListView.stopLoadMore();
				ecpertAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void update(String result, String request) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced first, so gatData requests the following page.
		page++;
		gatData();
	}

	class EcpertAdapter extends BaseAdapter {
		class ViewHolder {

			TextView sexTextView;
			TextView cityTextView;
			ImageView faceImageView;
			TextView nameTextView;
			TextView intrTextView;
			TextView companyTextView;
			TextView tv_yqm, tv_fensi, tv_guanzhu;

		}

		/**
		 * Set each time a new row view is inflated, and used by every row when binding the face
		 * image.
		 */
		private ImageLoader universalimageloader;

		@Override
		public int getCount() {
			return commissioners.size();
		}

		@Override
		public Object getItem(int position) {
			return commissioners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;

			// A new row is inflated and its view lookups are cached in a ViewHolder tag, while
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(YuYingShiActivity.this)
						.inflate(R.layout.listview_commissioner_item, parent,
								false);
				vh = new ViewHolder();
				universalimageloader = ToolImage.initImageLoader(YuYingShiActivity.this);
				vh.faceImageView = (ImageView) convertView
						.findViewById(R.id.commissioner_item_pic_image);
				vh.nameTextView = (TextView) convertView
						.findViewById(R.id.commissioner_item_name_text);
				vh.cityTextView = (TextView) convertView
						.findViewById(R.id.commissioner_item_city_text);
				vh.intrTextView = (TextView) convertView
						.findViewById(R.id.commissioner_item_intro_text);
				vh.companyTextView = (TextView) convertView
						.findViewById(R.id.commissioner_item_company_text);
				vh.tv_yqm = (TextView) convertView.findViewById(R.id.tv_yqm);
				vh.tv_fensi = (TextView) convertView
						.findViewById(R.id.tv_fensi);
				vh.tv_guanzhu = (TextView) convertView
						.findViewById(R.id.tv_guanzhu);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 设置数据
			final Commissioner commissioner = commissioners.get(position);
			vh.tv_fensi.setText(commissioner.getI_funs_num());
			vh.tv_yqm.setText(commissioner.getI_yaoqing_num());
			vh.nameTextView.setText(commissioner.getI_name());
			// The city is shown with a leading "/", for example "/Beijing".
			vh.cityTextView.setText("/" + commissioner.getI_city());
			vh.intrTextView.setText(commissioner.getI_intr());
			vh.companyTextView.setText(commissioner.getI_company());

			universalimageloader.displayImage(commissioner.getI_face(),
					vh.faceImageView,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.ic_launcher));

			// Listeners are set again on every bind because recycled views would otherwise keep
			// the previous row's expert.
			vh.tv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Signed-out users are sent to LoginActivity instead of making a follow
					// request.
					if (app.isLogging()) {
						String mU = SharedPrefrencesTool.getString(YuYingShiActivity.this,
								"UID_KEY");
						String params = "u=" + mU;
						params = params + "&partner_id="
								+ commissioner.getId();

						String url = "http://service.example/service.asmx/Follow_Partner"; // 关注网络请求
						HttpHelper.post(url, params, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								msg.obj = content;
								mHandler.sendMessage(msg);
							}

							// A failed follow request produces no message and leaves the list
							// unchanged.
							@Override
							public void onFailure(int errorCode) {
							}
						});
					} else {
						startActivity(new Intent(YuYingShiActivity.this,
								LoginActivity.class));
					}
				}
			});

			// Tapping anywhere on the row opens the expert's page, passing the id under ID_KEY.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YuYingShiActivity.this,
							WeiZhanActivity.class);
					intent.putExtra("ID_KEY",
							commissioner.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
