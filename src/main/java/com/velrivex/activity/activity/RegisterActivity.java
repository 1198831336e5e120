/*
 * Runs the first registration step. It checks that an account and a password were entered, then
 * posts them with the optional invitation code through HttpRequestBase. When update is called back
 * for that URL without an error message, it opens RegisterNextActivity with the same three values.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述：注册一界面（账号、密码、邀请码）
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Also used in update to recognise which request a result belongs to.
	 */
	private static final String URL_REG_1 = "http://api.example/service.asmx/Get_Reg_1_New";

	private EditText mAccountEditText, mPasswordEditText, mInvitationEditText;
	/**
	 * Kept in fields because update, which runs later, forwards them to the next screen.
	 */
	private String account, password, invitationCd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mAccountEditText = (EditText) findViewById(R.id.register_account_edit);
		mPasswordEditText = (EditText) findViewById(R.id.register_password_edit);
		mInvitationEditText = (EditText) findViewById(R.id.register_invitation_edit);
		findViewById(R.id.register_back_image).setOnClickListener(mClickListener);
		findViewById(R.id.register_next_btn).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_back_image:// 返回
				finish();
				break;
			case R.id.register_next_btn:// 下一步
				account = mAccountEditText.getText().toString().trim();
				password = mPasswordEditText.getText().toString().trim();
				invitationCd = mInvitationEditText.getText().toString().trim();
				// The invitation code may be empty; only the account and the password are
				// required.
				if (TextUtils.isEmpty(account)) {
					showToast("请输入账号");
				} else if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("act_id", account);
					params.put("psd", password);
					params.put("invitationCd", invitationCd);
					// This activity is passed both as context and as the receiver of update.
					new HttpRequestBase(URL_REG_1, params, RegisterActivity.this, RegisterActivity.this).getDataforVolley();
				}
				break;
			}
		}
	};

	/**
	 * Volley在主线程返回结果
	 */
	@Override
	public void update(String result, String request) {
		if (request.equals(URL_REG_1)) {
			String str = JSONUtils.getErrorMsg(result);
			if (str != null) {
				showToast(str);
			} else {
				Intent intent = new Intent(this, RegisterNextActivity.class);
				intent.putExtra("ACCOUNT_KEY", account);
				intent.putExtra("PASSWORD_KEY", password);
				intent.putExtra("invitationCd", invitationCd);
				// This screen is not finished, so Back from the next step returns here.
				startActivity(intent);
			}
		}
	}
}
