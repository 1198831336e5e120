/*
 * Shows a paged list of experts parsed from a server JSON reply, with shortcut buttons above it
 * that open other screens. onCreateView wires the views and starts two list requests, getData
 * (paged by page, filtered by city) and gatData (paged by masterPage). Each reply is handed to
 * myHandler, which appends parsed entries to the shared commissioners list, refreshes ThisAdapter
 * and resizes the list to fit its rows. A city-change callback and a refresh broadcast clear
 * commissioners and reload. The follow button on each row posts a request whose reply comes back
 * through myHandler with what set to 2.
 */
package com.velrivex.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.BlueEagleActivity;
import com.velrivex.activity.InHomeTeachActivity;
import com.velrivex.activity.MomActivityActivity;
import com.velrivex.activity.MyChanPinListActivity;
import com.velrivex.activity.MyHuoDongListActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.YuYingShiActivity;
import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.inter.IChangeCity;
import com.velrivex.activity.util.CityChanged;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MainDrawerHelper;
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

public class ChanPinPage2 extends BaseFragment implements XListView.IXListViewListener {
	ThisAdapter myAdapter;
	BaseApplication app;
	/**
	 * Backing store for ThisAdapter. myHandler appends to it, and the city-change callback and
	 * MyBroadcast clear it. Every change is followed by notifyDataSetChanged so the adapter's
	 * count matches the list.
	 */
	private List<Commissioner> commissioners = new ArrayList<Commissioner>();
	private LinearLayout mFilterLayout;
	private PopupWindow pw;
	private ListView mPupListView;
	private TextView mTitleTextView;
	private View rootView;
	private ImageLoader universalimageloader;

	private ImageView mInsureImageView;
	private ImageView mCompanyImageView;
	private TextView mInsureTextView;
	private TextView mCompanyTextView;

	private LinearLayout btn1, btn2, btn3, btn4;
	private ImageView img_hot_xuanchuan;
	private ImageView main_home_page_person;
	private LinearLayout btn_to_inhometeach;

	private ImageView mBackImageView;
	private XListView mLv;
	private static final int MSG_MORE = 1;
	/**
	 * Page number sent by gatData. It starts at 1, onLoadMore raises it before a request, and
	 * MyBroadcast resets it to 1.
	 */
	private int masterPage = 1;

