/*
 * Builds a home screen that requests one combined payload for the city stored in preferences. It
 * parses the payload into one insurance ad, a list of early-education items and a list of
 * commodities, and then binds them to views. onCreateView wires the tab group and sends the
 * request. The IUpdateListener callback forwards the raw response as a Message to the Handler,
 * which parses it and then calls initView. initView looks up, sizes and fills the views, and
 * attaches one shared click listener that reads the same parsed fields to open detail or list
 * screens.
 */
package com.velrivex.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommissionerListActivity;
import com.velrivex.activity.activity.EducationActivity;
import com.velrivex.activity.activity.EducationfordetailsActivity;
import com.velrivex.activity.activity.InsuranceDetails2Activity;
import com.velrivex.activity.activity.InsureListActivity;
import com.velrivex.activity.activity.ShoppingActivity;
import com.velrivex.activity.adapter.CommodityListAdapter;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.info.Commodity;
import com.velrivex.activity.info.Insure;
import com.velrivex.activity.info.ZaoJiaoActivity;
import com.velrivex.activity.inter.IUpdateListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 热门妈妈（首页）
 */
public class HotMomFragment extends BaseFragment {
	/**
	 * Message.what value that marks the combined response; it is set when the message is posted
	 * and checked in handleMessage.
	 */
	private static final int MSG_LAMAJIE = 1;
	private ImageLoader universalimageloader ;
	private RadioGroup mRadioGroup;
	private LinearLayout mLayoutShouYe;
	//保险
	private ImageView mInsureImageView;
	//专员
	private ImageView mcommissionerImageView;
	//早教
	private ImageView mEducationImageView;
	
	//保险列表
	private TextView mInsureTextView;
	//早教列表
	private TextView mEducationTextView;
	//商品列表
	private TextView mCommodity;
	// 早教条目
	private TextView mEducation1TextView,
			mEducation2TextView;
	// 商品列表
	private CustomListView mCommodityListView;
	/**
	 * Created again in each initView call over the commodities field list, so it shows whatever
	 * that list holds after the latest parse.
	 */
	private CommodityListAdapter mAdapter;

	// 保险广告对象
	private Insure adInsure = new Insure();
	// 早教列表对象
	private List<ZaoJiaoActivity> zaojiaoList = new ArrayList<ZaoJiaoActivity>();
	// 拉妈狗列表
	private List<Commodity> commodities = new ArrayList<Commodity>();
	
