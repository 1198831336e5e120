/*
 * Shows one agent's profile page, identified by the "ID_KEY" extra. onCreate requests
 * Show_MastersDetails through HttpRequestBase, and the reply comes back in update, which forwards
 * it to mHandler. The handler parses the first array element's "list" object into the i_* fields,
 * face and strs, then calls initView to bind them to the views. The arc menu and the invitation
 * text act only when BaseApplication reports a login; otherwise they open LoginActivity. Follow
 * and invitation requests post the stored "UID_KEY" with prof_id through HttpHelper. Sharing goes
 * through OnekeyShare, and a phone call starts only after a confirmation dialog answered in
 * isSure.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MyDialog;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.ArcMenuView;
import com.velrivex.activity.view.CircleImageView;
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

/**
 * 微站
 */
public class WeiZhanActivity extends BaseActivity implements IAlertDialogListener {
	/**
	 * Passed to MyDialog and handed back in isSure, so the dialog's answer can be recognised as
	 * the call confirmation.
	 */
	private static final int CALL_UP_CODE = 1;
	/**
	 * Message.what values that tell mHandler which reply it is holding. The profile reply uses
	 * MSG_MASTERS_DETAILS and the follow reply uses MSG_FOLLOW_PARTNER.
	 */
	private static final int MSG_MASTERS_DETAILS = 0x00001;
	private static final int MSG_FOLLOW_PARTNER = 0x00002;

	private String id;
	private String i_expert;
	private String i_city;
	private String i_sex;
	private String i_otime;
	private String i_tel;
	private String i_info;
	private String i_company;
	private String i_intr;
	private HorizontalScrollView mScrollView;
	private ImageView mShare;
	private String prof_id;
	private BaseApplication app;
	private List<ImageView> imageViews;
	private ImageView mShowView1;
	private ImageView mShowView2;
	private ImageView mShowView3;
	private ImageView mShowView4;
	private ImageView mShowView5;
	private ImageView mShowView6;
	private ImageView mShowView7;
	private ImageView mShowView8;
	private CircleImageView mImageView;
	private List<ImageView> vipList;
	private ImageView mVip1View;
	private ImageView mVip2View;
	private ImageView mVip3View;
	private TextView mNameTextView;
	private TextView comTextView;
	private TextView mTelTextView;
	private TextView mTelTextView2;
	private TextView mCityTextView;
	private TextView mQQTextView;
	private TextView mWeixinTextView;
	private TextView mWeixinTextView2;

