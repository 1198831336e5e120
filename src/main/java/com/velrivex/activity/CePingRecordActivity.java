/*
 * Shows the user's test history in one list with two tabs: one for the first history request
 * (entries keyed "id", "test_date", "age_month") and one for the second (the same plus body
 * measurements, sex and birthday). On start it posts the first request, and each HTTP callback
 * forwards its raw response to myHandler. The handler parses it into potentialArr or bodyArr.
 * After the first response is handled, the second request is started. The radio group swaps which
 * stored list is copied into arr, the list the adapter shows. Tapping a row opens ResultActivity
 * or StartCePing2Activity, depending on the checked button.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CePingRecordActivity extends BaseActivity {

	private ListView lv_ceping_record;
	private RadioGroup rg_cp_record;
	private RadioButton rb_record_left, rb_record_right;
	private ImageView img_back;
	MyAdapter adapter;
	/**
	 * Holds references to the same map objects as potentialArr or bodyArr. Its contents are
	 * replaced, never appended to, when the checked button changes.
	 */
	List<Map<String, String>> arr = new ArrayList<Map<String, String>>();
	/**
	 * Filled once from the first response. Each map has the keys "id", "test_date" and
	 * "age_month".
	 */
	List<Map<String, String>> potentialArr = new ArrayList<Map<String, String>>();
	/**
	 * Filled from the second response. Each map also carries "height", "weight", "birth_weight",
	 * "Sex" and "Birthday", which the item click forwards as extras.
	 */
	List<Map<String, String>> bodyArr = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ce_ping_record);
		initView();
		initEvent();
		// The dialog is dismissed either in the handler's case 1 or in the first request's
		// onFailure.
		showLodingDialog("加载中...");
		netWork();
	}

	private void initView() {
		lv_ceping_record = (ListView) findViewById(R.id.lv_ceping_record);
		rg_cp_record = (RadioGroup) findViewById(R.id.rg_cp_record);
		rb_record_left = (RadioButton) findViewById(R.id.rb_record_left);
		rb_record_right = (RadioButton) findViewById(R.id.rb_record_right);
		img_back = (ImageView) findViewById(R.id.insurelist_back_image);

		// MyAdapter reads arr directly, so every change to arr must be followed by
		// notifyDataSetChanged.
		adapter = new MyAdapter();
		lv_ceping_record.setAdapter(adapter);

	}

	private void initEvent() {
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rg_cp_record
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_record_left:
							// Clearing first keeps arr from mixing both lists. The loop copies map
							// references, not the maps.
							arr.clear();
							for (int i = 0; i < potentialArr.size(); i++) {
								arr.add(potentialArr.get(i));
							}
							adapter.notifyDataSetChanged();
							rb_record_left.setTextColor(Color.WHITE);
							// The checked button's text turns white and the other turns an opaque
							// colour of red 255, green 122, blue 162. The right-hand case mirrors
							// this.
							rb_record_right.setTextColor(Color.argb(255, 255,
									122, 162));
							break;
						case R.id.rb_record_right:
							arr.clear();
							for (int i = 0; i < bodyArr.size(); i++) {
								arr.add(bodyArr.get(i));
							}
							adapter.notifyDataSetChanged();
							rb_record_right.setTextColor(Color.WHITE);
							rb_record_left.setTextColor(Color.argb(255, 255,
									122, 162));
							break;

						default:
							break;
						}
					}
				});

		lv_ceping_record
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The target depends on which button is checked, and position indexes arr.
						// This works because arr always holds the list that matches the checked
						// button.
						if (rb_record_left.isChecked()) {
							Intent intent = new Intent(CePingRecordActivity.this, ResultActivity.class);
							intent.putExtra("id", arr.get(position).get("id"));
							startActivity(intent);
						} else {
							Intent intent = new Intent(CePingRecordActivity.this,
									StartCePing2Activity.class);
							intent.putExtra("birth", arr.get(position).get(
									"Birthday"));
							intent.putExtra("weight", arr.get(position).get(
									"weight"));
							intent.putExtra("height",
									arr.get(position).get("height"));
							intent.putExtra("gender", arr.get(position).get(
									"Sex"));
							intent.putExtra("startWeight", arr.get(position)
									.get("birth_weight"));
							intent.putExtra("birth",
									arr.get(position).get("Birthday"));
							intent.putExtra("birth",
									arr.get(position).get("Birthday"));

							startActivity(intent);
						}

					}

				});

	}

	private void netWork() {

		// Reads the user id from the default shared preferences, falling back to an empty string.
		// It is sent as the form body, for example "u=42".
		String id = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("UID_KEY", "");

		String params = "u=" + id;
		HttpHelper
				.post("http://service.example/service.asmx/PotentialTest_GetTestHistory",
						params, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								// Uses what=1 so handleMessage can tell this response from the
								// second request's, which uses what=2.
								Message msg = myHandler.obtainMessage();
								msg.obj = content;
								msg.what = 1;
								myHandler.sendMessage(msg);
								System.out.println("---------->>>智能" + content);
							}

							@Override
							public void onFailure(int errorCode) {
								System.out.println("------------>>>onFailure");
								dismissLodingDialog();
								showToast("连接失败，请稍后再试！");
								// Even when the first request fails, the second history is still
								// requested.
								netWork2();
							}
						});
	}

	private void netWork2() {

		String id = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("UID_KEY", "");

		String params = "u=" + id;
		HttpHelper
				.post("http://service.example/service.asmx/BodyTest_GetTestHistory",
						params, new DataCallBack() {

							@Override
							public void onSuccessful(String content) {
								Message msg = myHandler.obtainMessage();
								msg.obj = content;
								msg.what = 2;
								myHandler.sendMessage(msg);
								System.out.println("---------->>>体格" + content);
							}

							@Override
							public void onFailure(int errorCode) {
								System.out.println("------------>>>onFailure");
							}
						});
	}

	/**
	 * Created during field initialisation of the activity, so it is bound to the main thread's
	 * looper. Parsing and list updates therefore run on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = msg.obj.toString();
				try {
					// The response must be a JSON array whose first element holds "history_list".
					// An empty array or a missing key throws JSONException, which is caught here
					// and leaves the list as it was.
					JSONArray json_ceping = new JSONArray(json);
					JSONObject json_obj = json_ceping.getJSONObject(0);
					JSONArray json_history_list = json_obj
							.getJSONArray("history_list");
					for (int i = 0; i < json_history_list.length(); i++) {
						JSONObject json_item = json_history_list
								.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", json_item.getString("test_id"));
						map.put("test_date", json_item.getString("test_date"));
						map.put("age_month", json_item.getString("age_month"));
						potentialArr.add(map);
					}

					// arr is filled straight away with the entries that belong to the left button.
					for (int i = 0; i < potentialArr.size(); i++) {
						arr.add(potentialArr.get(i));
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {

					System.out.println("--------------------->>>json");
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded. On the success path, the second request
				// starts only after the first list has been stored.
				netWork2();
				dismissLodingDialog();
				break;
			case 2:
				String bodyJson = msg.obj.toString();
				try {

					JSONArray json_ceping = new JSONArray(bodyJson);
					JSONObject json_obj = json_ceping.getJSONObject(0);
					JSONArray json_history_list = json_obj
							.getJSONArray("history_list");
					for (int i = 0; i < json_history_list.length(); i++) {
						JSONObject json_item = json_history_list
								.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", json_item.getString("test_id"));
						map.put("test_date", json_item.getString("test_date"));
						map.put("age_month", json_item.getString("age_month"));
						map.put("height", json_item.getString("height"));
						map.put("weight", json_item.getString("weight"));
						map.put("birth_weight",
								json_item.getString("birth_weight"));
						map.put("Sex", json_item.getString("Sex"));
						map.put("Birthday", json_item.getString("Birthday"));

						// arr is not touched here. These entries appear only when the right
						// button's checked-change handler copies bodyArr into arr.
						bodyArr.add(map);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void update(String result, String request) {

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arr.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the boxed position rather than the map, so callers read rows from arr
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view exists. The ViewHolder kept in the tag
			// avoids repeated findViewById calls on reused rows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.cepin_record_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView
						.findViewById(R.id.lv_item_time);
				holder.year = (TextView) convertView
						.findViewById(R.id.lv_item_year);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.time.setText(arr.get(position).get("test_date"));
			holder.year.setText(arr.get(position).get("age_month"));

			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView year;

		}

	}

}
