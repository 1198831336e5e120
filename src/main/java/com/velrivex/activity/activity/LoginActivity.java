/*
 * Signs the user in and prepares the session that other screens use. On entry it clears UID_KEY
 * and pre-fills the saved account and password. The login button sends name, password and device
 * token through HttpRequestBase, and update forwards the login reply to mHandler as MSG_LOGIN.
 * That handler copies the profile into a User and SharedPreferences, builds the RSA-encrypted "u"
 * token stored as UID_KEY, marks the app logged in and clears the local record table. It then
 * requests the record list; MST_RECORD parses those records into DBManager, broadcasts a refresh
 * and finishes, so the loading dialog spans both requests.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.DateSqlit;
import com.velrivex.activity.info.User;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.EncryptionTool;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.RsaHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名：LoginActivity
 * @功能描述：登录页面
 */
public class LoginActivity extends BaseActivity {

	/**
	 * 登录请求
	 */
	private static final int MSG_LOGIN = 1;
	/**
	 * 记录列表请求
	 */
	private static final int MST_RECORD = 2;
	// RSA公钥
	private PublicKey publicKey;
	/**
	 * 获取公钥加密后的数据
	 */
	private String rasPass;
	/**
	 * 输入的密码
	 */
	private String password;
	/**
	 * 获取到的账号 
	 */
	private String account;
	/**
	 * 账号输入框
	 */
	private EditText mAccountEditText;
	/**
	 * 密码输入框
	 */
	private EditText mPasswordEditText;
	/**
	 * 数据库管理类
	 */
	private DBManager dbManager;
	/**
	 * The application object receives the User and the logged-in flag once the login reply
	 * succeeds.
	 */
	private BaseApplication app;
	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		// The previous token is cleared so that no screen sends a stale "u" value until a new one
		// is written after a successful login.
		SharedPrefrencesTool.putString(this, "UID_KEY","");
		initView();
	    initEvent();
	}
	/**
	 * 功能：主要为了控件初始化
	 */
	private void initView() {
		setContentView(R.layout.activity_login);
		//初始化账号输入框
		mAccountEditText = (EditText) findViewById(R.id.login_account_edit);
		//初始化密码输入框
		mPasswordEditText = (EditText) findViewById(R.id.login_passwrord_edit);
		// The values restored here are the raw field texts saved after the last successful login,
		// so a returning user sees both fields filled.
		String accTxt = SharedPrefrencesTool.getString(this, "ACCOUNT_KEY");
		String passTxt = SharedPrefrencesTool.getString(this,"PASSWORD_KEY");
		mAccountEditText.setText(accTxt);
		mPasswordEditText.setText(passTxt);
		dbManager = new DBManager(this);
	}
	
	
	/**
	 * 功能：初始化事件
	 */
	private void initEvent() {
		// All four clickable views share mClickListener, which dispatches on the view id.
		findViewById(R.id.login_bace_image).setOnClickListener(mClickListener);
		findViewById(R.id.login_button).setOnClickListener(mClickListener);
		findViewById(R.id.login_register_button).setOnClickListener(mClickListener);
		findViewById(R.id.login_findpassword_text).setOnClickListener(mClickListener);
	}
	/**
	 * 控件点击事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_bace_image:// 返回按钮
				finish();
				break;

			case R.id.login_button:// 登录按钮
		
				account = mAccountEditText.getText().toString().trim();
				password = mPasswordEditText.getText().toString().trim();
				// The account is checked before the password, and TextUtils.isEmpty counts null
				// and "" as empty; the request is sent only when both are non-empty.
				if (TextUtils.isEmpty(account)) {
					showToast("请输入账号");
				} else if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
				} else {
					showLodingDialog("正在登录...");
					Map<String, String> params = new HashMap<String, String>();
					params.put("i_name", account);
					params.put("i_password", password);
					String deviceToken = "";
					// The stored "deviceToken" preference is sent when present; otherwise a fixed
					// literal is sent in its place.
					if(TextUtils.isEmpty(SharedPrefrencesTool.getString(LoginActivity.this,"deviceToken"))){
						deviceToken = "flase";
					}else{
						deviceToken = SharedPrefrencesTool.getString(LoginActivity.this,"deviceToken");
					}
					params.put("deviceToken", deviceToken);
					params.put("system", "a");
					// This activity is passed as both context and listener, and the reply returns
					// through update(result, request), keyed by this same URL.
					new HttpRequestBase("http://api.sample-host.example/service.asmx/Get_LoginNew", params, LoginActivity.this, LoginActivity.this).getDataforVolley();
				}
				break;

			case R.id.login_register_button:// 注册按钮
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				break;
			case R.id.login_findpassword_text:// 忘记密码
				startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
				break;
			default:
				break;
			}
		}

	};
	/**
	 * handler消息处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN:
				//保存个人信息到本地
				String json = msg.obj.toString();
				/**
				 * 获得服务器返回的错误
				 */
				String str = JSONUtils.getErrorMsg(json);
				// A non-null error message stops the flow here; the dialog is closed and no token
				// is built.
				if (str != null) {
					dismissLodingDialog();
					showToast(str);
				} else { 
					User user = new User();
					String id = "";
					String id_pas = "";
					try {
						// Only the first array element is read. A missing key throws
						// JSONException, which skips the remaining fields but still lets the token
						// be built with whatever id and id_pas were set, possibly "".
						JSONArray jsonArray = new JSONArray(json);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						id = jsonObject.getString("id");
						//宝宝ID
						user.setBabyID(id);
						//保存本地
						SharedPrefrencesTool.putString(LoginActivity.this, "id",id);
						user.setBabyName(jsonObject.getString("name"));
						SharedPrefrencesTool.putString(LoginActivity.this, "name",jsonObject.getString("name"));
						String facePath = jsonObject.getString("icon");
						// The server returns a relative icon path, so the site host is prepended
						// before it is stored.
						user.setBabyIcon("http://www.sample-host.example"+facePath);
						
						SharedPrefrencesTool.putString(LoginActivity.this, "icon","http://www.sample-host.example"+facePath);
						
						user.setBabyTyte(jsonObject.getString("type"));
						SharedPrefrencesTool.putString(LoginActivity.this, "type",jsonObject.getString("type"));
						user.setBabyBirthday(jsonObject.getString("birthday"));
						SharedPrefrencesTool.putString(LoginActivity.this, "birthday",jsonObject.getString("birthday"));
						user.setBabySex(jsonObject.getString("gender"));
						SharedPrefrencesTool.putString(LoginActivity.this, "gender",jsonObject.getString("gender"));
						user.setCode(jsonObject.getString("Code"));
						SharedPrefrencesTool.putString(LoginActivity.this, "Code",jsonObject.getString("Code"));
						user.setBabyID_C(jsonObject.getString("id_c"));
						SharedPrefrencesTool.putString(LoginActivity.this, "id_c",jsonObject.getString("id_c"));
						id_pas = jsonObject.getString("id_c");
						user.setBabyVIP(jsonObject.getString("vip"));
						SharedPrefrencesTool.putString(LoginActivity.this, "vip",jsonObject.getString("vip"));
						user.setBabyVIP_Time(jsonObject.getString("vip_time"));
						SharedPrefrencesTool.putString(LoginActivity.this, "vip_time",jsonObject.getString("vip_time"));
						user.setMonths_age(jsonObject.getString("months_age"));
						SharedPrefrencesTool.putString(LoginActivity.this, "months_age",jsonObject.getString("months_age"));
						// Every 市 and 县 character is removed, so "杭州市" is stored as "杭州".
						String city = jsonObject.getString("city").replace("市", "");
						city = city.replace("县", "");
						user.setBabyCity(city);
						SharedPrefrencesTool.putString(LoginActivity.this, "city",city);
						user.setBabyJifen(jsonObject.getString("baby_jifen"));
						SharedPrefrencesTool.putString(LoginActivity.this, "baby_jifen",jsonObject.getString("baby_jifen"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					user.setBabyAccount(account);
					user.setBabyPassword(password);
					// Plaintext token format is id|account|id_c, e.g. "12|acct|34"; the account is
					// read from the field as typed, untrimmed.
					String params = id+"|"+mAccountEditText.getText().toString()+"|"+id_pas;
					String rsaParams = "";
					try {
						// The key is rebuilt from the embedded Base64 string on each login. The
						// encrypted text is URL-encoded so it survives inside a form body. On any
						// exception the error is only printed, and rsaParams keeps whatever value
						// it had reached.
						publicKey = EncryptionTool.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMWVTQFCgkLZMI6urrhZhYZQBGbklBMMiM7Fgj3U2AdDF5JPlS9QTelps176BGnrFD4aKT1SSiFyGpwpvh1Z6YQj27Y65FEZKbjCr5jD7AmUFgGOvYmAvkIfU4TGj6BVjmQKw2GUJaF/56VFRPxv9bq4IcOnmKa6rg7a1Zf+VUnwIDAQAB");
						rsaParams = RsaHelper.encryptDataFromStr(params, publicKey);
						rsaParams =  URLEncoder.encode(rsaParams,"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//保存参数到本地
					SharedPrefrencesTool.putString(LoginActivity.this, "UID_KEY",rsaParams);
					// The initialization call's reply is only logged, and its failure does not
					// stop the login.
					HttpHelper.post("http://api.sample-host.example/service.asmx/Initialization_course","u="+rsaParams, new DataCallBack() {
						
						@Override
						public void onSuccessful(String content) {
							Log.e("Json", content);
						}
						
						@Override
						public void onFailure(int errorCode) {
							System.out.println("---------------------------"+errorCode);
						}
					});
					// Raw field texts are saved so that initView can pre-fill them next time.
					SharedPrefrencesTool.putString(LoginActivity.this, "ACCOUNT_KEY",mAccountEditText.getText().toString());
					SharedPrefrencesTool.putString(LoginActivity.this, "PASSWORD_KEY",mPasswordEditText.getText().toString());
					app.setUser(user);
					//保存登录
					SharedPrefrencesTool.putInt(LoginActivity.this, "isLogin", 1);
					// The in-memory flag mirrors the "isLogin" preference written just above.
					app.setLogging(true);
					// Local records are cleared before the list request, so after addDatas the
					// table holds only this account's data.
					dbManager.deleteDate();
					String p = "u="+rsaParams;
					// Sent with the new token. On failure the dialog closes and the screen stays
					// open for a retry.
					HttpHelper.post("http://api.sample-host.example/service.asmx/GetYyRecordList", p, new DataCallBack() {

						@Override
						public void onSuccessful(String content) {
							Message msg = new Message();
							msg.what = MST_RECORD;
							msg.obj = content;
							Log.e("", content);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int errorCode) {
							System.out.println("---------------------------"+errorCode);
							dismissLodingDialog();
							showToast("连接失败，请稍后再试！");
						}
					});
				}
				break;
			case MST_RECORD:
				// Second stage: the record list for the user who just logged in.
				String recordJson = msg.obj.toString();
				/**
				 * 获得服务器返回的错误
				 */
				String recordErrorMsg = JSONUtils.getErrorMsg(recordJson);
				if (recordErrorMsg != null) {
					dismissLodingDialog();
					showToast(recordErrorMsg);
				} else {
					try {
						JSONArray jsonArray = new JSONArray(recordJson);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						// Records sit under "list" in the first array element.
						JSONArray listArray = jsonObject.getJSONArray("list");
						ArrayList<DateSqlit> records = new ArrayList<DateSqlit>();
						for (int i = 0; i < listArray.length(); i++) {
							JSONObject iObject = listArray.getJSONObject(i);
							String br_direction = iObject.getString("br_direction");
							String tunye = iObject.getString("tunye");
							String meal_time = iObject.getString("meal_time");
							// meal_time, milk_amount, sleep_time, fushi_sort, milk_time_m and
							// defecate_color are URL-decoded as UTF-8; br_direction, tunye,
							// i_otime and isBath are stored as received.
							meal_time = URLDecoder.decode(meal_time, "UTF-8");
							String milk_amount = iObject.getString("milk_amount");
							milk_amount = URLDecoder.decode(milk_amount, "UTF-8");
							String sleep_time = iObject.getString("sleep_time");
							sleep_time = URLDecoder.decode(sleep_time, "UTF-8");
							String date = iObject.getString("i_otime");

							String fushi_sort = iObject.getString("fushi_sort");
							fushi_sort = URLDecoder.decode(fushi_sort, "UTF-8");
							String milk_time_m = iObject.getString("milk_time_m");
							milk_time_m = URLDecoder.decode(milk_time_m, "UTF-8");
							String defecate_color = iObject.getString("defecate_color");
							defecate_color = URLDecoder.decode(defecate_color, "UTF-8");
							String isBath = iObject.getString("isBath");

							DateSqlit record = new DateSqlit();
							record.setDate(date);
							record.setDirection(br_direction);
							record.setTunye(tunye);
							record.setMealTime(meal_time);
							record.setMilkAmount(milk_amount);
							record.setSleepTime(sleep_time);
							record.setFushiSort(fushi_sort);
							record.setDefecateColor(defecate_color);
							record.setMilkTime(milk_time_m);
							record.setIsbath(isBath);
							records.add(record);
						}
						// Records are collected first and written together, so an exception on any
						// entry means none are stored.
						dbManager.addDatas(records);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The refresh broadcast and finish happen even if parsing failed, because both
					// exceptions are only printed.
					sendBroadcast(new Intent("com.everyday.teach.refresh"));
					dismissLodingDialog();
					finish();
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 请求数据更新
	 */
	@Override
	public void update(String result, String request) {
		 // Only the login URL is handled here; replies for any other request are ignored.
		 if (request.equals("http://api.sample-host.example/service.asmx/Get_LoginNew")) {
			Message msg =new Message();
			msg.what = MSG_LOGIN;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

	}
}
