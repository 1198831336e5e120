/*
 * Fetches a list of experts from a web service, shows it in a custom list view, and lets the user
 * open an expert's page, follow them or leave a message. onCreateView calls loadData, whose reply
 * goes through mUpdateListener to mHandler. The handler parses the reply into the shared
 * commissioners list and only then builds the adapter in initView, and the adapter reads that list
 * on every bind. The follow button's reply goes back through the same handler as message 2.
 * Actions that need an account start LoginActivity when the application reports no login.
 */
package com.velrivex.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.LeaveMsgActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.inter.IUpdateListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CustomListView;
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

public class MonitorExpertFragment extends BaseFragment implements
		IAlertDialogListener {
	/**
	 * What code for the expert-list reply; the follow reply uses the literal 2 instead.
	 */
	private static final int MSG_MASTERS_LIST = 1;
	private CustomListView expertListView;
	private EcpertAdapter ecpertAdapter;
	/**
	 * Written only by mHandler and read by the adapter in getCount, getItem and getView, so the
	 * adapter always shows the latest parsed list.
	 */
	private List<Commissioner> commissioners = new ArrayList<Commissioner>();
	private Context mContext;
	BaseApplication app;
	private View rootView;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_expert, container,
				false);
		app = getApplication();
		mContext = getActivity();
		// rootView must already be set here, because initView looks up the list view inside it
		// when the reply arrives.
		loadData();
		return rootView;
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// Asks only for the first page of at most 20 experts; no later page is requested anywhere.
		params.put("Page_No", "1");
		params.put("Page_Size", "20");
		new HttpRequestBase("http://api.example/service.asmx/Show_MastersList", params, mUpdateListener, getActivity()).getDataforVolley();
	}

	private IUpdateListener mUpdateListener = new IUpdateListener() {
		@Override
		public void update(String result, String request) {
			// The request URL is the routing key, so only this endpoint's reply is forwarded to
			// the handler.
			if (request.equals("http://api.example/service.asmx/Show_MastersList")) {
				Message msg = new Message();
				msg.what = MSG_MASTERS_LIST;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fragment may have left its activity before the reply came.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_MASTERS_LIST:
				// msg.obj holds the raw reply string from the listener.
				String json = msg.obj.toString();
				Log.e("", "获取专家列表JSON" + json);
				// A non-null result means the service reported an error; the text is shown, and
				// the list and adapter are left untouched.
				String str = JSONUtils.getErrorMsg(json);
				if (str != null) {
					showToast(str);
				} else {
					try {
						// The response is a JSON array whose first object holds the list under
						// "I_List"; any missing key aborts the loop, keeping entries already
						// added. A recreated view loads again, so the list starts empty.
						commissioners.clear();
						JSONArray array = new JSONArray(json).getJSONObject(0)
								.getJSONArray("I_List");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Commissioner commissioner = new Commissioner();
							commissioner.setId(object.getString("id"));
							commissioner.setI_name(object.getString("i_name"));
							commissioner.setI_expert(object
									.getString("i_expert"));
							commissioner.setI_city(object.getString("i_city"));
							commissioner.setI_sex(object.getString("i_sex"));
							commissioner.setI_sort(object.getString("i_sort"));
							// i_intr arrives URL-encoded and is decoded as UTF-8, so "a+b%21"
							// becomes "a b!".
							commissioner
									.setI_intr(URLDecoder.decode(
											object.getString("i_intr"), "UTF-8"));
							commissioner.setI_company(object
									.getString("i_company"));
							commissioner.setI_funs_num(object
									.getString("i_funs_num"));
							commissioner
									.setI_tel(object.getString("i_tel"));
							// The face image URL is field i_p of the first object in i_face; an
							// empty i_face array throws JSONException and ends the loop at that
							// entry.
							String i_face = object.getJSONArray("i_face")
									.getJSONObject(0).getString("i_p");
							commissioner.setI_face(i_face);
							commissioners.add(commissioner);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Runs even after a parse exception, so the list shows whatever entries were
					// added before the failure.
					initView();
				}
				break;
			// Reply from the follow button; it only shows a toast and leaves the list as it is.
			case 2:
				String followJson = msg.obj.toString();
				String followError = JSONUtils.getErrorMsg(followJson);
				if (followError != null) {
					showToast(followError);
				}else{
					showToast("关注成功！");
				}
				break;
			}
		}
	};

	/**
	 * Builds a fresh adapter on each successful load instead of notifying an existing one.
	 */
	private void initView() {
		expertListView = (CustomListView) rootView
				.findViewById(R.id.expert_listview);
		ecpertAdapter = new EcpertAdapter();
		expertListView.setAdapter(ecpertAdapter);
		expertListView.setFocusable(false);
	}

	/**
	 * Number dialed by isSure when confirmation code 1 is accepted.
	 */
	String tel;
	/**
	 * Sends the stored UID_KEY and prof_id as a form-encoded string; a user who is not logged in
	 * is sent to the login screen instead.
	 */
	public void netUserGet(String prof_id) {
		if (app.isLogging()) {
			String params = "u="
					+ SharedPrefrencesTool
							.getString(getActivity(), "UID_KEY")
					+ "&agentid=" + prof_id;
			HttpHelper.post("http://api.example/service.asmx/invitation_code_UserGet",
					params, new DataCallBack() {

						@Override
						public void onSuccessful(String content) {
							Log.e("Json", content);
							// The fragment may have left its activity before the reply came.
							if (getActivity() == null) {
								return;
							}
							// Starts as "" so a reply that fails to parse falls into the failure
							// branch below.
							String state = "";
							try {
								state = new JSONArray(content).getJSONObject(0)
										.getString("state");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (state.equals("ok")) {
								// The toast goes through runOnUiThread so it runs on the UI thread
								// whichever thread delivers the callback.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("索要成功，该代理人会及时与您取得联系！");
									}
								});
							} else {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("索要失败，请稍后重试！");
									}
								});
							}
						}

						@Override
						public void onFailure(int errorNo) {
							// A network failure is only logged; the user sees no message.
							Log.e("Json", errorNo + "");
						}
					});
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	
	}

	/**
	 * Positions map straight onto indices of commissioners, and the item id is just the position.
	 */
	class EcpertAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_commissioner_item, parent, false);
				vh = new ViewHolder();
				// The loader is fetched on the first inflation and reused from this field for
				// every later bind.
				universalimageloader = ToolImage.initImageLoader(mContext);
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

				vh.tv_fensi = (TextView) convertView.findViewById(R.id.tv_fensi);
				vh.linear_yqm = (LinearLayout) convertView.findViewById(R.id.linear_yqm);
				vh.tv_liuyan = (TextView) convertView.findViewById(R.id.tv_liuyan);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The entry is final so the listeners below capture it; they are set again on each
			// bind, so a recycled row never keeps an earlier entry's id.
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
			// Tapping the row opens the expert's page and passes the id under ID_KEY.
			convertView.setOnClickListener(new View.OnClickListener() { 

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,WeiZhanActivity.class);
					intent.putExtra("ID_KEY", commissioner.getId());
					mContext.startActivity(intent);
				}
			});
			vh.tv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.isLogging()) {
						String mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
						String params = "u=" + mU + "&partner_id=" + commissioner.getId();
						// The reply is handed to mHandler as what 2, so its toast is shown by the
						// handler; a failed request is ignored.
						HttpHelper.post("http://api.example/service.asmx/Follow_Partner", params, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								msg.obj = content;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(int errorNo) {

							}
						});
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}

				}

			});

			vh.tv_liuyan.setText("留言");
			// Opens LeaveMsgActivity for this expert when logged in, and otherwise the login
			// screen.
			vh.linear_yqm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.isLogging()) {
						Intent levaeIntent = new Intent(getActivity(),LeaveMsgActivity.class);
						levaeIntent.putExtra("ID_KEY", commissioner.getId());
						startActivity(levaeIntent);
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}

				}

			});
			return convertView;
		}
	}

	/**
	 * Dialog callback: only code 1 with a positive answer acts, by starting ACTION_CALL with a
	 * tel: URI, which Android allows only with the CALL_PHONE permission.
	 */
	@Override
	public void isSure(boolean isSure, int code) {
		switch (code) {
		case 1:
			if (isSure) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel));
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Cached child views of one list row, stored as that row's tag.
	 */
	class ViewHolder {
		ImageView faceImageView;
		TextView nameTextView;
		TextView cityTextView;
		TextView sexTextView;
		TextView intrTextView;
		TextView companyTextView;
		TextView tv_yqm;
		Button tv_guanzhu;
		TextView tv_fensi;
		LinearLayout linear_yqm;
		TextView tv_liuyan;
	}
}
