/*
 * Fetches the early-education list one page of 20 at a time and appends each page to the list
 * shown by EducationListAdapter. The request runs first from onCreate, and again on each
 * pull-to-load-more after page is raised. The response goes through mHandler, which parses it into
 * ZaoJiaoActivity items on the handler's thread, appends them and stops the load-more footer.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.EducationListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.info.ZaoJiaoActivity;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of early-education activities (sort=3), opened from the home page's 早教 link. Each
 * row opens EducationfordetailsActivity through EducationListAdapter.
 */
public class EducationActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private static final int MSG_MORE = 1;

	private BaseApplication app;
	private XListView mXListView;
	private EducationListAdapter mAdapter;
	/**
	 * The adapter holds this same list, so appending to it followed by notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private List<ZaoJiaoActivity> zaoJiaoList = new ArrayList<ZaoJiaoActivity>();
	/**
	 * 1-based page number sent as Page_No.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education);
		app = (BaseApplication) getApplication();
		initView();
		gatData();
	}

	private void initView() {
		mXListView = (XListView) findViewById(R.id.education_listview);
		mXListView.setPullLoadEnable(true);
		// Only appending is supported, which is why onRefresh does nothing.
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		mAdapter = new EducationListAdapter(zaoJiaoList, this);
		mXListView.setAdapter(mAdapter);
		findViewById(R.id.education_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取早教活动列表
	 */
	private void gatData() {
		String city = "";
		// When nobody is logged in, the city parameter is sent empty.
		if (app.isLogging())
			city = app.getLoginUser().getBabyCity();
		// For example, the third page of a logged-out user is sent as
		// sort=3&i_city=&Page_No=3&Page_Size=20.
		String params = "sort=3" + "&i_city=" + city + "&Page_No=" + page
				+ "&Page_Size=20";
		HttpHelper.post("http://api.example/service.asmx/Show_LamajieMore_New", params, new DataCallBack() {
			@Override
			public void onSuccessful(String content) {
				// The result is handed to mHandler so that parsing and list changes run on the
				// thread that created the handler.
				Message msg = new Message();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {
				mXListView.stopLoadMore();
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what are ignored.
			if (msg.what != MSG_MORE) {
				return;
			}
			try {
				JSONArray jsonArr = new JSONArray(msg.obj.toString());
				// The response is a JSON array whose first object carries the rows under I_List.
				JSONArray i_list = jsonArr.getJSONObject(0).getJSONArray("I_List");
				for (int i = 0; i < i_list.length(); i++) {
					JSONObject result = i_list.getJSONObject(i);
					ZaoJiaoActivity zaojiao = new ZaoJiaoActivity();
					zaojiao.setId(result.getString("id"));
					zaojiao.setI_name(URLDecoder.decode(result.getString("i_name"), "UTF-8"));
					zaojiao.setI_otime(result.getString("i_otime"));
					// As on the home page, the list shows the full picture: "1_" marks the thumbnail.
					zaojiao.setI_face(result.getJSONArray("i_face").getJSONObject(0)
							.getString("i_p").replaceAll("1_", ""));
					// If a row fails to parse, the rows before it stay appended and the footer is
					// still stopped below.
					zaoJiaoList.add(zaojiao);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mXListView.stopLoadMore();
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		page++;
		gatData();
	}

	@Override
	public void update(String result, String url) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the ToolImage cache when the screen closes.
		ToolImage.clearCache();
	}
}
