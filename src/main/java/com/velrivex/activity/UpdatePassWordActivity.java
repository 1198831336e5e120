/*
 * Changes the password of the signed-in user. netWork sends the stored UID, the old password and
 * both new entries to the service, and myHandler decides the outcome from the reply's msg field.
 * The value Err_Normal shows the server's msg_word and leaves the user on this screen. Any other
 * value is treated as success: the login state is wiped and LoginActivity is opened. A reply that
 * cannot be parsed keeps the login, because the change cannot be confirmed.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//密码管理页面
public class UpdatePassWordActivity extends BaseActivity {
	
	/**
	 * Both new-password entries are sent as pwd and r_pwd, and the reply decides whether they are
	 * accepted.
	 */
	private EditText et_old_pwd;
	private EditText et_new_pwd1;
	private EditText et_new_pwd2;
	private Button btn_finish;
	private DBManager dbManager;
	BaseApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		dbManager = new DBManager(this);
		setContentView(R.layout.activity_update_pass_word);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd1 = (EditText) findViewById(R.id.et_new_pwd1);
		et_new_pwd2 = (EditText) findViewById(R.id.et_new_pwd2);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		
		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLodingDialog("请稍候...");
				netWork(); //修改请求
			}
		});
	}
	
	public void netWork() {
		String mU = SharedPrefrencesTool.getString(this, "UID_KEY");
		String params = "u=" + mU;
		// Passwords are trimmed, so spaces at either end are not sent. Uri.encode keeps characters
		// such as & or = from splitting the form body. The UID on the previous line is added
		// without encoding.
		params = params + "&old_pwd=" + Uri.encode(et_old_pwd.getText().toString().trim());
		params = params + "&pwd=" + Uri.encode(et_new_pwd1.getText().toString().trim());
		params = params + "&r_pwd=" + Uri.encode(et_new_pwd2.getText().toString().trim());
		
		HttpHelper.post("http://service.example/service.asmx/Mod_Pwd", params, new DataCallBack() {

			@Override
			public void onSuccessful(String content) {
				// obtainMessage takes a Message from the pool that is already targeted at
				// myHandler; what stays 0.
				Message msg = myHandler.obtainMessage();
				msg.obj = content;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {
				dismissLodingDialog();
				showToast("连接失败，请稍后再试！");
			}
		});
	}

	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				String result = null;
				String json = msg.obj.toString();
				JSONArray jsonArray = new JSONArray(json);
				JSONObject j = jsonArray.getJSONObject(0);
				String m = j.getString("msg");
				// Only Err_Normal counts as an error. Any other msg value, including one the
				// screen does not know, goes to the success path.
				if (m.equals("Err_Normal")) {
					result = j.getString("msg_word");
					dismissLodingDialog();
					showToast(result);
				} else {
					showToast("修改成功，请重新登录！");
					// The blank UID, isLogin set to 0, the local database delete and
					// app.setLogging(false) together mark the user as logged out before the login
					// screen opens.
					SharedPrefrencesTool.putString(UpdatePassWordActivity.this,
							"UID_KEY", "");
					SharedPrefrencesTool.putInt(UpdatePassWordActivity.this,
							"isLogin", 0);
					
					dbManager.deleteDate();
					app.setLogging(false);
					dismissLodingDialog();
					startActivity(new Intent(UpdatePassWordActivity.this,
							LoginActivity.class));
					// This activity finishes so Back cannot return to a screen tied to the old
					// session.
					finish();

				}
			} catch (JSONException e) {
				// 返回内容无法解析，不能确认已修改，保留登录
				dismissLodingDialog();
				showToast("连接失败，请稍后再试！");
			}
		}
	};

	@Override
	public void update(String result, String request) {
		
	}

}
