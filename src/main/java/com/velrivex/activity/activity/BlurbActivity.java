/*
 * Shows one product's details. onCreate reads an id from the launching intent and sends a request
 * for it. The network layer answers through update, which forwards matching responses to mHandler
 * on the main thread. The handler parses the JSON into the title, content, time, price and
 * picture-path fields, then initView binds those fields to the layout and attaches MyAdapter to
 * picList. Views are looked up only after a response arrives, and picList is filled before
 * initView runs.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.BottomScrollView;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlurbActivity extends BaseActivity {

	/**
	 * Used as Message.what for the product response.
	 */
	private static final int MSG_PRODUCT = 1;// 商品介绍
	private ImageLoader universalimageloader;
	private String id;
	private List<String> picList = new ArrayList<String>();
	private TextView mPriceTextView;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private TextView mOtimeTextView;
	private CustomListView mPhotoListView;
	private MyAdapter mAdapter;
	private String otime;
	private String content;
	private String title;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity);
		universalimageloader = ToolImage.initImageLoader(this);
		// getStringExtra returns null when the extra is absent, and that null is then put into the
		// request parameters.
		id = getIntent().getStringExtra("ID_KEY");
		gatData();
	}

	/**
	 * The activity is passed twice to HttpRequestBase, and the reply comes back through update
	 * with the request URL. The URL here and the one compared in update must match exactly.
	 */
	private void gatData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// 发送网络请求
		HttpRequestBase httpRequestBase = new HttpRequestBase(
				"http://api.demo.example/service.asmx/Show_Product", params, this, this);
		httpRequestBase.getDataforVolley();
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread and parsing and
	 * view updates happen there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRODUCT:
				String response = msg.obj.toString();
				String errorMsg = JSONUtils.getErrorMsg(response);

				// A non-null error message from JSONUtils means the body is not a product, so a
				// toast is shown and the views are bound without it.
				if (errorMsg != null) {
					showToast(errorMsg);
					initView();
				} else {
					try {
						// Only the first object of the top-level array is used. Name and content
						// arrive URL-encoded and are decoded as UTF-8, while time and price are
						// used as sent.
						JSONArray jsonarray = new JSONArray(response);
						JSONObject json = jsonarray.getJSONObject(0);
						title = URLDecoder.decode(json.getString("i_name"),
								"UTF-8");

						content = URLDecoder.decode(
								json.getString("i_content"), "UTF-8");
						otime = json.getString("i_otime");
						price = json.getString("i_price");
						JSONArray jsonArray = json.getJSONArray("i_pic");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonpic = jsonArray.getJSONObject(i);
							// replaceAll removes every "1_" in the path, not just a prefix; e.g.
							// "a/1_b.jpg" becomes "a/b.jpg".
							String pic = jsonpic.getString("i_p").replaceAll(
									"1_", "");
							picList.add(pic);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Runs even if parsing threw partway through. Fields not yet reached stay
					// null, and picList keeps whatever was added before the failure.
					initView();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void update(String mResult, String mUrl) {

		String url = "http://api.demo.example/service.asmx/Show_Product";

		// Responses for any other URL are ignored.
		if (mUrl.equals(url)) {
			Message msg = new Message();
			msg.what = MSG_PRODUCT;
			msg.obj = mResult;
			mHandler.sendMessage(msg);
		}
	}

	private void initView() {
		mPriceTextView = (TextView) findViewById(R.id.data_price_text);
		mPriceTextView.setVisibility(View.VISIBLE);
		mPriceTextView.setText(price);

		mTitleTextView = (TextView) findViewById(R.id.data_name_text);
		mTitleTextView.setText(title);
		mContentTextView = (TextView) findViewById(R.id.data_content_text);
		mContentTextView.setText(content);
		mOtimeTextView = (TextView) findViewById(R.id.data_time_text);
		mOtimeTextView.setText(otime);
		mPhotoListView = (CustomListView) findViewById(R.id.data_image_listview);
		mAdapter = new MyAdapter();
		mPhotoListView.setAdapter(mAdapter);
		BottomScrollView bottomScrollView = (BottomScrollView) findViewById(R.id.data_scrollview);
		bottomScrollView.smoothScrollTo(0, 20);

		findViewById(R.id.data_back_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Row count and items come straight from picList, with the position used as the id.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and sized only when there is no recycled view. Recycled rows reuse
			// the holder stored in their tag, and the size set here carries over with it.
			if (convertView == null) {
				convertView = LayoutInflater.from(BlurbActivity.this).inflate(
						R.layout.listview_bigphoto_item, parent, false);
				holder = new ViewHolder();
				holder.picImageView = (ImageView) convertView
						.findViewById(R.id.bigphotoitem_photo_image);
				// 设置图片的长宽
				int w2 = SharedPrefrencesTool.getInt(BlurbActivity.this,
						"SCREEN_WIDTH_KEY") - 40;
				MySetViewSizeTool.setViewHeighe(holder.picImageView, w2, w2);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			String path = picList.get(position);
			// The loader fills the holder's ImageView from the path, using display options built
			// by ToolImage from the three drawables.
			universalimageloader.displayImage(path, holder.picImageView,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.jiazai));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView picImageView;
	}

}
