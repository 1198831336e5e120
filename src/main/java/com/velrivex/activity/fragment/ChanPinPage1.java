/*
 * Shows a paged list of commissioners fetched from a web service, plus four shortcut buttons, a
 * banner image and a customization button that open other activities. getData advances the page
 * counter and posts a request carrying the current city. Its callback hands the JSON to mHandler,
 * which parses it into commissioners, refreshes EcpertAdapter and grows the list view to fit every
 * row. A city change or the refresh broadcast clears the list, resets position to 0 and reloads
 * from page 1. Each adapter row can post follow and invitation-code requests. The follow reply
 * goes through mHandler as message 2, while netUserGet shows its toasts through runOnUiThread.
 */
package com.velrivex.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velrivex.activity.BlueEagleActivity;
import com.velrivex.activity.HotmomBXDZActivity;
import com.velrivex.activity.InsuranceCustomizedActivity;
import com.velrivex.activity.MomActivityActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommissionerListActivity;
import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.InsureListActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.info.HotMomChanPin;
import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.inter.IChangeCity;
import com.velrivex.activity.util.CityChanged;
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

public class ChanPinPage1 extends BaseFragment implements XListView.IXListViewListener,IAlertDialogListener {

	private View rootView;

	private XListView mLv;

	private LinearLayout btn1;
	private LinearLayout btn2;
	private LinearLayout btn3;
	private LinearLayout btn4;

	private ArrayList<HotMomChanPin> arr;
	/**
	 * Message code for a page of commissioner JSON; the follow reply uses the literal code 2 in
	 * the same handler.
	 */
	private static final int	MSG_MORE = 1;
	/**
	 * Backing list for EcpertAdapter. Pages are appended to it by mHandler and it is cleared by
	 * the city listener and by MyBroadcast.
	 */
	private List<Commissioner> commissioners = new ArrayList<Commissioner>();

	private ImageView img_hot_xuanchuan;

	private LinearLayout btn_to_bxdz;
	int page ;
	BaseApplication app ;
	private ImageLoader universalimageloader;

	/**
	 * Number of the last page requested. getData increments it before building the request, so the
	 * first call sends Page_No=1. A failed request decrements it, so the next load asks for the
	 * same page again.
	 */
	private int	position = 0;