	/**
	 * A Handler built with no Looper uses the looper of the thread that creates it, here the
	 * fragment's thread. Network callbacks therefore reach the list and adapter through this
	 * handler rather than touching them directly.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// what == 2 marks a follow reply. Every other message, including the default what of 0
			// sent by getData and gatData, is treated as a list page.
			if (msg.what == 2) {
				String jsonStr = msg.obj.toString();
				String errerMsg = JSONUtils.getErrorMsg(jsonStr);
				if (errerMsg != null) {
					showToast(errerMsg);
				} else {
					showToast("关注成功！");
				}
			} else {
				// Both list requests end up here, so their rows are appended to the same
				// commissioners list in the order the replies arrive.
				String jsonStr = msg.obj.toString();
				Log.e("", "获取专家列表JSON" + jsonStr);
				System.out.println("----------------------->>>111");

				try {
					// Expects an array whose first object holds an I_List array. A reply of any
					// other shape throws JSONException, and no rows are added.
					JSONArray result = new JSONArray(jsonStr).getJSONObject(0)
							.getJSONArray("I_List");
					for (int i = 0; i < result.length(); i++) {
						JSONObject jsonObject = result.getJSONObject(i);
						Commissioner commissioner = new Commissioner();
						commissioner.setId(jsonObject.getString("id"));
						commissioner.setI_name(jsonObject.getString("i_name"));
						commissioner.setI_expert(jsonObject.getString("i_expert"));
						commissioner.setI_city(jsonObject.getString("i_city"));
						commissioner.setI_sex(jsonObject.getString("i_sex"));
						commissioner.setI_sort(jsonObject.getString("i_sort"));
						commissioner.setI_funs_num(jsonObject.getString("i_funs_num"));
						commissioner.setI_yaoqing_num(jsonObject
								.getString("i_yaoqing_num"));
						// The intro text arrives URL-encoded and is decoded as UTF-8 before it is
						// stored.
						String i_intr = URLDecoder.decode(
								jsonObject.getString("i_intr"), "UTF-8");
						commissioner.setI_intr(i_intr);
						commissioner.setI_company(jsonObject.getString("i_company"));
						// Only the first entry of i_face is used, and its i_p value becomes the
						// row's image address.
						String face = jsonObject.getJSONArray("i_face")
								.getJSONObject(0).getString("i_p");
						commissioner.setI_face(face);
						commissioners.add(commissioner);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the load-more footer is reset and the adapter
				// refreshed even when parsing fails partway. Rows parsed before the failure stay
				// in the list.
				mLv.stopLoadMore();
				myAdapter.notifyDataSetChanged();
				// The list's height is recomputed from all rows so it can be laid out at full
				// height inside its parent.
				setListViewHeight(mLv);
			}

		}
	};
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mStartActivity(new Intent(getActivity(), MomActivityActivity.class));
		}
	};
	/**
	 * Page number for getData. getData increments it before it builds the request, so the starting
	 * value of 0 makes the first request ask for page 1.
	 */
	int page;
	private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_page2, container, false);
		// The receiver is registered here and unregistered in onDestroyView. The two calls must
		// stay paired, or a second registration or an unregister without a registration will
		// follow.
		receiver = new MyBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.everyday.teach.refresh");
		getActivity().registerReceiver(receiver, intentFilter);
		app = getApplication();
		universalimageloader = ToolImage.initImageLoader(getActivity());
		mLv = (XListView) rootView.findViewById(R.id.lv_bx_chanpin);
		btn1 = (LinearLayout) rootView.findViewById(R.id.hotmom_quesion_rb2);
		btn2 = (LinearLayout) rootView.findViewById(R.id.hotmom_education_rb2);
		btn3 = (LinearLayout) rootView
				.findViewById(R.id.hotmom_commissioner_rb2);
		btn4 = (LinearLayout) rootView.findViewById(R.id.hotmom_bxdz_btn2);
		btn_to_inhometeach = (LinearLayout) rootView
				.findViewById(R.id.btn_to_inhometeach);
		main_home_page_person = (ImageView) rootView
				.findViewById(R.id.main_home_page_person);
		main_home_page_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainDrawerHelper.getMainDrawerListener() != null) {
					MainDrawerHelper.getMainDrawerListener().showDrawer(true);
				}
			}
		});
		btn1.setOnClickListener(myListener);
		btn2.setOnClickListener(myListener);
		btn3.setOnClickListener(myListener);
		btn4.setOnClickListener(myListener);
		btn_to_inhometeach.setOnClickListener(myListener);

		mLv.setFocusable(false);

		myAdapter = new ThisAdapter();
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(false);
		// This anonymous listener, not the fragment's own onLoadMore, is what the list calls when
		// the user pulls to load more. Each pull fetches the next getData page.
		mLv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				getData();

			}
		});
		mLv.setAdapter(myAdapter);
		// The first getData page is requested right after the adapter is attached, so the reply
		// has a list to fill.
		getData();

		img_hot_xuanchuan = (ImageView) rootView
				.findViewById(R.id.img_hot_xuanchuan2);
		LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) img_hot_xuanchuan
				.getLayoutParams();

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The banner is one fifth of the screen width tall. For example, a screen 1080 px wide
		// gives a height of 216 px.
		par.height = metrics.widthPixels / 5;
		img_hot_xuanchuan.setLayoutParams(par);
		img_hot_xuanchuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BlueEagleActivity.class));

			}
		});
		// On a city change the list is emptied and page is reset to 0. The getData call then
		// raises page to 1, so loading starts again from the first page.
		CityChanged.setOnCityChanged(new IChangeCity() {
			
			@Override
			public void OnCityChangedLisener(String city) {
				commissioners.clear();
				myAdapter.notifyDataSetChanged();
				page = 0;
				getData();
			}
		});
		// A second list request made at creation. Its rows are appended to the same list as those
		// from getData.
		gatData();
		return rootView;
	}

	private void gatData() {
		String gpsCityKey = SharedPrefrencesTool.getString(getActivity(),
				"GPS_CITY_KEY");
		String cityStr = "";
		// The saved GPS city is preferred. If none is saved, the logged-in user's baby city is
		// used.
		if (!TextUtils.isEmpty(gpsCityKey)) {
			cityStr = SharedPrefrencesTool.getString(getActivity(),
					"GPS_CITY_KEY");
		} else {
			if (app.isLogging())
				cityStr = app.getLoginUser().getBabyCity();
		}
		// Sends only the page number and a fixed page size of 20.
		String params = "&Page_No=" + masterPage + "&Page_Size=20";
		HttpHelper
				.post("http://servicettzaojiao.ttzaojiao.com/service.asmx/Show_MastersList",
						params, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								Log.e("Json", "+++++++++++++++++++++++++++++"
										+ content);
								Message msg = new Message();
								msg.obj = content;
								myHandler.sendMessage(msg);

							}

							@Override
							public void onFailure(int errorCode) {
								// On failure the load-more footer is reset so the list does not
								// stay in its loading state, and a toast is shown.
								mLv.stopLoadMore();
								showToast("连接失败，请稍后再试！");
							}
						});

	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Moves to the next masterPage before the request, so the page after 1 is 2.
	 */
	@Override
	public void onLoadMore() {
		masterPage++;
		gatData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared image cache once the fragment is destroyed.
		ToolImage.clearCache();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	private void getData() {
		page++;
		String gpsCityKey = SharedPrefrencesTool.getString(getActivity(),
				"GPS_CITY_KEY");
		String cityStr = "";
		// Same city choice as gatData, with one difference: when there is no GPS city and no
		// logged-in user, getData falls back to a fixed nationwide value instead of an empty
		// string.
		if (!TextUtils.isEmpty(gpsCityKey)) {
			cityStr = SharedPrefrencesTool.getString(getActivity(),
					"GPS_CITY_KEY");
		} else {
			if (app.isLogging())
				cityStr = app.getLoginUser().getBabyCity();
			else
				cityStr = "全国";
		}
		// The city value is concatenated into the form body as it is, with sort fixed at 5 and a
		// page size of 20.
		String params = "sort=5&i_city=" + cityStr + "&Page_No=" + page
				+ "&Page_Size=20";
		Log.e("Json", params);
		HttpHelper.post(
				"http://servicettzaojiao.ttzaojiao.com/service.asmx/Show_LamajieMore_New",
				params, new DataCallBack() {

					@Override
					public void onSuccessful(String content) {
						Message msg = myHandler.obtainMessage();
						msg.obj = content;
						myHandler.sendMessage(msg);

					}

					@Override
					public void onFailure(int errorCode) {
						mLv.stopLoadMore();
					}
				});

	}

	/**
	 * Sends each shortcut button, chosen by its view id, to its own screen. Any other id does
	 * nothing.
	 */
	View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			Log.e("Json", v.getId() + "");
			switch (v.getId()) {
			case R.id.hotmom_quesion_rb2:
				intent = new Intent(new Intent(getActivity(),
						CommunityListIntrActivity.class));
				// The question shortcut passes a fixed ID_KEY extra to the community list screen.
				intent.putExtra("ID_KEY", "4");
				mStartActivity(intent);
				break;
			case R.id.hotmom_education_rb2:
				mStartActivity(new Intent(getActivity(),
						MyHuoDongListActivity.class));
				break;
			case R.id.hotmom_commissioner_rb2:
				intent = new Intent(getActivity(), YuYingShiActivity.class);
				mStartActivity(intent);

				break;
			case R.id.hotmom_bxdz_btn2:

				mStartActivity(new Intent(getActivity(),
						MyChanPinListActivity.class));
				break;
			case R.id.btn_to_inhometeach:
				mStartActivity(new Intent(getActivity(),
						InHomeTeachActivity.class));
				break;

			default:
				break;
			}
		}
	};
	BroadcastReceiver receiver;
	int w;

	/**
	 * Handles the refresh broadcast by clearing the list, resetting masterPage to 1 and reloading
	 * through gatData. The getData page counter is left as it is.
	 */
	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			commissioners.clear();
			myAdapter.notifyDataSetChanged();
			masterPage = 1;
			gatData();
		}

	}

	/**
	 * Rows are drawn straight from the enclosing fragment's commissioners list, so the list and
	 * this adapter must change together.
	 */
	class ThisAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row view is inflated only when none can be recycled. Its child views are
			// cached in a ViewHolder stored as the view's tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_commissioner_item, parent, false);
				vh = new ViewHolder();
				universalimageloader = ToolImage.initImageLoader(getActivity());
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
				vh.tv_fensi = (TextView) convertView.findViewById(R.id.tv_fensi);
				vh.tv_guanzhu = (TextView) convertView
						.findViewById(R.id.tv_guanzhu);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each row's listeners are attached again on every bind and capture this position's
			// entry. A recycled view therefore acts on the entry it is currently showing.
			final Commissioner commissioner = commissioners.get(position);

			vh.tv_fensi.setText(commissioner.getI_funs_num());
			vh.tv_yqm.setText(commissioner.getI_yaoqing_num());
			vh.nameTextView.setText(commissioner.getI_name());
			vh.cityTextView.setText("/" + commissioner.getI_city());
			vh.intrTextView.setText(commissioner.getI_intr());
			vh.companyTextView.setText(commissioner.getI_company());
			universalimageloader.displayImage(commissioner.getI_face(),
					vh.faceImageView,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.ic_launcher));
			vh.tv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Following needs a logged-in user. The request sends the saved UID and this
					// entry's id, and the reply comes back through myHandler with what set to 2. A
					// user who is not logged in is sent to the login screen instead.
					if (app.isLogging()) {
						String uid = SharedPrefrencesTool.getString(
								getActivity(), "UID_KEY");
						String params = "u=" + uid + "&partner_id="
								+ commissioner.getId();
						HttpHelper
								.post("http://servicettzaojiao.ttzaojiao.com/service.asmx/Follow_Partner",
										params, new DataCallBack() {

											@Override
											public void onSuccessful(
													String content) {
												Message msg = myHandler
														.obtainMessage();
												msg.what = 2;
												msg.obj = content;
												myHandler.sendMessage(msg);
											}

											@Override
											public void onFailure(int errorCode) {

											}
										});
					} else {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
					}
				}
			});

			// Tapping the row opens the detail screen, passing this entry's id as ID_KEY.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WeiZhanActivity.class);
					intent.putExtra("ID_KEY", commissioner.getId());
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView faceImageView;
			TextView nameTextView;
			TextView cityTextView;
			TextView intrTextView;
			TextView companyTextView;
			TextView sexTextView;
			TextView tv_yqm;
			TextView tv_fensi;
			TextView tv_guanzhu;
		}
	}

	private void mStartActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 重新计算ListView的高度
	 */
	private void setListViewHeight(XListView listView) {
		// Returns without changes when there is no list or no adapter.
		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Measuring with a spec of 0 means unspecified, so each row takes its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		System.out.println("count--->>>" + listAdapter.getCount());

		// Adds one divider between each pair of rows plus a margin of 20. For example, three rows
		// of 100 px with a divider of 2 give 300 + 4 + 20 = 324. With zero rows the result is 20
		// minus one divider height.
		totalHeight += (listAdapter.getCount() - 1)
				* listView.getDividerHeight();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		params.height = totalHeight + 20;
		listView.setLayoutParams(params);
	}
}
