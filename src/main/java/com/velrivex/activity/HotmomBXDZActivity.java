/*
 * Shows a paged list of products loaded from a remote service and opens a detail screen for a
 * chosen product. onCreate sets up the list and adapter, then calls getData. getData requests the
 * next page, and the reply is passed to myHandler. myHandler parses the reply and appends the
 * items to arr, which ThisAdapter reads to draw rows. arr and page are shared across calls, so arr
 * and myadapter must exist before the first getData, because the handler writes to both.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.velrivex.activity.db.SharedPrefrencesTool;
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

public class HotmomBXDZActivity extends Activity {
	BaseApplication app;
	XListView lv_bx_chanpin2;
	ThisAdapter myadapter;
	ImageLoader universalimageloader;
	List<HotMomChanPin> arr;
	Intent intent;
	/**
	 * Number of the last requested page. It starts at 0, so the first getData asks for page 1 and
	 * each later load-more asks for the next page.
	 */
	int page;
	/**
	 * Parses one page of results on the main thread. The reply is expected as a JSON array whose
	 * first element holds "I_List"; any missing key aborts the rest of the page, and the list is
	 * still refreshed and told loading stopped.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj holds the raw reply string that onSuccessful in getData put there.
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
					// items without a picture are skipped
					if (i_pic.length() != 0) {
						JSONObject i_p = i_pic.getJSONObject(0);
						String pic = i_p.getString("i_p");
						HotMomChanPin map = new HotMomChanPin();
						try {
							// Only the name and the characteristic are URL-decoded as UTF-8; id,
							// price and picture are stored as received. If decoding throws, the
							// item is still added with whatever fields were already set.
							map.setName(URLDecoder.decode(name, "utf-8"));
							map.setId(id);
							map.setPic(pic);
							map.setPrice(price);
							map.setIntr(URLDecoder.decode(intr, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// Items are only appended and never cleared, since pull-to-refresh is
						// disabled, so each page extends the list.
						arr.add(map);

					}
				}
				// stopLoadMore ends the footer's loading state before the adapter redraws the
				// rows.
				lv_bx_chanpin2.stopLoadMore();
				myadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				System.out.println("JSONException");
				e.printStackTrace();
				lv_bx_chanpin2.stopLoadMore();
				myadapter.notifyDataSetChanged();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotmom_bxdz);
		app = (BaseApplication) getApplication();
		lv_bx_chanpin2 = (XListView) findViewById(R.id.lv_bx_chanpin2);
		lv_bx_chanpin2.setFocusable(false);
		universalimageloader = ToolImage.initImageLoader(this);
		arr = new ArrayList<HotMomChanPin>();
		myadapter = new ThisAdapter();

		// Only load-more is enabled, which is why onRefresh is left empty.
		lv_bx_chanpin2.setPullLoadEnable(true);
		lv_bx_chanpin2.setPullRefreshEnable(false);
		lv_bx_chanpin2.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {

				getData();

			}
		});
		lv_bx_chanpin2.setAdapter(myadapter);
		// Initial load, made after the adapter is attached so the first page's rows appear when
		// the handler notifies it.
		getData();
	}

	private void getData() {
		page++;
		// The city comes from the stored GPS city if it is non-empty, otherwise from the logged-in
		// user's baby city, and is an empty string if neither applies.
		String city = "";
		if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(this,
				"GPS_CITY_KEY"))) {
			city = SharedPrefrencesTool.getString(this, "GPS_CITY_KEY");
		} else {
			if (app.isLogging()) {
				city = app.getLoginUser().getBabyCity();
			}
		}
		// For example, page 3 with no city gives "sort=1&i_city=&Page_No=3&Page_Size=20", which
		// asks for a fixed page size of 20.
		String params = "sort=" + 1 + "&i_city=" + city + "&Page_No=" + page + "&Page_Size=" + 20;
		HttpHelper.post("http://service.example/service.asmx/Show_LamajieMore_New", params,
				new DataCallBack() {
					@Override
					public void onSuccessful(String content) {
						// The reply goes through myHandler, which was created with the activity
						// and so runs on the main thread, where parsing and adapter updates take
						// place.
						Message msg = myHandler.obtainMessage();
						msg.obj = content;
						myHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int errorCode) {
						// page was already incremented; it is stepped back, so the failed page is
						// retried on the next load-more.
						lv_bx_chanpin2.stopLoadMore();
						page--;
						Toast.makeText(HotmomBXDZActivity.this, "连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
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
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image tool's cache when the screen is destroyed.
		ToolImage.clearCache();
	}

	class ThisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the product, so code that needs the item's data
			// reads it from arr.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_bx_chanpin, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView
						.findViewById(R.id.img_chanpin_header);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_chanpin_name);
				holder.intr = (TextView) convertView
						.findViewById(R.id.tv_chanpin_intr);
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
			holder.name.setText((map.getName()));
			holder.intr.setText((map.getIntr()));
			holder.price.setText((map.getPrice()));
			// The listener is set again on every bind so that a recycled row opens the product now
			// at this position and not the one it showed before. The product id is passed to
			// BXChanPinItemActivity as the "id" extra.
			holder.btn_liji_canyu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotmomBXDZActivity.this,
							BXChanPinItemActivity.class);
					intent.putExtra("id", arr.get(position).getId());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView header;
			TextView name;
			TextView intr;
			TextView price;
			Button btn_liji_canyu;
		}

	}
}
