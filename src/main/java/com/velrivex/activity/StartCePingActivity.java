/*
 * Runs a step-by-step test one item at a time against a remote service. onCreate reads a birthday
 * or an id from the intent, and firstGetData uses it to fetch the first item. Each yes or no tap
 * calls getData, which submits the answer together with the current item's uid, id and score. Both
 * requests pass the raw reply to mHandler. The handler either shows the next item and its step,
 * or, once the reply's msg is no longer Test_Now, opens ResultActivity with the returned id and
 * finishes. The counter i drives the "第 n 项" label and is rolled back when a submission fails.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartCePingActivity extends BaseActivity {
	private Button mBtnYes;
	private Button mBtnNo;
	private TextView mText1,mText2;
	private static final int MSG_MORE = 1;
	/**
	 * Number of the item currently shown, starting at 1 for the item loaded by firstGetData. Each
	 * answer tap raises it before the request is sent, and getData's onFailure lowers it again, so
	 * the label stays on the unanswered item.
	 */
	private int i=1;
	private TextView mNum;
	private TextView mText3;
	/**
	 * uid, timu_id_now and timu_fenshu are copied from the latest Test_Now reply and sent back
	 * unchanged with the next answer. Until the first reply arrives they are null.
	 */
	private String uid;
	private String timu_id_now;
	private String timu_fenshu;
	private RadioGroup rg_step;
	
	
	String birth;
	String id;
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_ce_ping);
		intent = getIntent();
		// When both extras are present, firstGetData uses birth and ignores id.
		birth = intent.getStringExtra("birth");
		id = intent.getStringExtra("id");
		initView();
		firstGetData();
		mBtnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLodingDialog("加载中");
				// The count is raised before the reply arrives so the label already shows the next
				// item number, for example going from 3 to 4.
				i++;
				// The button argument is "1" for yes and "0" for no; it is sent as the form field
				// "button".
				getData("1");
				mNum.setText("第  "+i+" 项");
			}
		});

		mBtnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLodingDialog("加载中");
				i++;
				getData("0");
				mNum.setText("第  "+i+" 项");
			}
		});
	}

	private void initView() {
		setContentView(R.layout.activity_start_ce_ping);
		mBtnYes = (Button) findViewById(R.id.btn_yes);
		mBtnNo = (Button) findViewById(R.id.btn_no);

		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);
		
		mNum = (TextView) findViewById(R.id.id_num);
		mText3 = (TextView) findViewById(R.id.text3);
		rg_step = (RadioGroup) findViewById(R.id.rg_step);
	}

	/**
	 * Handles replies to both the first fetch and each answer, since both post their content here
	 * with what set to MSG_MORE.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString();
			System.out.println(result);
			JSONUtils.getErrorMsg(result);

			String i_gongju = "";//测评内容
			String i_zuofa = "";
			String i_biaozhun = "";
			String step = "";
			try {
				// The reply is a JSON array, and only its first object is read.
				JSONObject json = new JSONArray(result).getJSONObject(0);
				String message = json.getString("msg");
				// Any msg other than Test_Now ends the test. In that case i_id carries the result
				// id rather than an item id, and the activity finishes so Back does not return to
				// the test.
				if (!message.equals("Test_Now")) {
					dismissLodingDialog();
					Intent intent = new Intent(StartCePingActivity.this, ResultActivity.class);
					String id = json.getString("i_id");	//获得测评结果ID
					intent.putExtra("id", id);	//将ID传递到下个页面
					startActivity(intent);
					finish();
					return;
				}
				i_gongju = json.getString("i_gongju");
				i_zuofa = json.getString("i_zuofa");
				i_biaozhun = json.getString("i_biaozhun");
				uid = json.getString("uid");
				timu_id_now = json.getString("i_id");
				timu_fenshu = json.getString("i_fen");
				step = json.getString("i_step");
				
				// Step values "1" to "5" each select one radio button. Any other value leaves the
				// previous selection in place.
				if(step.equals("1")){
					rg_step.check(R.id.rb_step_rz);
				} else if(step.equals("2")){
					rg_step.check(R.id.rb_step_yd);
				}else if(step.equals("3")){
					rg_step.check(R.id.rb_step_jx);
				}else if(step.equals("4")){
					rg_step.check(R.id.rb_step_yy);
				}else if(step.equals("5")){
					rg_step.check(R.id.rb_step_sh);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			mText1.setText(i_gongju);
			mText2.setText(i_zuofa);
			mText3.setText(i_biaozhun);
			
			// The dialog is only dismissed from the second item on, because only the answer taps
			// open it; firstGetData does not.
			if(i>1){
				dismissLodingDialog();
			}
		}
	};

	// 获取数据
	private void firstGetData() {
		// Exactly one of the two fields is filled: birth gives "u=&birthday=<birth>", and id gives
		// "u=<id>&birthday=".
		String params = "";
		if (!TextUtils.isEmpty(birth)) {
			params = "u=&birthday=" + birth;
		} else if (!TextUtils.isEmpty(id)) {
			params = "u="+id+"&birthday=";
		} else {
			showToast("未知错误");
			return;
		}
		System.out.println(params);
		String url = "http://service.example/service.asmx/PotentialTest_Start_Test";
		HttpHelper.post(url, params, new DataCallBack() {

			@Override
			public void onFailure(int errorCode) {
				// 没有第一项就无法测评
				showToast("连接失败，请稍后再试！");
				// Without a first item there is nothing to answer, so the screen closes.
				finish();
			}

			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void getData(String button) {

		// Values are concatenated without encoding, for example
		// "uid=5&button=1&timu_fenshu=2&timu_id_now=9".
		String params = "uid=" + uid + "&button=" + button + "&timu_fenshu="+timu_fenshu+"&timu_id_now="+timu_id_now;
		System.out.println(params);
		String url = "http://service.example/service.asmx/PotentialTest_GoForward";
		HttpHelper.post(url, params, new DataCallBack() {

			@Override
			public void onFailure(int errorCode) {
				// 这一项没有提交，退回
				i--;
				mNum.setText("第  "+i+" 项");
				dismissLodingDialog();
				showToast("连接失败，请稍后再试！");
			}

			@Override
			public void onSuccessful(String content) {
				Message msg = new Message();
				msg.what = MSG_MORE;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_ce_ping, menu);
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
	public void update(String result, String request) {

	}

}
