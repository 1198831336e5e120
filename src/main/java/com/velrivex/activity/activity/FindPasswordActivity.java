/*
 * Sends an account and a new password, with the repeated password, to the forgot-password service.
 * Only the account and the new password are checked locally. The repeat field is sent as r_pwd
 * without being compared, and the reply decides the outcome.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @功能描述：找回密码（账号、新密码）
 */
public class FindPasswordActivity extends BaseActivity {

	private EditText mAccountEditText, mNewEditText, mRepeatEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mAccountEditText = (EditText) findViewById(R.id.find_password_account_edit);
		mNewEditText = (EditText) findViewById(R.id.find_password_new_edit);
		mRepeatEditText = (EditText) findViewById(R.id.find_password_repeat_edit);
		findViewById(R.id.find_password_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.find_password_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so whitespace-only fields count as empty.
				String account = mAccountEditText.getText().toString().trim();
				String pwd = mNewEditText.getText().toString().trim();
				String rPwd = mRepeatEditText.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					showToast("请输入账号");
				} else if (TextUtils.isEmpty(pwd)) {
					showToast("请输入新密码");
				} else {
					showLodingDialog("请稍候...");
					// Each value is URL-encoded as UTF-8, so characters such as & or spaces cannot
					// break the form string; a space becomes +.
					String params = "act_id=" + encodeParam(account) + "&pwd=" + encodeParam(pwd)
							+ "&r_pwd=" + encodeParam(rPwd);
					HttpHelper.post("http://service.example/service.asmx/Mod_ForgetPsd", params, new DataCallBack() {

						@Override
						public void onSuccessful(String content) {
							dismissLodingDialog();
							// A null message from getErrorMsg means success; otherwise the
							// server's message is shown and the screen stays open.
							String str = JSONUtils.getErrorMsg(content);
							if (str != null) {
								showToast(str);
							} else {
								showToast("修改成功，请重新登录！");
								finish();
							}
						}

						@Override
						public void onFailure(int errorCode) {
							// On failure the loading dialog is closed without any message.
							dismissLodingDialog();
						}
					});
				}
			}
		});
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java, so this checked exception is only rewrapped as an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void update(String result, String request) {
	}
}
