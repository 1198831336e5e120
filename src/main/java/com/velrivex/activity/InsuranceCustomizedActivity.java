/*
 * Collects an insurance-customization form and posts it to a web service. Each picker dialog,
 * opened by tapping a text view, writes one string field (who, birthday, gender, city,
 * social-insurance status, budget) and shows it on screen, while the check boxes keep typeArr in
 * step with the ticked need labels. On the finish button, isEmpty validates the form and captures
 * the name. The needs are then joined with "|", and every field except the stored user id is
 * URL-encoded into a form body. The HTTP callback hands the reply to myHandler, which parses it on
 * the main thread and either shows the server's message or closes the screen.
 */
package com.velrivex.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.inter.ISelectSexListener;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.MyDialog;
import com.velrivex.activity.view.ActionSheetDialog;
import com.velrivex.activity.view.ActionSheetDialog.OnSheetItemClickListener;
import com.velrivex.activity.view.ActionSheetDialog.SheetItemColor;
import com.dorrolix.pickaddress.ChangeAddressDialog;
import com.dorrolix.pickaddress.ChangeBirthDialog;
import com.dorrolix.pickaddress.ChangeBirthDialog.OnBirthListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceCustomizedActivity extends BaseActivity {

//	保险定制

	private TextView tv_ins_who;
	private TextView tv_ins_brith;
	private TextView tv_ins_gender;
	private TextView tv_ins_address;
	private TextView tv_ins_ishave;
	private TextView tv_ins_price;

	private EditText et_ins_name;

	private CheckBox cb_ins_baby;
	private CheckBox cb_ins_hospital;
	private CheckBox cb_ins_event;
	private CheckBox cb_ins_old;
	private CheckBox cb_ins_age;
	private CheckBox cb_ins_conduct;
	private CheckBox cb_ins_seek;

	private Button btn_ins_finish;

	/**
	 * Date the birthday picker opens at; initData sets it to today and each confirmed pick
	 * replaces it, so reopening the picker starts at the last chosen day.
	 */
	private int year;
	private int mouth;
	private int day;

	/**
	 * Form values set by the pickers; each stays null until picked, which isEmpty treats as
	 * missing.
	 */
	private String name;
	private String who;
	private String babyBirthday;
	private String gender;
	private String babyCity;
	private String isHave;
	private String price;
	private String type;
	/**
	 * Trimmed labels of the ticked need boxes, in the order they were ticked; joined into type on
	 * submit.
	 */
	private ArrayList<String> typeArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_customized);
		// initData runs first so typeArr exists before any check listener adds to it; initView
		// must precede initEvent, which attaches listeners to the views it finds.
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		tv_ins_who = (TextView) findViewById(R.id.tv_ins_who);
		tv_ins_brith = (TextView) findViewById(R.id.tv_ins_brith);
		tv_ins_gender = (TextView) findViewById(R.id.tv_ins_gender);
		tv_ins_address = (TextView) findViewById(R.id.tv_ins_address);
		tv_ins_ishave = (TextView) findViewById(R.id.tv_ins_ishave);
		tv_ins_price = (TextView) findViewById(R.id.tv_ins_price);
		et_ins_name = (EditText) findViewById(R.id.et_ins_name);

		cb_ins_baby = (CheckBox) findViewById(R.id.cb_ins_baby);
		cb_ins_hospital = (CheckBox) findViewById(R.id.cb_ins_hospital);
		cb_ins_event = (CheckBox) findViewById(R.id.cb_ins_event);
		cb_ins_old = (CheckBox) findViewById(R.id.cb_ins_old);
		cb_ins_age = (CheckBox) findViewById(R.id.cb_ins_age);
		cb_ins_conduct = (CheckBox) findViewById(R.id.cb_ins_conduct);
		cb_ins_seek = (CheckBox) findViewById(R.id.cb_ins_seek);

		btn_ins_finish = (Button) findViewById(R.id.btn_ins_finish);
	}

	private void initEvent() {
		tv_ins_who.setOnClickListener(myLisener);
		tv_ins_brith.setOnClickListener(myLisener);
		tv_ins_gender.setOnClickListener(myLisener);
		tv_ins_address.setOnClickListener(myLisener);
		tv_ins_ishave.setOnClickListener(myLisener);
		tv_ins_price.setOnClickListener(myLisener);
		btn_ins_finish.setOnClickListener(myLisener);

		cb_ins_seek.setOnCheckedChangeListener(myChecked);
		cb_ins_conduct.setOnCheckedChangeListener(myChecked);
		cb_ins_age.setOnCheckedChangeListener(myChecked);
		cb_ins_event.setOnCheckedChangeListener(myChecked);
		cb_ins_old.setOnCheckedChangeListener(myChecked);
		cb_ins_hospital.setOnCheckedChangeListener(myChecked);
		cb_ins_baby.setOnCheckedChangeListener(myChecked);

	}

	private void initData() {
		typeArr=new ArrayList<String>();
		Calendar mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12: March reads as 2 and is stored
		// as 3.
		mouth = mCalendar.get(Calendar.MONTH) + 1;
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * One listener shared by every tappable view, dispatching on the view id.
	 */
	OnClickListener myLisener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_ins_who:
				showWho();
				break;
			case R.id.tv_ins_brith:
				showBrith();
				break;
			case R.id.tv_ins_gender:
				showGender();
				break;
			case R.id.tv_ins_address:
				showCity();
				break;
			case R.id.tv_ins_ishave:
				showHave();
				break;
			case R.id.tv_ins_price:
				showPrice();
				break;
			case R.id.btn_ins_finish:
				if (!isEmpty()) {
					// Joins the ticked labels with "|", so ["A","B","C"] becomes "A|B|C"; index 0
					// assigns rather than appends, which overwrites whatever an earlier tap left
					// in type.
					for (int i = 0; i < typeArr.size(); i++) {
						if(i==0){
							type=typeArr.get(i);
						}else{
							type+="|"+typeArr.get(i);
						}
						
					}
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(InsuranceCustomizedActivity.this);
					// User id stored under UID_KEY, or an empty string when absent; it is appended
					// to the body without encoding.
					String id=preferences.getString("UID_KEY", "");
					// Each value is percent-encoded as UTF-8 so Chinese text, spaces, & and =
					// survive in the form body; isEmpty has already rejected any null or empty
					// field.
					String params="i_name="+encodeParam(name)+"&i_for="+encodeParam(who)+"&i_bir="+encodeParam(babyBirthday)+"&i_sex="+encodeParam(gender)+"&i_add="+encodeParam(babyCity)+"&i_hav="+encodeParam(isHave)+"&i_total="+encodeParam(price)+"&i_xq="+encodeParam(type)+"&u="+id;
					// Dismissed by the failure callback or by myHandler once the reply is parsed.
					showLodingDialog("加载中");
					HttpHelper.post("http://service.example/service.asmx/Add_BXDZ", params, new DataCallBack() {
						
						@Override
						public void onSuccessful(String content) {
							// The callback may run off the UI thread, so the reply text is posted
							// to myHandler rather than touching views here.
							Message msg=myHandler.obtainMessage();
							msg.obj=content;
							myHandler.sendMessage(msg);
						}
						
						@Override
						public void onFailure(int errorCode) {
							// Failure only logs and dismisses the dialog; the form keeps its
							// values so the user can tap again.
							System.out.println("-------------->>>保险定制错误");
							dismissLodingDialog();
						}
					});
				}
				break;

			}
		}
	};

	/**
	 * Adds a box's trimmed label when it is ticked and removes it when unticked, keeping typeArr
	 * equal to the current selection.
	 */
	CompoundButton.OnCheckedChangeListener myChecked=new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				typeArr.add(buttonView.getText().toString().trim());
			}else{
				// Removes only the first equal entry and returns at once, so the loop never
				// continues over a list shifted by the removal.
				for (int i = 0; i < typeArr.size(); i++) {
					if(buttonView.getText().toString().trim().equals(typeArr.get(i))){
						typeArr.remove(i);
						return;
					}
				}
			}
		}
	};
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views and finish the activity.
	 */
	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			String json=msg.obj.toString();
			System.out.println("------------->>>"+json);
			try {
				// The reply must be a JSON array whose first object has a msg field; "Err_Normal"
				// marks failure with msg_word as the text to show, and any other msg counts as
				// success.
				JSONArray jsonArr=new  JSONArray(json);
				JSONObject obj=jsonArr.getJSONObject(0);
				String s=obj.getString("msg");
				if (s.equals("Err_Normal")) {
					showToast(obj.getString("msg_word"));
					dismissLodingDialog();
				}else {
					dismissLodingDialog();
					showToast("添加成功");
					finish();
				}
				
			} catch (JSONException e) {
			}
		}
	};

	/**
	 * Returns true after showing a prompt for the first missing field, checked in form order, and
	 * false when all are present; it also reads the name box into name, so it must run before
	 * params is built.
	 */
	public boolean isEmpty() {
		name = et_ins_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入您的姓氏");
			return true;
		} else if (TextUtils.isEmpty(who)) {
			showToast("请选择给谁投保");
			return true;
		} else if (TextUtils.isEmpty(babyBirthday)) {
			showToast("请选择投保人生日");
			return true;
		} else if (TextUtils.isEmpty(gender)) {
			showToast("请选择性别");
			return true;
		} else if (TextUtils.isEmpty(babyCity)) {
			showToast("请选择居住地");
			return true;
		}else if (TextUtils.isEmpty(who)) {
			showToast("请选择给谁投保");
			return true;
		}else if (TextUtils.isEmpty(isHave)) {
			showToast("请选择是否有社保");
			return true;
		} else if (TextUtils.isEmpty(price)) {
			showToast("请选择保险费预算");
			return true;
		} else if (typeArr.size() == 0) {
			showToast("请选择保障需求");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the date picker at the stored date; on confirm it zero-pads month and day, so month 3
	 * and day 7 become "03" and "07" in babyBirthday and the label.
	 */
	private void showBrith() {
		ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
		Calendar c = Calendar.getInstance();
		mChangeBirthDialog.setDate(year, mouth, day);
		mChangeBirthDialog.show();
		mChangeBirthDialog.setBirthdayListener(new OnBirthListener() {

			@Override
			public void onClick(String year, String month, String day) {
				int m = Integer.valueOf(month);
				if (m < 10)
					month = "0" + month;
				int d = Integer.valueOf(day);
				if (d < 10)
					day = "0" + day;
				// Parsing drops the padding again, so the int fields hold plain numbers for the
				// next setDate call.
				InsuranceCustomizedActivity.this.year = Integer.parseInt(year);
				InsuranceCustomizedActivity.this.mouth = Integer
						.parseInt(month);
				InsuranceCustomizedActivity.this.day = Integer.parseInt(day);
				InsuranceCustomizedActivity.this.babyBirthday = year + "-"
						+ month + "-" + day;
				tv_ins_brith.setText(year + "年" + month + "月" + day + "日");
			}
		});
	}

	/**
	 * Stores the gender string exactly as the selection dialog passes it.
	 */
	private void showGender() {
		MyDialog.mSelectSexDialog(this, new ISelectSexListener() {
			@Override
			public void setSex(String sex) {
				gender = sex;
				tv_ins_gender.setText(sex);
			}
		});
	}

	private void showCity() {
		ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
		// The picker starts at a fixed province and city; only the chosen city is kept and the
		// province is dropped.
		mChangeAddressDialog.setAddress("辽宁", "大连");
		mChangeAddressDialog.show();
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

			@Override
			public void onClick(String province, String city) {
				babyCity = city;
				tv_ins_address.setText(city);
			}
		});
	}

	/**
	 * The chosen label is stored verbatim in isHave, so the server receives the display text
	 * itself.
	 */
	private void showHave() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("有社保", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								isHave = "有社保";
								tv_ins_ishave.setText("有社保");
							}
						})
				.addSheetItem("无社保", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								isHave = "无社保";
								tv_ins_ishave.setText("无社保");
							}
						}).show();
	}
	
	/**
	 * Budget bands are stored as their display text, so the server receives the label rather than
	 * a numeric range.
	 */
	private void showPrice() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("3000元以下", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								price = "3000元以下";
								tv_ins_price.setText(price);
							}
						})
				.addSheetItem("3000元~5000元", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								price = "3000元~5000元";
								tv_ins_price.setText(price);
							}
						})
				.addSheetItem("5000元~10000元", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								price = "5000元~10000元";
								tv_ins_price.setText(price);
							}
						})
				.addSheetItem("10000元~30000元", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								price = "10000元~30000元";
								tv_ins_price.setText(price);
							}
						})
				.addSheetItem("30000元以上", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								price = "30000元以上";
								tv_ins_price.setText(price);
							}
						}).show();
	}

	/**
	 * The chosen relation to the insured person is stored as its display label in who.
	 */
	private void showWho() {
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("自己", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						who = "自己";
						tv_ins_who.setText(who);
					}
				})
		.addSheetItem("丈夫", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						who = "丈夫";
						tv_ins_who.setText(who);
					}
				})
		.addSheetItem("妻子", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						who = "妻子";
						tv_ins_who.setText(who);
					}
				})
		 .addSheetItem("父亲", SheetItemColor.Blue, new OnSheetItemClickListener() {
		 @Override
		 public void onClick(int which) {
		 who="父亲";
		 tv_ins_who.setText(who);
		 }
		 })
		 .addSheetItem("母亲", SheetItemColor.Blue, new OnSheetItemClickListener() {
		 @Override
		 public void onClick(int which) {
		 who="母亲";
		 tv_ins_who.setText(who);
		 }
		 }).addSheetItem("儿子", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					who="儿子";
					tv_ins_who.setText(who);
				}
			}).addSheetItem("女儿", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					who="女儿";
					tv_ins_who.setText(who);
				}
			}).show();
	}

	/**
	 * Percent-encodes with UTF-8 and passes null through as null; every Java platform supports
	 * UTF-8, so the IllegalStateException branch is not expected to be reached.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Left empty; replies arrive through the callback passed to HttpHelper.post instead.
	 */
	@Override
	public void update(String result, String request) {

	}
}
