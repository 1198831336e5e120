/*
 * Shows a paged list of products fetched from the list endpoint with sort=5, filtered by the
 * logged-in user's baby city, which is empty when nobody is logged in. onCreate wires the
 * XListView and asks for the first page, and each pull-up calls getData again for the next page.
 * The HTTP callback hands the raw response to myHandler. myHandler parses the items, appends them
 * to arr and refreshes ThisAdapter, so arr only grows and the adapter renders whatever it holds.
 * Tapping a row's button opens MYChanPinItemActivity with that product's id.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.info.HotMomChanPin;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChanPinListActivity extends Activity {

	BaseApplication app;
	/**
	 * Starts at 0 and getData increments it before building the request, so the call from onCreate
	 * asks for Page_No=1 and each later load-more asks for the next page.
	 */
	int page;

	Intent intent;
	ThisAdapter myadapter;
	XListView lv_bx_chanpin2;

	ImageLoader universalimageloader;
	/**
	 * Rows shown by ThisAdapter; filled only in myHandler, in response order, and never cleared,
	 * so successive pages accumulate.
	 */
	List<HotMomChanPin> arr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chan_pin_list);
		app = (BaseApplication) getApplication();
		lv_bx_chanpin2 = (XListView) findViewById(R.id.lv_bx_chanpin2);
		lv_bx_chanpin2.setFocusable(false);
		universalimageloader = ToolImage.initImageLoader(this);
		arr = new ArrayList<HotMomChanPin>();
		myadapter = new ThisAdapter();
		lv_bx_chanpin2.setPullLoadEnable(true);
		// Only the pull-up footer is active, which is why onRefresh below is left empty.
		lv_bx_chanpin2.setPullRefreshEnable(false);
		lv_bx_chanpin2
				.setXListViewListener(new me.maxwin.view.XListView.IXListViewListener() {

					@Override
					public void onRefresh() {

					}

					@Override
					public void onLoadMore() {
						getData();

					}
				});

		lv_bx_chanpin2.setAdapter(myadapter);
		getData();

	}

	private void getData() {
		page++;

		String city = "";
		if (app.isLogging()) {
			city = app.getLoginUser().getBabyCity();
		}
		// Without a login the city is empty, giving for the first call
		// "sort=5&i_city=&Page_No=1&Page_Size=20"; the city is appended as is, without URL
		// encoding.
		String params = "sort=5&i_city=" + city + "&Page_No=" + page
				+ "&Page_Size=20";
		HttpHelper.post("http://api.example/service.asmx/Show_LamajieMore_New",
				params, new DataCallBack() {

					@Override
					public void onSuccessful(String content) {

						// The response is routed through the handler so that parsing, changes to
						// arr and notifyDataSetChanged run on the thread that created myHandler
						// rather than inside the callback.
						Message msg = myHandler.obtainMessage();
						msg.obj = content;
						Log.e("Json", content);
						myHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int errorCode) {
						// The footer spinner is stopped and page stepped back, so the next
						// load-more asks for the page that failed again.
						lv_bx_chanpin2.stopLoadMore();
						page--;
						Toast.makeText(MyChanPinListActivity.this, "连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();

					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hotmom_bxdz, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * it is bound to the main thread's looper and every change to arr happens there.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Expects a JSON array whose first element holds "I_List". Any missing key throws
			// JSONException, which drops the rest of the page; the footer still stops.
			String json = msg.obj.toString();
			try {
				JSONArray jsonArr = new JSONArray(json);
				JSONObject object = jsonArr.getJSONObject(0);
				JSONArray i_list = object.getJSONArray("I_List");
				for (int i = 0; i < i_list.length(); i++) {
					JSONObject result = i_list.getJSONObject(i);
					String id = result.getString("id");
					String name = result.getString("i_name");
					String price = result.getString("i_price");
					String intr = result.getString("i_characteristic");
					JSONArray i_pic = result.getJSONArray("i_pic");
					// Only the first picture is kept; an item without a picture is skipped.
					if (i_pic.length() == 0)
						continue;
					JSONObject i_p = i_pic.getJSONObject(0);
					String pic = i_p.getString("i_p");
					HotMomChanPin map = new HotMomChanPin();
					// Name and characteristic are URL-decoded as UTF-8; if decoding throws, the
					// setters after the failing call are skipped but the half-filled item is still
					// added to arr.
					try {
						map.setName(URLDecoder.decode(name, "utf-8"));
						map.setId(id);
						map.setPic(pic);
						map.setPrice(price);
						map.setIntr(URLDecoder.decode(intr, "utf-8"));

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					arr.add(map);

				}

				// The footer is stopped before the refresh whether the page brought items or not,
				// so the user can always pull for the next page.
				lv_bx_chanpin2.stopLoadMore();
				myadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				System.out.println("JSONException");
				e.printStackTrace();
				lv_bx_chanpin2.stopLoadMore();
				myadapter.notifyDataSetChanged();
			}

		}
	};

	class ThisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.item_bx_chanpin, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView
						.findViewById(R.id.img_chanpin_header);
				holder.name = (TextView) convertView.findViewById(R.id.tv_chanpin_name);
				holder.intr = (TextView) convertView.findViewById(R.id.tv_chanpin_intr);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_chanpin_price);

				holder.btn_liji_canyu = (Button) convertView
						.findViewById(R.id.btn_liji_canyu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HotMomChanPin map = arr.get(position);

			universalimageloader.displayImage(map.getPic(), holder.header,
					ToolImage.getFadeOptions(R.drawable.jiazai2,
							R.drawable.jiazai2, R.drawable.ic_launcher));

			holder.name.setText(map.getName());
			holder.intr.setText(map.getIntr());
			holder.price.setText(map.getPrice());
			// The listener is replaced on every bind, so a recycled row opens the product at its
			// current position rather than the one it was first built for.
			holder.btn_liji_canyu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyChanPinListActivity.this,
							MYChanPinItemActivity.class);
					intent.putExtra("id", arr.get(position).getId());

					startActivity(intent);

				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView header;
			TextView name, intr, price;

			Button btn_liji_canyu;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image cache held by ToolImage once the list is gone.
		ToolImage.clearCache();
	}

}
