/*
 * Fetches one insurance product by the id from the launching intent and hands the reply to a
 * handler, which parses it into the i_ string fields and the commissioners list. initView then
 * builds the screen from those fields. initView runs on every outcome, whether the load succeeds,
 * the server returns an error message or the connection fails, so fields never filled stay null
 * and show as empty text. Three image tabs swap a shared message view between the characteristic,
 * range and notice text. mClickListener handles back, the weixin text and the web page link.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CommissionerListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.Commissioner;
import com.velrivex.activity.inter.ISetViewSizeListener;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.view.CustomGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情界面
 * <p>
 * Detail screen for one insurance product, looked up by the "ID_KEY" extra; the text views are
 * bound only after the server reply has been parsed.
 */
public class InsuranceDetailsActivity extends BaseActivity{

	//字段
	private String id;
	//文字
	private TextView nameTextView;
	private TextView companyTextView;
	private TextView sortTextView;
	private TextView ageTextView;
	private TextView yearTextView;
	private TextView personTextView;
	//集合
	private List<Commissioner> commissioners = new ArrayList<Commissioner>();
	private List<ImageView> mTabList;
	//列表
	private CommissionerListAdapter mAdapter;
	private CustomGridView mGridView;
	private TextView mMessageTextView;
	private TextView mWeixinTextView;
	private ISetViewSizeListener mSetViewSizeListener;
	/**
	 * Message code that sends a reply from the HTTP callback into the parsing branch of mHandler.
	 */
	private static final int MSG_NSURANCE = 1;
	/**
	 * These are filled from the reply's first object and stay null until a parse reaches them; the
	 * tab listener and the web link read them long after loading.
	 */
	private String i_name;
	private String i_company;
	private String i_sort;
	private String i_age;
	private String i_year;
	private String i_person;
	private String i_characteristic;
	private String i_range;
	private String i_notice;
	private String i_company_name;
	private String i_company_id;
	private String i_web;
	private String i_weixin_pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_details);
		// The dialog is dismissed when the reply, a server error message or a network failure
		// arrives; the view is built in each case.
		showLodingDialog("正在加载数据...");
		// The id goes unencoded into the form body; a missing extra yields the literal text
		// id=null.
		id = this.getIntent().getStringExtra("ID_KEY");
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		String params = "id="+id;
		// The reply is not parsed here but passed to mHandler, so parsing and view building happen
		// in handleMessage on the looper mHandler was created on.
		HttpHelper.post("http://service.example/service.asmx/Show_Nsurance", params, new DataCallBack() {
			
			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_NSURANCE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
			
			// A failure closes the dialog, says so and builds the view with empty fields.
			@Override
			public void onFailure(int errorCode) {
				dismissLodingDialog();
				showToast("连接失败，请稍后再试！");
				initView();
			}
		});
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_NSURANCE:
				//处理数据
				String json = msg.obj.toString();
				// A non-null value means the server returned an error message instead of data; the
				// view is then built with empty fields.
				String str = JSONUtils.getErrorMsg(json);
				if(str != null){
					dismissLodingDialog();
					showToast(str);
					initView();
				}else {
					try {
						// The reply is a JSON array whose first element carries every product
						// field; getString throws on a missing key, so the fields after it stay
						// unset.
						JSONArray array = new JSONArray(json);
						JSONObject object = array.getJSONObject(0);
						// Only name, characteristic, range and notice are URL-decoded as UTF-8;
						// the other fields are used exactly as sent.
						i_name = URLDecoder.decode(object.getString("i_name"),"UTF-8");
						i_company= object.getString("i_company");
						i_sort  =  object.getString("i_sort");
						i_age   =  object.getString("i_age");
						i_year  =  object.getString("i_year");
						i_person=object.getString("i_person");
						i_characteristic=URLDecoder.decode(object.getString("i_characteristic"),"UTF-8");
						i_range=URLDecoder.decode(object.getString("i_range"),"UTF-8");
						i_notice=URLDecoder.decode(object.getString("i_notice"),"UTF-8");
						i_company_name  =object.getString("i_company_name");
						i_company_id=object.getString("i_company_id");
						i_web=object.getString("i_web");
						i_weixin_pic=object.getString("i_weixin_pic");
						// Each stuff_list entry becomes a Commissioner with its id, name and the
						// i_p of its first face; an entry with an empty face array throws, keeping
						// the entries already added.
						JSONArray stuff_list = object.getJSONArray("stuff_list");
						for (int i = 0; i < stuff_list.length(); i++) {
							JSONObject commI = stuff_list.getJSONObject(i);
							Commissioner commissioner = new Commissioner();
							commissioner.setId(commI.getString("id"));
							JSONArray face = commI.getJSONArray("face");
							JSONObject iFace = face.getJSONObject(0);
							commissioner.setI_face(iFace.getString("i_p"));
							commissioner.setI_name(commI.getString("name"));
							commissioners.add(commissioner);
						}
					} catch (JSONException e) {
						// Parse errors are only logged; the dialog is still dismissed below and
						// the view built with whatever was filled before the error.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					dismissLodingDialog();
					initView();	
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 初始化界面
	 */
	private void initView() {
		//处理文字数据
		nameTextView = (TextView) this.findViewById(R.id.insuredatails_insurename_text);
		// setText with a null field leaves the view blank, which is how a failed load appears.
		nameTextView.setText(i_name);
		companyTextView = (TextView) this.findViewById(R.id.insuredatails_company_text);
		companyTextView.setText(i_company);
		sortTextView = (TextView) this.findViewById(R.id.insuredatails_typedef_text);
		sortTextView.setText(i_sort);
		ageTextView = (TextView) this.findViewById(R.id.insuredatails_age_text);
		ageTextView.setText(i_age);
		yearTextView = (TextView) this.findViewById(R.id.insuredatails_deadline_text);
		yearTextView.setText(i_year);
		personTextView = (TextView) this.findViewById(R.id.insuredatails_crowd_text);
		personTextView.setText(i_person);
		mWeixinTextView = (TextView) this.findViewById(R.id.insuredatails_weixin_text);
		mWeixinTextView.setOnClickListener(mClickListener);
		// The order here fixes the indexes setTab uses: btn1, btn2 and btn3 map to 0, 1 and 2.
		mTabList = new ArrayList<ImageView>();
		mTabList.add((ImageView) findViewById(R.id.insurance_details_btn1));
		mTabList.add((ImageView) findViewById(R.id.insurance_details_btn2));
		mTabList.add((ImageView) findViewById(R.id.insurance_details_btn3));
		// The runnable is queued rather than run here, so mSetViewSizeListener, assigned below, is
		// only read when it runs.
		setImageSize(mTabList.get(0));
		// The first tab starts selected, to match the characteristic text put into
		// mMessageTextView below.
		setTab(mTabList.get(0));
		for (ImageView imageView : mTabList) {
			imageView.setOnClickListener(mTabClickListener);
		}
		//初始化tab尺寸接口
		mSetViewSizeListener = new ISetViewSizeListener() {
			
			@Override
			public void setImageSize(int id, int w) {
				// Height is a third of the first tab's measured width and is applied to all three
				// tabs; for example, 360 px wide gives 120 px high.
				int h = w/3;
				for (ImageView imageView : mTabList) {
					MySetViewSizeTool.setViewHeighe(imageView, h, w);
				}
			}
		};
		
		mMessageTextView = (TextView) findViewById(R.id.insuredatails_message_text);
		mMessageTextView.setText(i_characteristic);
		findViewById(R.id.insuredatails_gohomepage_text).setOnClickListener(mClickListener);
		//返回
		findViewById(R.id.insuredatails_back_image).setOnClickListener(mClickListener);
		//加载列表
		mGridView = (CustomGridView) findViewById(R.id.insuredatails_commissioner_gridview);
		mGridView.setFocusable(false);
		// The adapter shows the list filled in handleMessage, which is empty if parsing failed
		// before the stuff_list loop.
		mAdapter = new CommissionerListAdapter(commissioners, this);
		mGridView.setAdapter(mAdapter);
	
	}
	
	/**
	 * One view holds the text of whichever tab is shown, so each tap copies the current i_ field
	 * into it; after a failed load every tab shows blank.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			setTab(v);
			switch (v.getId()) {
			case R.id.insurance_details_btn1:
				mMessageTextView.setText(i_characteristic);
				break;
			case R.id.insurance_details_btn2:
				mMessageTextView.setText(i_range);
				break;
			case R.id.insurance_details_btn3:
				mMessageTextView.setText(i_notice);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 动态设置tab尺寸
	 * @param view
	 */
	private void setImageSize(View view){
		// Posting lets layout finish first, since getWidth returns 0 before the view is laid out;
		// the width always comes from the first tab, whichever view is passed in.
		view.post(new Runnable() {
			
			@Override
			public void run() {
				int w = mTabList.get(0).getWidth();
				mSetViewSizeListener.setImageSize(view.getId(), w);
			}
		});
	}
	
	/**
	 * 选择tab
	 * @param v
	 */
	private void setTab(View v) {
		// All tabs are cleared first so only the matching one ends up selected; an id outside the
		// three leaves none selected.
		for (ImageView iv : mTabList) {
			iv.setSelected(false);
		}

		switch (v.getId()) {
		case R.id.insurance_details_btn1:
			mTabList.get(0).setSelected(true);
			break;
		case R.id.insurance_details_btn2:
			mTabList.get(1).setSelected(true);
			break;
		case R.id.insurance_details_btn3:
			mTabList.get(2).setSelected(true);
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//返回
			case R.id.insuredatails_back_image:
				InsuranceDetailsActivity.this.finish();
				break;
			case R.id.insuredatails_weixin_text:
				// The weixin text opens StartAPPActivity with no extras.
				startActivity(new Intent(InsuranceDetailsActivity.this,StartAPPActivity.class));
				break;
			case R.id.insuredatails_gohomepage_text:
				// An empty web address opens nothing, nor does a null one, left by a failed load.
				if(!TextUtils.isEmpty(i_web)){
					Log.e("", "i_web="+i_web);
					Intent intent =new Intent(InsuranceDetailsActivity.this,WebActivity.class);
					intent.putExtra("URL_KEY", i_web);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Has no body; this screen gets its data only through the callback in getData.
	 */
	@Override
	public void update(String result, String request) {
		
	}
}
