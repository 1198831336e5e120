/*
 * Lets the logged-in user redeem an invite code. If the user held by the application already has a
 * code, the screen opens locked and shows it. Otherwise the button posts the stored user id and
 * the URL-encoded code to a web service. The reply's msg sets the button text and flag, then the
 * UI thread updates the screen. On success it also locks the inputs and stores the code and a
 * permanent VIP value, both in the application's User and in shared preferences.
 */
package com.velrivex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.User;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteCodeActivity extends BaseActivity {

//	邀请码

	EditText et_yaoqingma;
	Button btn_invite_code;

	/**
	 * Source of the logged-in User, read at start and replaced after a successful activation.
	 */
	BaseApplication app;

	/**
	 * yqm holds the submitted code; btnText and flag carry the parsed result from the HTTP
	 * callback to the UI runnable.
	 */
	String yqm;
	String btnText;
	boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		app = (BaseApplication) getApplication();
		et_yaoqingma = (EditText) findViewById(R.id.et_yaoqingma);
		btn_invite_code = (Button) findViewById(R.id.btn_invite_code);

		// A stored code means the user has already activated, so the input and button are disabled
		// and the success text is shown.
		if (!TextUtils.isEmpty(app.getLoginUser().getCode())) {
			et_yaoqingma.setText(app.getLoginUser().getCode());
			et_yaoqingma.setEnabled(false);
			et_yaoqingma.setCursorVisible(false);
			btn_invite_code.setText("已激活，永久享用成长跟踪体系。");
			btn_invite_code.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_record), null,
					null, null);
			btn_invite_code.setEnabled(false);

		}

		btn_invite_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				yqm = et_yaoqingma.getText().toString().trim();
				if (TextUtils.isEmpty(yqm)) {
					showToast("请输入邀请码");
				} else {
					String u_id = SharedPrefrencesTool.getString(
							InviteCodeActivity.this, "UID_KEY");
					// The code is URL-encoded, but the user id is appended as read.
					String parmas = "u=" + u_id + "&code=" + encodeParam(yqm);
					Log.e("Json", parmas);
					showLodingDialog("加载中...");
					HttpHelper
							.post("http://service.example/service.asmx/Activation_invitation_code",
									parmas, new DataCallBack() {

										@Override
										public void onSuccessful(String content) {
											// 读取json
											try {
												Log.e("Json", content);
												// Takes msg from the first object of the reply
												// array; "Err_Normal" means the code was rejected,
												// and anything else counts as activated.
												String msg = new JSONArray(
														content)
														.getJSONObject(0)
														.getString("msg");
												if (msg.equals("Err_Normal")) {
													btnText = "未激活，请检查邀请码是否正确。";
													flag = false;
												} else {
													btnText = "已激活，永久享用成长跟踪体系。";
													flag = true;
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

											// Views are changed only on the UI thread, since the
											// callback may run on a worker thread.
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													dismissLodingDialog();
													btn_invite_code
															.setText(btnText);
													if (flag) {
														btn_invite_code.setEnabled(false);
														et_yaoqingma.setEnabled(false);
														et_yaoqingma
																.setCursorVisible(false);
														btn_invite_code
																.setCompoundDrawablesWithIntrinsicBounds(
																		getResources()
																				.getDrawable(
																						R.drawable.icon_record),
																		null,
																		null,
																		null);
														// Success is recorded in the application's User and
														// under the "Code" and "vip" preference keys, so the
														// values are kept in preferences as well as in
														// memory.
														User u = app.getLoginUser();
														u.setCode(yqm);
														SharedPrefrencesTool
																.putString(
																		InviteCodeActivity.this,
																		"Code",
																		yqm);
														u.setBabyVIP("永久");
														SharedPrefrencesTool
																.putString(
																		InviteCodeActivity.this,
																		"vip",
																		"永久");
														app.setUser(u);
													}
												}
											});
										}

										@Override
										public void onFailure(int errorCode) {
											// Failure only dismisses the dialog; the button keeps
											// its text and stays enabled so the user can retry.
											dismissLodingDialog();
										}
									});
				}
			}
		});
	}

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

	@Override
	public void update(String result, String request) {
	}
}
