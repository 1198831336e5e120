/*
 * Shows a paged list of commissioners from a remote service and lets a logged-in user follow one,
 * ask one for an invitation code, open one's page, or open a fixed store item. onCreate shows a
 * loading dialog and calls gatData, which posts one page request. Both the network callback and
 * update turn the reply into a MSG_MORE message for mHandler, which parses rows into commissioners
 * and, on page one, builds the views through initView. Pulling the list footer calls onLoadMore,
 * which raises page and repeats the request; later pages are appended and the adapter is
 * refreshed.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.velrivex.activity.R;
import com.velrivex.activity.adapter.PopupWindowListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MyGetData;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionerListActivity extends BaseActivity implements
		XListView.IXListViewListener, IAlertDialogListener {
	private TextView mTitleTextView;
	private ImageView mBackImageView;
	private LinearLayout mFilterLayout;
	private TextView mInsureTextView;
	private TextView mCompanyTextView;
	private ImageView mInsureImageView;
	private ImageView mCompanyImageView;
	private XListView mXListView;
	private EcpertAdapter ecpertAdapter;
	/**
	 * Filter popup, created on first use by showPopupWindow and reused for both filter headers
	 * afterwards.
	 */
	private PopupWindow pw;
	private ListView mPupListView;
	/**
	 * Rows of every page loaded so far, in arrival order; the adapter reads this list directly,
	 * and rows are only ever appended to it.
	 */
	private List<Commissioner> commissioners = new ArrayList<Commissioner>();

	/**
	 * Message code for a page reply; follow replies use code 2 instead.
	 */
	private static final int MSG_MORE = 1;

	BaseApplication app;
	/**
	 * Number dialed by isSure when the call dialog is confirmed.
	 */
	String tel;
	/**
	 * One-based number of the page being asked for; in mHandler, page 1 decides whether a reply
	 * builds the screen or extends the list.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insure);
		app = (BaseApplication) this.getApplication();
		// The dialog stays until the first page reply, success or error, reaches mHandler.
		showLodingDialog("正在加载...");// 加载进度条

		gatData();

	}

	private void gatData() {
		String city = "";
		// The city comes from the stored GPS city if there is one, else from the logged-in user,
		// and otherwise stays empty.
		if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(this,
				"GPS_CITY_KEY"))) {
			city = SharedPrefrencesTool.getString(this, "GPS_CITY_KEY");
		} else {
			if (app.isLogging()) {
				city = app.getLoginUser().getBabyCity();

			}
		}

		// The page size is fixed at 20; for page 2 in city X the body reads
		// sort=2&i_city=X&Page_No=2&Page_Size=20, with the values inserted as they are, without
		// encoding.
		String body = "sort=2" + "&i_city=" + city + "&Page_No=" + page
				+ "&Page_Size=20";

		Log.e("Json", body);
		HttpHelper.post("http://service.example/service.asmx/Show_LamajieMore_New", body,
				new DataCallBack() {

					@Override
					public void onSuccessful(String json) {
						Log.e("Json", json);

						// The reply is handed to mHandler rather than used here, so parsing and
						// view changes happen on the handler's thread.
						Message msg = new Message();
						msg.what = MSG_MORE;
						msg.obj = json;
						mHandler.sendMessage(msg);

					}

					// A failed request is handed on as the server's error reply, so that the
					// handler's error branch answers both.
					@Override
					public void onFailure(int code) {
						onSuccessful(HttpRequestBase.FAILED_REPLY);
					}
				});
	}

	/**
	 * Runs only after the first page arrives, so the adapter is created with data already in
	 * commissioners.
	 */
	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.insurelist_title_text);
		mXListView = (XListView) findViewById(R.id.insure_list_listview);
		ecpertAdapter = new EcpertAdapter();
		mXListView.setAdapter(ecpertAdapter);
		// Only pull-up loading is on; onRefresh is empty, so pull-down refresh is kept off.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);

		mFilterLayout = (LinearLayout) findViewById(R.id.insurelist_filter_layout);
		mInsureTextView = (TextView) findViewById(R.id.insurelist_insure_text);
		mInsureTextView.setText("不限职业");
		mCompanyTextView = (TextView) findViewById(R.id.insurelist_company_text);
		mInsureImageView = (ImageView) findViewById(R.id.insurelist_insure_image);
		mCompanyImageView = (ImageView) findViewById(R.id.insurelist_company_image);
		mBackImageView = (ImageView) findViewById(R.id.insurelist_back_image);
		mInsureTextView.setOnClickListener(mClickListener);
		mCompanyTextView.setOnClickListener(mClickListener);
		mBackImageView.setOnClickListener(mClickListener);

		findViewById(R.id.btn_taobao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showItemDetailPage("538138856391");
					}
				});
	}

	/**
	 * Shared by the back image, both filter headers and the empty area of the popup; each filter
	 * header swaps its own arrow image and opens the popup with its own option list.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<String> strs = new ArrayList<String>();
			switch (v.getId()) {
			case R.id.insurelist_back_image:
				finish();
				break;
			case R.id.insurelist_insure_text:
				mInsureImageView.setImageResource(R.drawable.ic_launcher);
				strs = MyGetData.getJobCategory();
				showPopupWindow(strs, mInsureTextView, mInsureImageView);
				break;
			case R.id.insurelist_company_text:
				mCompanyImageView.setImageResource(R.drawable.ic_launcher);
				strs = MyGetData.getInsuranceCompany();
				showPopupWindow(strs, mCompanyTextView, mCompanyImageView);
				break;
			case R.id.pupitem_view:// 空的popupwindow
				pw.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The popup view is inflated only once; every call binds the list to a new adapter with strs,
	 * so the same popup serves either header. The title and titleImage of the opening header are
	 * passed to that adapter together with the popup.
	 */
	private void showPopupWindow(List<String> strs, TextView title,
			ImageView titleImage) {
		if (pw == null) {
			View popupView = this.getLayoutInflater().inflate(
					R.layout.pup_item, null, false);
			// -1 and -2 are the layout values for match-parent width and wrap-content height.
			pw = new PopupWindow(popupView, -1, -2);
			pw.showAsDropDown(mFilterLayout, 0, 0);

			mPupListView = (ListView) popupView
					.findViewById(R.id.pupitem_listview);
			View mView = popupView.findViewById(R.id.pupitem_view);
			mView.setOnClickListener(mClickListener);
		}
		pw.setFocusable(false); // 设置是否能够获取焦点
		pw.setOutsideTouchable(true); // 设置是否能够被否决
		// With outside touches allowed, a touch beyond the popup reaches the interceptor below as
		// ACTION_OUTSIDE.
		pw.setBackgroundDrawable(new BitmapDrawable());// 点击其他区域否决
		// 菜单以外的点击会关闭菜单
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch resets both header arrows, because either header may have
				// opened the popup, then closes it; returning true consumes the touch.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mCompanyImageView.setImageResource(R.drawable.ic_launcher);
					mInsureImageView.setImageResource(R.drawable.ic_launcher);
					pw.dismiss();
					return true;
				}
				return false;
			}
		});
		pw.showAsDropDown(mFilterLayout, 0, 0);// 设置在哪个view的下边
		PopupWindowListAdapter adapter = new PopupWindowListAdapter(strs, this,
				pw, title, titleImage);
		mPupListView.setAdapter(adapter);

	}

	/**
	 * A second route for the same page reply, through BaseActivity's callback; only replies whose
	 * request string matches the page endpoint exactly are forwarded.
	 */
	@Override
	public void update(String result, String request) {
		if (request.equals("http://service.example/service.asmx/Show_LamajieMore_New")) {
			Message msg = new Message();
			msg.what = MSG_MORE;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and stepped back if the request fails.
		++page;
		gatData();

	}

	/**
	 * A Handler made without a looper uses the looper of the thread constructing the activity, the
	 * main thread, so replies posted from network callbacks are handled where views may be
	 * changed. MSG_MORE handles page replies and 2 handles follow replies.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_MORE:
				String json = msg.obj.toString();
				Log.e("Json", "获取专家列表JSON" + json);
				String error = JSONUtils.getErrorMsg(json);
				// On a server error message, or a failed request, a first page closes the loading
				// dialog and builds the screen with no rows and no footer; a later page stops the
				// footer and steps the page back, so that the next load asks for it again.
				if (error != null) {
					if (page == 1) {
						dismissLodingDialog();
						initView();
						mXListView.setPullLoadEnable(false);
					} else {
						--page;
						mXListView.stopLoadMore();
					}
					showToast(error);
					break;
				}
				// The reply is an array whose first object holds I_List; each entry becomes one
				// Commissioner appended to commissioners.
				try {
					JSONArray jsonArray = new JSONArray(json);
					JSONObject obj = jsonArray.getJSONObject(0);
					JSONArray array = obj.getJSONArray("I_List");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Commissioner commissioner = new Commissioner();
						commissioner.setId(object.getString("id"));
						commissioner.setI_name(object.getString("i_name"));
						commissioner.setI_expert(object.getString("i_expert"));
						commissioner.setI_city(object.getString("i_city"));
						commissioner.setI_sex(object.getString("i_sex"));
						commissioner.setI_sort(object.getString("i_sort"));
						String intr = object.getString("i_intr");
						// i_intr arrives URL-encoded and is decoded as UTF-8, so for example both
						// %20 and + become a space.
						intr = URLDecoder.decode(intr, "UTF-8");
						commissioner.setI_intr(intr);
						commissioner.setI_company(object.getString("i_company"));
						commissioner.setI_funs_num(object
								.getString("i_funs_num"));
						commissioner.setI_yaoqing_num(object
								.getString("i_yaoqing_num"));
						commissioner.setI_tel(object.getString("i_tel"));
						// Only the first picture of i_face is kept, as its i_p value; an empty
						// i_face array throws and ends the loop.
						JSONArray faces = object.getJSONArray("i_face");
						JSONObject face = faces.getJSONObject(0);
						String i_face = face.getString("i_p");
						commissioner.setI_face(i_face);
						commissioners.add(commissioner);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Page 1 builds the views only now, so the adapter starts with the parsed rows;
				// later pages already have the adapter and only need the footer stopped and a
				// refresh.
				if (page == 1) {
					dismissLodingDialog();
					initView();
				} else {
					mXListView.stopLoadMore();
					ecpertAdapter.notifyDataSetChanged();
				}
				break;
			// Follow reply: the server's error text is shown if there is one, otherwise a success
			// toast.
			case 2:
				String followJson = msg.obj.toString();
				String followError = JSONUtils.getErrorMsg(followJson);
				if (followError != null) {
					showToast(followError);
				} else {
					showToast("关注成功！");

				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds commissioners to list rows, reusing row views through their ViewHolder tags.
	 */
	class EcpertAdapter extends BaseAdapter {

		/**
		 * Set on each inflation; the first getView call always inflates, so it is set before any
		 * displayImage call.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CommissionerListActivity.this)
						.inflate(R.layout.listview_commissioner_item, parent,
								false);

				vh = new ViewHolder();

				universalimageloader = ToolImage
						.initImageLoader(CommissionerListActivity.this);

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
				vh.tv_guanzhu = (Button) convertView
						.findViewById(R.id.tv_guanzhu);
				vh.tv_yqm = (TextView) convertView.findViewById(R.id.tv_yqm);
				vh.tv_fensi = (TextView) convertView
						.findViewById(R.id.tv_fensi);
				
				vh.linear_yqm=(LinearLayout) convertView.findViewById(R.id.linear_yqm);
				
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Row data and click targets are set on every call, because a recycled view may have
			// shown a different commissioner; the listeners capture this call's commissioner.
			final Commissioner commissioner = commissioners.get(position);
			vh.tv_fensi.setText(commissioner.getI_funs_num());
			vh.tv_yqm.setText(commissioner.getI_yaoqing_num());
			vh.nameTextView.setText(commissioner.getI_name());
			vh.cityTextView.setText("/" + commissioner.getI_city());
			vh.intrTextView.setText(commissioner.getI_intr());
			vh.companyTextView.setText(commissioner.getI_company());
			universalimageloader.displayImage(commissioner.getI_face(),
					vh.faceImageView, ToolImage.getFadeOptions(
							R.drawable.jiazai2, R.drawable.jiazai2,
							R.drawable.ic_launcher));

			// A row tap opens WeiZhanActivity with the commissioner id under ID_KEY.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(CommissionerListActivity.this,
							WeiZhanActivity.class);
					intent.putExtra("ID_KEY", commissioner.getId());
					startActivity(intent);
				}
			});

			// Following needs a login, and otherwise the login screen opens. The uid comes from
			// stored preferences, and the reply reaches mHandler as message 2; a failed request
			// shows nothing.
			vh.tv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.isLogging()) {
						String uid = SharedPrefrencesTool.getString(
								CommissionerListActivity.this, "UID_KEY");

						// 关注
						String body = "u=" + uid + "&partner_id="
								+ commissioner.getId();
						HttpHelper.post("http://service.example/service.asmx/Follow_Partner", body,
								new DataCallBack() {

									@Override
									public void onSuccessful(String json) {
										Message msg = mHandler
												.obtainMessage();
										msg.what = 2;
										msg.obj = json;
										mHandler.sendMessage(msg);
									}

									@Override
									public void onFailure(int code) {

									}
								});
					} else {
						startActivity(new Intent(CommissionerListActivity.this,
								LoginActivity.class));
					}
				}
			});
			
		
			// The invitation area hands the id to netUserGet, which checks the login again itself.
			vh.linear_yqm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (app.isLogging()) {
               
						netUserGet(commissioner.getId());

						
					} else {
						startActivity(new Intent(CommissionerListActivity.this,
								LoginActivity.class));
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's views and is stored as the row's tag, so getView finds them again without
	 * searching the layout.
	 */
	class ViewHolder {
		TextView nameTextView;
		ImageView faceImageView;
		TextView sexTextView;
		TextView cityTextView;
		TextView intrTextView;
		TextView companyTextView;
		Button tv_guanzhu;
		TextView tv_yqm;
		TextView tv_fensi;
		LinearLayout linear_yqm;
	}

	/**
	 * Asks the given commissioner for an invitation code for the stored user, or opens the login
	 * screen when no one is logged in. The reply is read directly in the callback, not through
	 * mHandler.
	 */
	public void netUserGet(String prof_id) {

		if (app.isLogging()) {
			String body = "u="
					+ SharedPrefrencesTool.getString(
							CommissionerListActivity.this, "UID_KEY")
					+ "&agentid=" + prof_id;
			HttpHelper.post("http://service.example/service.asmx/invitation_code_UserGet", body,
					new DataCallBack() {

						@Override
						public void onSuccessful(String json) {
							Log.e("Json", json);
							// state stays empty when the reply cannot be parsed, so a bad reply
							// ends in the failure toast like any state other than ok.
							String state = "";
							try {
								JSONArray jsonArray = new JSONArray(json);
								JSONObject job = jsonArray.getJSONObject(0);
								state = job.getString("state");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (state.equals("ok")) {
								// The toasts go through runOnUiThread so they run on the UI
								// thread, whichever thread delivers the callback.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("索要成功，该代理人会及时与您取得联系！");
									}
								});

							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("索要失败，请稍后重试！");
									}
								});
							}
						}

						@Override
						public void onFailure(int code) {
							// A failed request is only logged, and the user sees no toast.
							Log.e("Json", code + "");
						}
					});

		} else {
			startActivity(new Intent(
					CommissionerListActivity.this,
					LoginActivity.class));
		}
	}

	/**
	 * Opens the detail page for the item id through the trade service in native style, and reports
	 * the outcome by toast, with the failure code and message appended.
	 */
	public void showItemDetailPage(String id) {
		TradeService tradeService = AlibabaSDK
				.getService(TradeService.class);

		// 展现手淘样式
		Map<String, String> extParams = new HashMap<String, String>();
		extParams.put("itemDetailViewType", "taobaoNative");
		ItemDetailPage itemDetailPage = new ItemDetailPage(id, extParams);
		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = id;

		tradeService.show(itemDetailPage,
		null, this, null, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {

				Toast.makeText(CommissionerListActivity.this, "成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(CommissionerListActivity.this,
						"失败 " + code + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Confirmation from an alert dialog: code 1, when confirmed, starts a call to tel. Any other
	 * code, or a declined dialog, does nothing.
	 */
	@Override
	public void isSure(boolean isSure, int code) {
		switch (code) {
		case 1:// 拨打电话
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
}
