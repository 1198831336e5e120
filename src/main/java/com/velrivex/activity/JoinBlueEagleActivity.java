/*
 * Runs a sign-up form that collects a name, age and phone number from text fields, a gender and a
 * city from pop-up dialogs, and training items from five checkboxes, then posts them to a web
 * service. The dialog callbacks and the checkbox listener fill the shared fields gender, babyCity
 * and types. The finish button runs isEmpty first, which also reads the text fields into name, age
 * and phone, so it must run before the request parameters are built. The reply is parsed on the
 * callback thread, and the result toast is shown on the UI thread.
 */
package com.velrivex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.inter.ISelectSexListener;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.MyDialog;
import com.dorrolix.pickaddress.ChangeAddressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JoinBlueEagleActivity extends BaseActivity {

	private EditText et_name;
	private EditText et_age;
	private EditText et_phone;
	
	/**
	 * gender holds "1" or "2" from the sex dialog, and babyCity holds the city picked in the city
	 * dialog. name, age and phone are read again from the text fields on every tap of the finish
	 * button.
	 */
	String name,gender,babyCity,age,phone;
	
	private TextView tv_city;
	private TextView tv_sex;
	
	private LinearLayout chooseCity;
	private LinearLayout chooseSex;
	private CheckBox cb_zaojiao,cb_huli,cb_yy,cb_baojian,cb_yiliao;
	/**
	 * Holds the trimmed labels of the checked boxes, in the order they were checked.
	 */
	private List<String> types = new ArrayList<String>();
	String type;
	String toastText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_blue_eagle);
		et_name = (EditText) findViewById(R.id.et_blue_name);
		et_age = (EditText) findViewById(R.id.et_blue_age);
		et_phone = (EditText) findViewById(R.id.et_blue_phone);
		
		cb_zaojiao = (CheckBox) findViewById(R.id.cb_type_zaojiao);
		cb_huli = (CheckBox) findViewById(R.id.cb_type_huli);
		cb_yy = (CheckBox) findViewById(R.id.cb_type_yingyang);
		cb_baojian = (CheckBox) findViewById(R.id.cb_type_baojian);
		cb_yiliao = (CheckBox) findViewById(R.id.cb_type_yiliao);
		cb_zaojiao.setOnCheckedChangeListener(myChange);
		cb_huli.setOnCheckedChangeListener(myChange);
		cb_yy.setOnCheckedChangeListener(myChange);
		cb_baojian.setOnCheckedChangeListener(myChange);
		cb_yiliao.setOnCheckedChangeListener(myChange);
		
		tv_city = (TextView) findViewById(R.id.tv_blue_city);
		tv_sex = (TextView) findViewById(R.id.tv_blue_sex);
		chooseCity = (LinearLayout) findViewById(R.id.click_blue_city);
		chooseSex = (LinearLayout) findViewById(R.id.click_blue_sex);
		chooseCity.setOnClickListener(myListener);
		chooseSex.setOnClickListener(myListener);
		
		
		findViewById(R.id.btn_blue_finish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isEmpty()) {
							// Joins the labels with "|", so checking A and then B gives "A|B". The
							// i==0 branch resets type, so a value from an earlier tap is not
							// carried over.
							for (int i=0;i<types.size();i++){
								if(i==0){
									type = types.get(i);
								}else{
									type = type+"|"+types.get(i);
								}
							}
							// Each value is URL-encoded as UTF-8, so characters such as & or = and
							// Chinese text stay inside their own form field.
							String params = "name="+encode(name)+"&sex="+encode(gender)+"&address="+encode(babyCity)+"&age="+encode(age)+"&tel="+encode(phone)+"&xm="+encode(type);
							showLodingDialog("加载中...");
							HttpHelper.post("http://api.example/service.asmx/Add_LY",
									params, new DataCallBack() {
										@Override
										public void onSuccessful(String content) {
											try {
												JSONArray jArray = new JSONArray(content);
												String result = jArray.getJSONObject(0).getString("msg");
												// The request counts as a success only when the msg
												// of the first object in the returned array equals
												// "Add_LY". Any other msg leads to the failure text.
												if(result.equals("Add_LY")){
													toastText = "添加成功！";
												}else{
													toastText = "添加失败，请重试！";
												}
												// toastText is set on the callback thread and read
												// inside this runnable, which runs on the UI thread.
												runOnUiThread(new Runnable(){
													public void run() {
														showToast(toastText);
														dismissLodingDialog();
													}});
											} catch (JSONException e) {
												// If the reply is not a JSON array whose first
												// object has a msg field, only the stack trace is
												// printed.
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int reason) {
											dismissLodingDialog();
										}
									});
							// Closes the screen right after the request is started, without
							// waiting for either callback.
							finish();
						}
					}
				});
	}

	private static String encode(String value) {
		try {
			// Every Java platform must support UTF-8, so the checked exception is wrapped as an
			// unchecked one.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// Returns true when a required field is missing
	public boolean isEmpty() {
		// Checks the fields in form order and stops at the first missing one, so only one toast is
		// shown. Input is trimmed, so text that is only spaces counts as missing.
		boolean isEmpty = false;
		name = et_name.getText().toString().trim();
		age = et_age.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			showToast("请输入姓名！");
			isEmpty = true;
		}
		else if(TextUtils.isEmpty(gender)){
			showToast("请选择性别！");
			isEmpty = true;
		}
		else if(TextUtils.isEmpty(babyCity)){
			showToast("请选择居住地！");
			isEmpty = true;
		}
		else if(TextUtils.isEmpty(age)){
			showToast("请输入年龄！");
			isEmpty = true;
		}
		else if(TextUtils.isEmpty(phone)){
			showToast("请输入电话！");
			isEmpty = true;
		}else if(types.size()==0){
			showToast("请选择培训项目！");
			isEmpty = true;
		}
		return isEmpty;
	}

	private void showCity() {
		final ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
				this);
		// The picker opens preset to this province and city.
		mChangeAddressDialog.setAddress("辽宁", "大连");
		mChangeAddressDialog.show();
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

			@Override
			public void onClick(String province, String city) {
				// Only the city is kept, and the province is discarded.
				babyCity = city;
				tv_city.setText(city);
			}
		});
	}

	private void showGender() {
		MyDialog.mSelectSexDialog(this, new ISelectSexListener() {

			@Override
			public void setSex(String sex) {
				// Any choice other than "男" is stored as "2".
				if (sex.equals("男")) {
					gender = "1";
				} else {
					gender = "2";
				}
				tv_sex.setText(sex);

			}
		});
	}


	View.OnClickListener myListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from any other view id are ignored.
			switch (v.getId()) {
			case R.id.click_blue_sex:
				showGender();
				break;
			case R.id.click_blue_city:
				showCity();
				break;
			}
		}
	};



	// CheckBox监听事件
	CompoundButton.OnCheckedChangeListener myChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking restores the unchecked style and removes the first entry that matches the
			// box label. The return stops the loop after that one removal.
			if (!isChecked) {
				buttonView
						.setBackgroundResource(R.drawable.blue_eagle_check);
				buttonView.setTextColor(Color.parseColor("#ff7aa2"));
				for(int i=0;i<types.size();i++){
					if(types.get(i).equals(buttonView.getText().toString().trim())){
						types.remove(i);
						return;
					} 
				}
			} else {
				// Checking appends the label and switches the box to a filled background with
				// white text.
				types.add(buttonView.getText().toString().trim());
				buttonView.setBackgroundColor(Color.parseColor("#ff7aa2"));
				buttonView.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	};


	/**
	 * Empty override, so this screen does nothing on update.
	 */
	@Override
	public void update(String str, String path) {

	}
}
