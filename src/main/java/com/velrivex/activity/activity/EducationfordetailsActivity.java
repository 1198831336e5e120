/*
 * Loads one early-education activity by the ID_KEY extra and fills the name, cover image, picture
 * list and content from the first object of the returned JSON array. A loading dialog is shown
 * before the request. It is closed either in the failure callback or after myHandler has parsed
 * the result, so it never stays up after a reply.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.PhotoListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of one early-education activity, found by the "ID_KEY" extra: cover, name, content and
 * pictures.
 */
public class EducationfordetailsActivity extends BaseActivity {

	private ImageLoader universalimageloader;
	private ImageView mFaceImageView;
	private TextView mNameTextView;
	private TextView mContentTextView;
	private PhotoListAdapter mAdapter;
	private List<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_educationfordetails);
		// The same loader instance is passed to PhotoListAdapter, so the cover and the pictures
		// share it.
		universalimageloader = ToolImage.initImageLoader(this);
		mFaceImageView = (ImageView) findViewById(R.id.educationfordetails_face_image);
		mNameTextView = (TextView) findViewById(R.id.educationfordetails_name_text);
		mContentTextView = (TextView) findViewById(R.id.educationfordetails_content_text);
		CustomListView picListView = (CustomListView) findViewById(R.id.educationfordetails_pic_listview);
		picListView.setFocusable(false);
		mAdapter = new PhotoListAdapter(picList, this, universalimageloader);
		picListView.setAdapter(mAdapter);
		findViewById(R.id.educationfordetails_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showLodingDialog("加载中...");
		netWork();
	}

	/**
	 * 获取早教活动详情
	 */
	private void netWork() {
		// A missing extra is concatenated as the text null.
		String params = "id=" + getIntent().getStringExtra("ID_KEY");
		HttpHelper.post("http://service.example/service.asmx/Show_Partner_Active", params, new DataCallBack() {
			@Override
			public void onSuccessful(String result) {
				// obtainMessage ties the message to myHandler, so parsing and view updates run on
				// the thread that created the handler.
				Message msg = myHandler.obtainMessage();
				msg.obj = result;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLodingDialog();
			}
		});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Fields are filled in this order, so a parse error leaves the ones set before it
				// in place and skips the rest, while the dialog is still dismissed below.
				JSONObject object = new JSONArray(msg.obj.toString()).getJSONObject(0);
				mNameTextView.setText(URLDecoder.decode(object.getString("i_name"), "utf-8"));
				JSONArray i_face = object.getJSONArray("i_face");
				// The cover is only loaded when i_face has an entry; replace removes every literal
				// "1_" in the path.
				if (i_face.length() > 0) {
					String path = i_face.getJSONObject(0).getString("i_p").replace("1_", "");
					universalimageloader.displayImage(path, mFaceImageView, ToolImage.getFadeOptions(
							R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
				}
				JSONArray i_pic_list = object.getJSONArray("i_pic_list");
				for (int i = 0; i < i_pic_list.length(); i++) {
					// The picture paths are added as sent, without the "1_" removal applied to the
					// cover.
					picList.add(i_pic_list.getJSONObject(i).getString("i_p"));
				}
				mAdapter.notifyDataSetChanged();
				mContentTextView.setText(URLDecoder.decode(object.getString("i_content"), "utf-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			dismissLodingDialog();
		}
	};

	@Override
	public void update(String result, String tag) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the ToolImage cache when the screen closes.
		ToolImage.clearCache();
	}
}