	/**
	 * Kept so that initView can look up views later, when the response arrives; onCreateView must
	 * have set it before then.
	 */
	private View rootView;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_hotmom, container, false);
		mLayoutShouYe = (LinearLayout) rootView.findViewById(R.id.layout_hotmumshouye);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_hotmum);
		// The first three tabs leave the home layout visible; the last tab opens the commissioner
		// list screen instead of switching content.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				switch (checkedId) {
					case R.id.rb_shouye:
						mLayoutShouYe.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_qinzi:
						mLayoutShouYe.setVisibility(View.GONE);
						mLayoutShouYe.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_muying:
						mLayoutShouYe.setVisibility(View.GONE);
						mLayoutShouYe.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_dailiren:
						mStartActivity(new Intent(getActivity(),CommissionerListActivity.class));
						break;
				}
			}
		});
		
		// Set before the request goes out, because initView uses this loader to display images
		// once the response is parsed.
		universalimageloader = ToolImage.initImageLoader(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		// The city saved in preferences under GPS_CITY_KEY is sent as the city_name parameter.
		String city = SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY");
		params.put("city_name", city);
		// The response is delivered to mIUpdateListener together with the URL it came from, not
		// returned from this call.
		new HttpRequestBase("http://servicettzaojiao.ttzaojiao.com/service.asmx/Show_Lamajie", params, mIUpdateListener,getActivity()).getDataforVolley();
		return rootView;
	}
	
	private IUpdateListener mIUpdateListener = new IUpdateListener() {
		@Override
		public void update(String str, String url) {
			// The URL is compared so that this listener reacts only to the response for this
			// request; the literal must match the one used in onCreateView.
			if (url.equals("http://servicettzaojiao.ttzaojiao.com/service.asmx/Show_Lamajie")) {
				 /**
				 * 发送消息，更新页面数据
				 */
				Message msg = new Message();
				msg.what = MSG_LAMAJIE;
				msg.obj = str;
				// The raw response goes through the Handler so that parsing and view updates run
				// in handleMessage rather than inside the callback.
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private Handler  mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObject;
			JSONArray jsonArray;
			JSONObject bxObject;
			JSONObject picJsonObject;
			JSONObject faceObject;
			JSONArray picJsonArray;
			switch (msg.what) {
				//获取数据
				case MSG_LAMAJIE:
					String msgStr = msg.obj.toString();
					// A non-null result means the response carries an error message, which is
					// shown as a toast. No parsing is done and initView is not called, so the
					// views keep their previous state.
					String string  = JSONUtils.getErrorMsg(msgStr);
					if (string!=null) {
						showToast(string);
					}else{
						try {
							// The payload is a JSON array whose first element holds the
							// BaoxianList, stuff_list, ZaojiaoList and LaMaGo sections; an empty
							// array throws JSONException here.
							jsonArray = new JSONArray(msgStr);
							jsonObject = jsonArray.getJSONObject(0);
							// 重建的页面再次请求时，先清空上一次的列表
							zaojiaoList.clear();
							commodities.clear();
							// The ad's name, characteristic, range and notice fields are
							// URL-decoded as UTF-8; its other fields are stored as sent.
							bxObject = jsonObject.getJSONObject("BaoxianList");
							adInsure.setId(bxObject.getString("id"));
							String bxname = URLDecoder.decode(bxObject.getString("i_name") , "UTF-8");
							adInsure.setI_name(bxname);
							adInsure.setI_company_name(bxObject.getString("i_company_name"));
							adInsure.setI_company_id(bxObject.getString("i_company_id"));
							adInsure.setSort(bxObject.getString("i_sort"));
							adInsure.setI_age(bxObject.getString("i_age"));
							adInsure.setI_year(bxObject.getString("i_year"));
							adInsure.setI_person(bxObject.getString("i_person"));
							String i_characteristic = URLDecoder.decode(bxObject.getString("i_characteristic"), "UTF-8");
							adInsure.setI_characteristic(i_characteristic);
							String i_range = URLDecoder.decode(bxObject.getString("i_range"), "UTF-8");
							adInsure.setI_range(i_range);
							String i_notice = URLDecoder.decode(bxObject.getString("i_notice"), "UTF-8");
							adInsure.setI_notice(i_notice);
							adInsure.setI_web(bxObject.getString("i_web"));
							adInsure.setI_otime(bxObject.getString("i_otime"));
							JSONArray picArray = bxObject.getJSONArray("i_face");
							picJsonObject = picArray.getJSONObject(0);
							// Only the first face entry is used, and every "1_" in its path is
							// removed; for example "a/1_x.jpg" becomes "a/x.jpg".
							String pic = picJsonObject.getString("i_p").replaceAll("1_", "");
							adInsure.setI_pic(pic);
							JSONArray commissionerArray = jsonObject.getJSONArray("stuff_list");
							Commissioner commissioner;
							List<Commissioner> commissioners = new ArrayList<Commissioner>();
							for (int i = 0; i < commissionerArray.length(); i++) {
								JSONObject stuffObject = commissionerArray.getJSONObject(i);
								commissioner = new Commissioner();
								commissioner.setId(stuffObject.getString("id"));
								commissioner.setI_name(stuffObject.getString("name"));
								// This reuses jsonArray. The inner loop sets the face on each
								// pass, so the commissioner keeps only the last entry's i_p; an
								// empty face array leaves the face unset.
								jsonArray = stuffObject.getJSONArray("face");
								for (int m = 0; m < jsonArray.length(); m++) {
									faceObject = jsonArray.getJSONObject(m);
									commissioner.setI_face(faceObject.getString("i_p"));
								}
								commissioners.add(commissioner);
							}
							adInsure.setCommissioners(commissioners);
							JSONArray zaojiaoArray = jsonObject.getJSONArray("ZaojiaoList");
							// Entries are appended to the field list, which is cleared above, so a
							// second response replaces the first set.
							for (int i = 0; i < zaojiaoArray.length(); i++) {
								// A new list is made for each item so that items do not share
								// picture lists.
								List<String> picList = new ArrayList<String>();
								JSONObject zaojiaoObject = zaojiaoArray.getJSONObject(i);
								ZaoJiaoActivity zaojiao = new ZaoJiaoActivity();
								zaojiao.setId(zaojiaoObject.getString("id"));
								String name = URLDecoder.decode(zaojiaoObject.getString("i_name"), "UTF-8");
								zaojiao.setI_name(name);
								zaojiao.setSort(zaojiaoObject.getString("sort"));
								String i_content = URLDecoder.decode(zaojiaoObject.getString("i_content"), "UTF-8");
								zaojiao.setI_content(i_content);
								zaojiao.setI_partner(zaojiaoObject.getString("i_partner"));
								// 图片
								jsonArray = zaojiaoObject.getJSONArray("i_face");
								// The first i_face entry becomes the item's cover image, with "1_"
								// removed as for the ad picture.
								faceObject = jsonArray.getJSONObject(0);
								String face = faceObject.getString("i_p").replaceAll("1_", "");
								zaojiao.setI_face(face);
								picJsonArray = zaojiaoObject.getJSONArray("i_pic");
								for (int m = 0; m < picJsonArray.length(); m++) {
									JSONObject picObject = picJsonArray.getJSONObject(m);
									String p = picObject.getString("i_p").replaceAll("1_", "");
									picList.add(p);
								}
								zaojiao.setI_otime(zaojiaoObject.getString("i_otime"));
								zaojiao.setPicList(picList);
								zaojiaoList.add(zaojiao);
							}
							// Commodities are appended to the field list that initView hands to
							// the adapter.
							JSONArray lamagouArray = jsonObject.getJSONArray("LaMaGo");
							for (int i = 0; i < lamagouArray.length(); i++) {
								JSONObject lamagouObject = lamagouArray.getJSONObject(i);
								Commodity commodity = new Commodity();
								commodity.setId(lamagouObject.getString("id"));
								String name = URLDecoder.decode(lamagouObject.getString("i_name"), "UTF-8");
								commodity.setI_name(name);
								commodity.setI_company_name(lamagouObject.getString("i_company_name"));
								commodity.setSort(lamagouObject.getString("sort"));
								commodity.setI_otime(lamagouObject.getString("i_otime"));
								commodity.setI_company_id(lamagouObject.getString("i_company_id"));
								// 描述
								String i_content = URLDecoder.decode(lamagouObject.getString("i_content"), "UTF-8");
								commodity.setI_content(i_content);
								commodity.setI_price(lamagouObject.getString("i_price"));
								// 图片
								jsonArray = lamagouObject.getJSONArray("i_pic");
								picJsonObject = jsonArray.getJSONObject(0);
								String i_pic = picJsonObject.getString("i_p").replaceAll("1_", "");

								commodity.setI_pic(i_pic);
								commodities.add(commodity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						initView();
					}
					break;
			}
		}
	};
	/**
	 * Runs after every non-error response, so the view lookups, sizing, adapter creation and
	 * listener setup are repeated each time.
	 */
	private void initView() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr = formatter.format(curDate);
        Log.e("", "日期"+dateStr);
		RelativeLayout mRLayout = (RelativeLayout) rootView.findViewById(R.id.hotmom_insure_layout);
        // The insurance layout is hidden only when today's date, formatted as yyyy-MM-dd, equals
        // one of three fixed strings; otherwise its visibility is not changed here.
        if ("2016-05-20".equals(dateStr)||"2016-05-21".equals(dateStr)||"2016-05-22".equals(dateStr)) {
        	mRLayout.setVisibility(View.GONE);
        }
        //保险
		mInsureImageView = (ImageView) rootView.findViewById(R.id.hotmom_insure_image);
		//专员
		mcommissionerImageView = (ImageView) rootView.findViewById(R.id.hotmom_commissioner_image);
		//早教
		mEducationImageView = (ImageView) rootView.findViewById(R.id.hotmom_education_image);
		mEducationImageView.setOnClickListener(mClickListener);
		// w is the stored screen width minus 35; for example, a width of 1080 gives w = 1045, and
		// w/2 = 522 by integer division.
		int w = SharedPrefrencesTool.getInt(getActivity(), "SCREEN_WIDTH_KEY") - 35;
		MySetViewSizeTool.setViewHeigheRE(mInsureImageView, w/2, w);
		MySetViewSizeTool.setViewHeigheRE(mcommissionerImageView, w/2, w);
		MySetViewSizeTool.setViewHeighe(mEducationImageView, w/2, w);
		universalimageloader.displayImage(adInsure.getI_pic(), mInsureImageView, ToolImage.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.ic_launcher));
		/**
		 * 早教
		 */
		LinearLayout mLayout = (LinearLayout) rootView.findViewById(R.id.hotmom_zj_layout);
		// The cover image and two text rows use items 0, 1 and 2, so at least three items are
		// required; with two or fewer, the whole education layout is hidden.
		if (zaojiaoList.size()>2) {
			universalimageloader.displayImage(zaojiaoList.get(0).getI_face(), mEducationImageView, ToolImage.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.ic_launcher));
		}else {
			mLayout.setVisibility(View.GONE);
		}
		
		mInsureTextView = (TextView) rootView.findViewById(R.id.hotmom_insure_text);
		mEducationTextView = (TextView) rootView.findViewById(R.id.hotmom_education_text);
		mCommodity = (TextView) rootView.findViewById(R.id.hotmom_commodity_text);
		mInsureTextView.setOnClickListener(mClickListener);
		mEducationTextView.setOnClickListener(mClickListener);
		mCommodity.setOnClickListener(mClickListener);
		mcommissionerImageView.setOnClickListener(mClickListener);
		//保险详情
		rootView.findViewById(R.id.hotmom_insure_image).setOnClickListener(mClickListener);
		
		mCommodityListView = (CustomListView) rootView.findViewById(R.id.hotmom_commodity_listview);
		mAdapter = new CommodityListAdapter(commodities, getActivity());
		mCommodityListView.setAdapter(mAdapter);
		mEducation1TextView = (TextView) rootView.findViewById(R.id.hotmom_education_text1);
		mEducation2TextView = (TextView) rootView.findViewById(R.id.hotmom_education_text2);
		// Items 1 and 2 fill the text rows only when there are more than two items; otherwise the
		// rows keep their current text.
		if (zaojiaoList.size()>2) {
			mEducation1TextView.setText(zaojiaoList.get(1).getI_content());
			mEducation2TextView.setText(zaojiaoList.get(2).getI_content());
		}
		mEducation1TextView.setOnClickListener(mClickListener);
		mEducation2TextView.setOnClickListener(mClickListener);
	}
	
	
	/**
	 * One listener serves every clickable view and dispatches on view id. The detail screens take
	 * their data from the fields filled in handleMessage.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle;
			switch (v.getId()) {
				//保险详情
				case R.id.hotmom_insure_image:
					intent = new Intent(getActivity(), InsuranceDetails2Activity.class);
					bundle = new Bundle();
					// The whole parsed ad object is passed as a Serializable extra under
					// CLASS_KEY.
					bundle.putSerializable("CLASS_KEY", adInsure);
					intent.putExtras(bundle);
					mStartActivity(intent);
					break;
				//保险列表
				case R.id.hotmom_insure_text:
					mStartActivity(new Intent(getActivity(), InsureListActivity.class));
					break;
				case R.id.hotmom_commissioner_image:
					//专员列表
					mStartActivity(new Intent(getActivity(), CommissionerListActivity.class));
					break;
				case R.id.hotmom_commodity_text:
					//商品列表
					mStartActivity(new Intent(getActivity(), ShoppingActivity.class));
					break;
				case R.id.hotmom_education_text:
					//早教列表
					mStartActivity(new Intent(getActivity(), EducationActivity.class));
					break;
				case R.id.hotmom_education_image:
					intent = new Intent(getActivity(), EducationfordetailsActivity.class);
					// Items 0, 1 and 2 match the cover image and the two text rows that initView
					// filled; each id is sent under ID_KEY.
					intent.putExtra("ID_KEY", zaojiaoList.get(0).getId());
					mStartActivity(intent);
					break;
				case R.id.hotmom_education_text1:
					Intent ed1Intent = new Intent(getActivity(), EducationfordetailsActivity.class);
					ed1Intent.putExtra("ID_KEY", zaojiaoList.get(1).getId());
					mStartActivity(ed1Intent);
					break;
				case R.id.hotmom_education_text2:
					Intent ed2Intent = new Intent(getActivity(), EducationfordetailsActivity.class);
					ed2Intent.putExtra("ID_KEY", zaojiaoList.get(2).getId());
					mStartActivity(ed2Intent);
					break;

			}
		}
	};

	/**
	 * All screen launches in this class go through this single wrapper around startActivity.
	 */
	private void mStartActivity(Intent intent){
		startActivity(intent);
	}
}