	private ImageLoader universalimageloader;
	private String face;
	private String name;
	/**
	 * Photo URLs taken from "i_photo_list" in reply order. Only the profile reply handling fills
	 * this list.
	 */
	private List<String> strs = new ArrayList<String>();
	private ImageView mSexImageView;
	private String i_weixin;
	private String i_qq;
	private TextView mTimeTextView;
	private TextView mIndustryTextView;
	private ArcMenuView arcMenuView;
	private TextView mNameTV2;
	private TextView tv_get_yqm;
	private String photopath = "";
	private String i_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhan);
		prof_id = getIntent().getStringExtra("ID_KEY");
		app = (BaseApplication) getApplication();
		loadData();

	}
	/**
	 * A no-argument Handler built during field initialisation is bound to the activity's creating
	 * thread, so views can be updated inside handleMessage.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_MASTERS_DETAILS:
				String json=msg.obj.toString();
				String str=JSONUtils.getErrorMsg(json);
				Log.e("", "专家+"+json);
				// A non-null error message from JSONUtils stops the parsing; the views are bound
				// without the profile, so that the back control works.
				if(str!=null){
					showToast(str);
					initView();
					return;
				}
				// Expects an array whose first element holds a "list" object. Fields are read in
				// order, so a missing key throws JSONException and leaves that field and every
				// later one unset. initView still runs afterwards with whatever was read.
				try {
					JSONArray jsonArray=new JSONArray(json);
					JSONObject object=jsonArray.getJSONObject(0);
					JSONObject listObject=object.getJSONObject("list");
					id=listObject.getString("id");
					i_intr=listObject.getString("i_intr");
					// URL-decodes the introduction as UTF-8; for example "a%2Cb+c" becomes "a,b
					// c".
					i_intr=URLDecoder.decode(i_intr, "UTF-8");
					JSONArray faArray=listObject.getJSONArray("face");
					// Only the first entry of "face" is used, and only its "i_p" value.
					JSONObject faceObject=faArray.getJSONObject(0);
					face=faceObject.getString("i_p");
					name=listObject.getString("name");
					i_expert=listObject.getString("i_expert");
					
					i_city=listObject.getString("i_city");
					i_sex=listObject.getString("i_sex");
					
					i_otime=listObject.getString("i_otime");
					i_tel=listObject.getString("i_tel");
					i_info=listObject.getString("i_info");
					i_company=listObject.getString("i_company");
					i_qq=listObject.getString("i_qq");
					i_weixin=listObject.getString("i_weixin");
					i_address=listObject.getString("i_address");
					JSONArray phArray=listObject.getJSONArray("i_photo_list");
					for (int i = 0; i < phArray.length(); i++) {
						JSONObject phObject=phArray.getJSONObject(i);
						strs.add(phObject.getString("i_p"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// Reached after a successful parse and after a caught exception alike, so the
				// views are always bound.
				initView();
				break;
			case MSG_FOLLOW_PARTNER:
				String followJson=msg.obj.toString();
				String  followErrorMsg=JSONUtils.getErrorMsg(followJson);
				// A null error message from JSONUtils counts as a successful follow.
				if (followErrorMsg!=null) {
					showToast(followErrorMsg);
				}else {
					showToast("关注成功！");
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void loadData(){
		Map<String, String> params=new HashMap<String, String>();
		params.put("prof_id", prof_id);
		// Sends prof_id as the only parameter. The reply returns through update under this same
		// URL, which is the only URL update acts on.
		new HttpRequestBase("http://api.example/service.asmx/Show_MastersDetails",params,this,this).getDataforVolley();
		
	}

	private void initView() {
		imageViews = new ArrayList<ImageView>();
		vipList = new ArrayList<ImageView>();
		// When the reply carried an error, the string fields are still null here, and the text
		// views receive null.
		universalimageloader = ToolImage.initImageLoader(this);
		
		mNameTextView = (TextView) findViewById(R.id.weizhan_name_text);
		mNameTV2 = (TextView) findViewById(R.id.weizhan_hangye_text);
		mWeixinTextView2 = (TextView) findViewById(R.id.weizhan_weixin2_text);
		mTelTextView2 = (TextView) findViewById(R.id.weizhan_tel2_text);
		tv_get_yqm = (TextView) findViewById(R.id.tv_get_yqm);
		tv_get_yqm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Login is checked inside netUserGet at tap time, not when the listener is set.
				netUserGet();
			}
		});
		mNameTextView.setText(name);
		mNameTV2.setText(name);
		
		comTextView = (TextView) findViewById(R.id.weizhan_com_text);
		comTextView.setText(i_company);
		mTimeTextView = (TextView) findViewById(R.id.weizhan_time_text);
		mTimeTextView.setText(i_otime);
		mTelTextView = (TextView) findViewById(R.id.weizhan_tel_text);
		mTelTextView.setText(i_tel);
		mTelTextView2.setText(i_tel);
		mIndustryTextView = (TextView) findViewById(R.id.weizhan_jjie_text);
		mIndustryTextView.setText(i_intr);
		mCityTextView = (TextView) findViewById(R.id.weizhan_city2_text);
		mCityTextView.setText(i_city);
		mWeixinTextView = (TextView) findViewById(R.id.weizhan_weixin_text);
		mWeixinTextView.setText(i_weixin);
		mWeixinTextView2.setText(i_weixin);
		mQQTextView = (TextView) findViewById(R.id.weizhan_qq_text);
		mQQTextView.setText(i_qq);
		mImageView = (CircleImageView) findViewById(R.id.weizhan_pix);
		if (!TextUtils.isEmpty(face)) {
			// Removes every "1_" from the avatar URL before loading it; for example "p/1_a.jpg"
			// becomes "p/a.jpg". The share image uses face unchanged.
			String f = face.replaceAll("1_", "");
			universalimageloader.displayImage(f, mImageView,
				ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		}
		mShowView1 = (ImageView) findViewById(R.id.weizhan_show_1_imageview);
		mShowView2 = (ImageView) findViewById(R.id.weizhan_show_2_imageview);
		mShowView3 = (ImageView) findViewById(R.id.weizhan_show_3_imageview);
		mShowView4 = (ImageView) findViewById(R.id.weizhan_show_4_imageview);
		mShowView5 = (ImageView) findViewById(R.id.weizhan_show_5_imageview);
		mShowView6 = (ImageView) findViewById(R.id.weizhan_show_6_imageview);
		mShowView7 = (ImageView) findViewById(R.id.weizhan_show_7_imageview);
		mShowView8 = (ImageView) findViewById(R.id.weizhan_show_8_imageview);
		imageViews.add(mShowView1);
		imageViews.add(mShowView2);
		imageViews.add(mShowView3);
		imageViews.add(mShowView4);
		imageViews.add(mShowView5);
		imageViews.add(mShowView6);
		imageViews.add(mShowView7);
		imageViews.add(mShowView8);
		// One photo per slot, in reply order; slots stay hidden unless a photo fills them, and
		// photos past the eighth have no slot and are not shown.
		for (int i = 0; i < strs.size() && i < imageViews.size(); i++) {
			// The jiazai2 drawable is passed for the first two image states and ic_launcher for
			// the third.
			universalimageloader.displayImage(strs.get(i),imageViews.get(i),
					ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
			imageViews.get(i).setVisibility(View.VISIBLE);
		}
		mVip1View = (ImageView) findViewById(R.id.weizhan_vip1_image);
		mVip2View = (ImageView) findViewById(R.id.weizhan_vip2_image);
		mVip3View = (ImageView) findViewById(R.id.weizhan_vip3_image);
		vipList.add(mVip1View);
		vipList.add(mVip2View);
		vipList.add(mVip3View);
		
		mScrollView = (HorizontalScrollView) findViewById(R.id.weizhan_images_scrollview);
		findViewById(R.id.weizhan_back_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.weizhan_share_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
		arcMenuView = (ArcMenuView) findViewById(R.id.weizhan_arcmenu);
		// Login is checked on each tap, and the tapped view's String tag picks the action. Tags
		// other than "liuyan", "guanzhu" and "dianhua" do nothing.
		arcMenuView.setOnMenuItemClickListener(new ArcMenuView.OnMenuItemClickListener() {

			@Override
			public void onClick(View view, int pos) {
				if(app.isLogging()){
					String tag = (String) view.getTag();
					if (tag.equals("liuyan")) {//留言
						Intent levaeIntent = new Intent(WeiZhanActivity.this, LeaveMsgActivity.class);
						levaeIntent.putExtra("ID_KEY", prof_id);
						startActivity(levaeIntent);
					} else if (tag.equals("guanzhu")) {//关注
						String mU = SharedPrefrencesTool.getString(WeiZhanActivity.this, "UID_KEY");
						// Parameters are sent as a single "key=value&key=value" string built by
						// concatenation.
						String params="u="+mU+"&partner_id="+prof_id ;
						
						HttpHelper.post("http://api.example/service.asmx/Follow_Partner", params, new DataCallBack() {
							
							@Override
							public void onSuccessful(String content) {
								// The reply is passed to mHandler, so the toast is shown from the
								// handler's thread. onFailure is empty, so a failed request shows
								// nothing.
								Message msg=new Message();
								msg.what=MSG_FOLLOW_PARTNER;
								msg.obj=content;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void onFailure(int errorCode) {
								
							}
						});
					} else if(tag.equals("dianhua")){//电话
						// The dialog shows i_tel, and the user's choice comes back through isSure
						// with CALL_UP_CODE.
						MyDialog.mAlertDialog(WeiZhanActivity.this, "是否拨打电话", i_tel, WeiZhanActivity.this, CALL_UP_CODE);
					}
					
				}else{
					startActivity(new Intent(WeiZhanActivity.this, LoginActivity.class));
				}
			}
		});
	}

	@Override
	public void update(String json, String url) {
		// Any other URL reaching update is ignored.
		if(url.equals("http://api.example/service.asmx/Show_MastersDetails")){
			Message msg=new Message();
			msg.what=MSG_MASTERS_DETAILS;
			msg.obj=json;
			mHandler.sendMessage(msg);
		}
	}

	private void showShare() {
		// Each share initialises ShareSDK before building the OnekeyShare dialog.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(name+"的个人微站");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://api.example/wzfx.aspx?part_id="+prof_id);
		// text是分享文本
		oks.setText("【要0-3岁成长跟踪卡联系我】"+i_intr.replace("\n", ","));
		// The raw face URL is used here, without the "1_" removal applied to the avatar.
		oks.setImageUrl(face);
		oks.setUrl("http://api.example/wzfx.aspx?part_id="+prof_id);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://api.example/wzfx.aspx?part_id="+prof_id);

		// 启动分享GUI
		oks.show(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the ToolImage cache when the screen is destroyed.
		ToolImage.clearCache();
	}

	@Override
	public void isSure(boolean isSure, int code) {
		switch (code) {
		case CALL_UP_CODE:
			if(isSure){
				// ACTION_CALL dials the number at once instead of opening the dialer, which needs
				// the CALL_PHONE permission. It runs only when the user confirmed.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+i_tel));
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	
	}
	/**
	 * Asks the server to have this agent contact the logged-in user, and reports the result with a
	 * toast. A user who is not logged in is sent to LoginActivity.
	 */
	public void netUserGet(){
		if(app.isLogging()){
			String mU=SharedPrefrencesTool.getString(this, "UID_KEY");
			
	    	String params="u="+mU+"&agentid="+prof_id;
	    	HttpHelper.post("http://api.example/service.asmx/invitation_code_UserGet", params, new DataCallBack() {
				
				@Override
				public void onSuccessful(String content) {
					Log.e("Json", content);
					// state stays "" when the reply cannot be parsed, which leads to the failure
					// toast. For example, [{"state":"ok"}] gives the success toast.
					String state = "";
					try {
						JSONObject obj = new JSONArray(content).getJSONObject(0);
						state = obj.getString("state");
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					if(state.equals("ok")){
						// Toasts are posted with runOnUiThread, which works whatever thread the
						// callback runs on.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("索要成功，该代理人会及时与您取得联系！");
								
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("索要失敗，请稍后重试！");
								
							}
						});
					}
				}
				
				@Override
				public void onFailure(int errorCode) {
					// A failed request is only logged, and the user sees no message.
					Log.e("Json", errorCode+"");
					
				}
			});
			
		}else{
			startActivity(new Intent(this,LoginActivity.class));
		}
	}
}
