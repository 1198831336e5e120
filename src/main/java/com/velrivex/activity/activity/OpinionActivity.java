/*
 * Sends trimmed feedback text together with the stored UID_KEY value to the feedback service.
 * Empty text is rejected before any request. On success the screen closes; on a server error its
 * message is shown.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @功能描述：意见反馈
 */
public class OpinionActivity extends BaseActivity {

	private EditText mContentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		mContentEditText = (EditText) findViewById(R.id.opinion_content_edit);
		findViewById(R.id.opinion_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.opinion_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mContentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("请输入反馈内容");
					// Returning here skips the loading dialog and the request.
					return;
				}
				showLodingDialog("请稍候...");
				// UID_KEY中的u已经编码过，原样发送
				String params = "u=" + SharedPrefrencesTool.getString(OpinionActivity.this, "UID_KEY")
						+ "&content=" + encodeParam(content);
				HttpHelper.post("http://service.example/service.asmx/FeedBack", params, new DataCallBack() {

					@Override
					public void onSuccessful(String result) {
						dismissLodingDialog();
						// Null from getErrorMsg means the feedback was accepted.
						String str = JSONUtils.getErrorMsg(result);
						if (str != null) {
							showToast(str);
						} else {
							showToast("提交成功，感谢您的反馈！");
							finish();
						}
					}

					@Override
					public void onFailure(int errorCode) {
						// Failure only closes the dialog, so the text stays in the field for
						// another try.
						dismissLodingDialog();
					}
				});
			}
		});
	}

	private static String encodeParam(String value) {
		// Only the feedback content is encoded here, as UTF-8.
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
