/*
 * Lets the user change the baby's name. Save trims the text, rejects an empty value, and posts the
 * user id plus the URL-encoded name to the user-info update service. The success callback hands
 * the raw response to mHandler. mHandler shows the server's error text, or on success stores the
 * name on the logged-in user and in shared preferences, then closes the screen.
 */
package com.velrivex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.User;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangeNameActivity extends BaseActivity {

	BaseApplication app;
	private ImageView img_clear_all;
	private TextView tv_save;
	private EditText et_new_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		app = (BaseApplication) getApplication();
		img_clear_all = (ImageView) findViewById(R.id.img_clear_all);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_new_name = (EditText) findViewById(R.id.et_new_name);

		img_clear_all.setOnClickListener(myListener);

		tv_save.setOnClickListener(myListener);

	}

	View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_save:
				String name = et_new_name.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {

					String mU = SharedPrefrencesTool.getString(
							ChangeNameActivity.this, "UID_KEY");
					// Example: for the name "Anna Lee" the body becomes
					// "u=<id>&i_item=baby_name&i_value=Anna+Lee", since URLEncoder encodes a space
					// as "+".
					String nameparams = "u=" + mU
							+ "&i_item=baby_name&i_value=" + encodeParam(name);

					HttpHelper.post("http://service.example/service.asmx/Mod_UserInfo", nameparams,
							new DataCallBack() {

								@Override
								public void onSuccessful(String content) {
									Message msg = mHandler.obtainMessage();
									msg.obj = content;
									Log.e("", content);
									mHandler.sendMessage(msg);
								}

								// A failed request is ignored. The screen stays open with no
								// message.
								@Override
								public void onFailure(int errorCode) {
								}

							});

				} else {
					showToast("昵称不能为空");
				}
				break;
			case R.id.img_clear_all:
				et_new_name.setText("");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * UTF-8 support is required on every Java platform, so the IllegalStateException branch is not
	 * expected to be reached.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void update(String result, String request) {

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			// A non-null result means the server reported an error. Null is treated as success.
			String str = JSONUtils.getErrorMsg(json);
			if (str != null) {
				showToast(str);
			} else {
				User user = app.getLoginUser();
				// Reads the text box again when the response arrives, so the stored name is
				// whatever the box holds at that moment.
				user.setBabyName(et_new_name.getText().toString().trim());
				SharedPrefrencesTool.putString(ChangeNameActivity.this, "name", user.getBabyName());
				showToast("修改成功");
				finish();
			}
		}
	};
}