	/**
	 * Network callbacks post here instead of touching views, so parsing and view updates run on
	 * the looper of the thread that constructed the fragment.
	 */
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
											case MSG_MORE:
												String strJson = msg.obj.toString();
												Log.e("Json", "\u83b7\u53d6\u4e13\u5bb6\u5217\u8868JSON" + strJson);
												// A non-null message from getErrorMsg means the
												// service reported an error. It is only shown as a
												// toast, and the list is left unchanged.
												String str = JSONUtils.getErrorMsg(strJson);
												if (str != null) {
													showToast(str);
												} else {
													try {
														// The expected reply is a top-level array whose
														// first object holds the page's items under I_List.
														JSONArray jsonArr = new JSONArray(strJson);
														JSONObject jsonObj = jsonArr.getJSONObject(0);
														JSONArray listArr = jsonObj.getJSONArray("I_List");
														for (int i = 0; i < listArr.length(); i++) {
															JSONObject cop = listArr.getJSONObject(i);
															Commissioner ie = new Commissioner();
															ie.setId(cop.getString("id"));
															ie.setI_name(cop.getString("i_name"));
															ie.setI_expert(cop.getString("i_expert"));
															ie.setI_city(cop.getString("i_city"));
															
															ie.setI_sex(cop.getString("i_sex"));
															ie.setI_sort(cop.getString("i_sort"));
															// i_intr arrives URL-encoded and is decoded as UTF-8
															// before it is stored.
															String intr = URLDecoder.decode(cop.getString("i_intr"),"UTF-8");
															ie.setI_intr(intr);
															ie.setI_company(cop.getString("i_company"));
															
															ie.setI_funs_num(cop.getString("i_funs_num"));
															ie.setI_yaoqing_num(cop.getString("i_yaoqing_num"));
															
															ie.setI_tel(cop.getString("i_tel"));

															// i_face is an array; only its first element's i_p
															// value is kept as the face image address.
															JSONArray array = cop.getJSONArray("i_face");
															JSONObject ss = array.getJSONObject(0);
															String face = ss.getString("i_p");
															ie.setI_face(face);
															
															// Each page is appended, so items accumulate across
															// pages until commissioners is cleared.
															commissioners.add(ie);
														}

													} catch (JSONException e) {
														e.printStackTrace();

													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();

													}
													dismissLodingDialog();
													mLv.stopLoadMore(); 

													myAdapter.notifyDataSetChanged();
													// Must run after notifyDataSetChanged so that the
													// height is measured from the new item count.
													setListViewHeight(mLv);
												}
												break;
											// Reply to the follow request posted from a row's
											// tv_guanzhu button.
											case 2:
												String strJsonGuanZhu = msg.obj.toString();
												String followError = JSONUtils.getErrorMsg(strJsonGuanZhu);
												if (followError != null) {
													showToast(followError);
												} else {
													showToast("\u5173\u6ce8\u6210\u529f\uff01");
												}
												break;
										}
									}

								};
	EcpertAdapter	myAdapter;

	View.OnClickListener	myListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Dispatches by view id, so one listener serves all
													// four shortcut buttons.
													switch (v.getId()) {
														case R.id.hotmom_commissioner_rb:
															mStartActivity(new Intent(getActivity(), CommissionerListActivity.class));
															break;
														case R.id.hotmom_education_rb:
															mStartActivity(new Intent(getActivity(), InsureListActivity.class));
															break;
														case R.id.hotmom_quesion_rb:
															Intent intent = new Intent(new Intent(getActivity(), CommunityListIntrActivity.class));
															// Passes the fixed id "5" to
															// CommunityListIntrActivity under ID_KEY.
															intent.putExtra("ID_KEY", "5");
															mStartActivity(intent);
															break;
														case R.id.hotmom_bxdz_btn:
															mStartActivity(new Intent(getActivity(), HotmomBXDZActivity.class));
															break;
														default:
															break;
													}
												}
											};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_page1, container,false);
		// Registered here and unregistered in onDestroyView, so each view keeps one receiver.
		receiver = new MyBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.everyday.teach.refresh");
		getActivity().registerReceiver(receiver, filter);
		app = getApplication();
		universalimageloader = ToolImage.initImageLoader(getActivity());
		arr = new ArrayList<HotMomChanPin>();
		btn1 = (LinearLayout) rootView.findViewById(R.id.hotmom_commissioner_rb);
		btn2 = (LinearLayout) rootView.findViewById(R.id.hotmom_education_rb);
		btn3 = (LinearLayout) rootView.findViewById(R.id.hotmom_quesion_rb);
		btn4 = (LinearLayout) rootView.findViewById(R.id.hotmom_bxdz_btn);
		btn_to_bxdz = (LinearLayout) rootView.findViewById(R.id.btn_to_bxdz);
		btn1.setOnClickListener(myListener);
		btn2.setOnClickListener(myListener);
		btn3.setOnClickListener(myListener);
		btn4.setOnClickListener(myListener);

		mLv = (XListView) rootView.findViewById(R.id.lv_bx_chanpin);
		mLv.setFocusable(false);
		myAdapter = new EcpertAdapter();
		// Pull-up loading is on and pull-down refresh is off, so onLoadMore below is the only
		// list-driven fetch and it requests the next page.
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(false);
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
		// Loads page 1 as soon as the view is built.
		getData();

		img_hot_xuanchuan = (ImageView) rootView.findViewById(R.id.img_hot_xuanchuan1);
		LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) img_hot_xuanchuan.getLayoutParams();
		DisplayMetrics metrics=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The banner height is a fifth of the screen width; for example, a 1080 px wide screen
		// gives 216 px.
		par.height=metrics.widthPixels/5;
		img_hot_xuanchuan.setLayoutParams(par);
		img_hot_xuanchuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BlueEagleActivity.class));

			}
		});

		btn_to_bxdz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The customization screen is only opened for a logged-in user; anyone else is
				// sent to LoginActivity.
				if (app.isLogging()) {
					startActivity(new Intent(getActivity(), InsuranceCustomizedActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});

		CityChanged.setOnCityChanged(new IChangeCity() {

			@Override
			public void OnCityChangedLisener(String city) {
				// Clearing the list and notifying before resetting position keeps the adapter from
				// showing stale rows while page 1 of the new city loads.
				commissioners.clear();
				myAdapter.notifyDataSetChanged();
				position = 0;
				getData();
				Log.e("Json","ChanPin");
			}
		});

		return rootView;

	}

	/**
	 * Picks the city in this order: the stored GPS_CITY_KEY value if it is non-empty, else the
	 * logged-in user's baby city, else an empty string. It then posts the request for page
	 * position+1.
	 */
	public void getData() {
		String str = "";
		position++;

		String city = "";
		if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"))) {
			city = SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY");
		} else {
			if (app.isLogging()) {
				city = app.getLoginUser().getBabyCity();
			} else {
				city = "";
			}
		}

		// The city is placed into the form body as is. For example, on the third load the body is
		// sort=2&i_city=<city>&Page_No=3&Page_Size=20.
		str = "sort=2&i_city="+city+"&Page_No="+position+"&Page_Size=20";

		Log.e("Json", str);
		HttpHelper.post("http://service.example/service.asmx/Show_LamajieMore_New", str, new DataCallBack() {

			@Override
			public void onSuccessful(String content) {
				Log.e("Json", content);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}

			// A failure stops the loading footer and steps the page number back.
			@Override
			public void onFailure(int errorCode) {
				dismissLodingDialog();
				mLv.stopLoadMore();
				position--;
				showToast("\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
			}
		});	
	}

	private View.OnClickListener	mClickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													mStartActivity(new Intent(getActivity(), MomActivityActivity.class));
												}
											};

	private void mStartActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Sums the measured height of every adapter row, adds the dividers between them and adds 20
	 * px, so the list shows every item at full height. For example, 3 rows of 100 px with 2 px
	 * dividers give 300 + 2*2 + 20 = 324.
	 */
	private void setListViewHeight(XListView listview) {
		if (listview == null)
			return;
		// 获取listview的适配器
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter == null) {
			// 当listview的适配器为空时，返回
			return;
		}
		int height = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(index, null, listview);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			height += listItem.getMeasuredHeight();
		}
		System.out.println("count--->>>" + listAdapter.getCount());
		// listview.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		height += (listAdapter.getCount() - 1) * listview.getDividerHeight();
		// The cast requires the list's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listview.getLayoutParams();
		params.height = height + 20;
		listview.setLayoutParams(params);
	}

	/**
	 * The fragment's own listener methods do nothing; the list uses the anonymous listener set in
	 * onCreateView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Binds one commissioners element per row, reusing inflated rows through a ViewHolder kept in
	 * each view's tag.
	 */
	class EcpertAdapter extends BaseAdapter {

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

		private ImageLoader	universalimageloader;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_commissioner_item, parent, false);
				vh = new ViewHolder();
				// The loader is fetched only when a row is inflated and kept in the adapter field;
				// recycled rows use whichever loader was stored last.
				universalimageloader = ToolImage.initImageLoader(getActivity());
				vh.faceImageView = (ImageView) convertView.findViewById(R.id.commissioner_item_pic_image);
				vh.nameTextView = (TextView) convertView.findViewById(R.id.commissioner_item_name_text);
				vh.cityTextView = (TextView) convertView.findViewById(R.id.commissioner_item_city_text);
				vh.intrTextView = (TextView) convertView.findViewById(R.id.commissioner_item_intro_text);
				vh.companyTextView = (TextView) convertView.findViewById(R.id.commissioner_item_company_text);
				
				vh.tv_guanzhu = (Button) convertView.findViewById(R.id.tv_guanzhu);
				
				vh.tv_yqm = (TextView) convertView.findViewById(R.id.tv_yqm);
				vh.tv_fensi = (TextView) convertView.findViewById(R.id.tv_fensi);
				vh.linear_yqm = (LinearLayout) convertView.findViewById(R.id.linear_yqm);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Declared final so that the click listeners set below capture this row's
			// commissioner. They are set again on every bind because a recycled view would
			// otherwise keep the previous item's listeners.
			final Commissioner commissioner = commissioners.get(position);
			vh.tv_fensi.setText(commissioner.getI_funs_num());
			vh.tv_yqm.setText(commissioner.getI_yaoqing_num());
			vh.nameTextView.setText(commissioner.getI_name());
			vh.cityTextView.setText("/"+commissioner.getI_city());
			vh.intrTextView.setText(commissioner.getI_intr());
			vh.companyTextView.setText(commissioner.getI_company());
			universalimageloader.displayImage(commissioner.getI_face(), vh.faceImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WeiZhanActivity.class);
					intent.putExtra("ID_KEY", commissioner.getId());
					getActivity().startActivity(intent);

				}
			});
			vh.tv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The follow request sends the stored UID_KEY and the commissioner id. The
					// success reply goes to mHandler as message 2, and a failure is ignored.
					if (app.isLogging()) {
						String mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
						String str = "u=" + mU + "&partner_id=" + commissioner.getId();
						HttpHelper.post("http://service.example/service.asmx/Follow_Partner", str, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								msg.obj = content;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(int errorCode) {

							}
						});
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}
			});
			vh.linear_yqm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.isLogging()) {
						netUserGet(commissioner.getId());
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Sets state from the first object of the reply array. Only "ok" gives the success toast; any
	 * other value, including the empty string left by a parse error, gives the failure toast. The
	 * toasts run through runOnUiThread because the callback is not routed through mHandler.
	 */
	public void netUserGet(String prof_id) {
		if (app.isLogging()) {
			String str = "u="+SharedPrefrencesTool.getString(getActivity(), "UID_KEY")+"&agentid="+prof_id;
			HttpHelper.post("http://service.example/service.asmx/invitation_code_UserGet", str, new DataCallBack() {
				@Override
				public void onSuccessful(String content) {
					Log.e("Json", content);
					String state = "";
					try {
						state = new JSONArray(content).getJSONObject(0).getString("state");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (state.equals("ok")) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast("\u7d22\u8981\u6210\u529f\uff0c\u8be5\u4ee3\u7406\u4eba\u4f1a\u53ca\u65f6\u4e0e\u60a8\u53d6\u5f97\u8054\u7cfb\uff01");
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast("\u7d22\u8981\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
							}
						});
					}
				}

				@Override
				public void onFailure(int errorCode) {
					Log.e("Json", errorCode+"");
				}
			});
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	/**
	 * Reacts to the refresh action registered in onCreateView by clearing the list and reloading
	 * from page 1, the same reset the city listener performs.
	 */
	class MyBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			commissioners.clear();
			myAdapter.notifyDataSetChanged();
			position = 0;
			getData();

		}

	}
	BroadcastReceiver receiver;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so a recreated view does not leave an extra
		// receiver registered.
		getActivity().unregisterReceiver(receiver);
	}
	class ViewHolder {
		ImageView faceImageView;
		TextView nameTextView;
		TextView sexTextView;
		TextView cityTextView;
		TextView companyTextView;
		TextView intrTextView;
		TextView tv_fensi;
		TextView tv_yqm;
		Button tv_guanzhu;
		LinearLayout linear_yqm;
	}
	/**
	 * For dialog code 1, a confirmed answer starts ACTION_CALL on "tel:" plus tel; ACTION_CALL
	 * needs the CALL_PHONE permission. Every other code is ignored.
	 */
	@Override
	public void isSure(boolean isSure, int code) {
		switch (code) {
			case 1:
				if (isSure) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + tel));
					startActivity(intent);
				}
				break;

			default:
				break;
		}
	}


	String tel;
}
