/*
 * Collects a baby profile (photo, city, name, sex, birthday) on the second registration step and
 * submits it with the account, password and invitation code passed in by the launching Intent. The
 * photo path runs from MyDialog to getBMP, then to the camera or a content picker, then through a
 * crop step into header.png on external storage; that file is decoded and uploaded on a background
 * task, and the server's reply becomes facePath. Submitting goes through isInputComplete, sends
 * the request with HttpRequestBase, and gets the reply back in update. update passes it to
 * mHandler, which parses the JSON and either re-enables the button or saves the credentials and
 * opens the login screen.
 */
package com.velrivex.activity.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.inter.IGetBMPListener;
import com.velrivex.activity.inter.ISelectSexListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.MyDialog;
import com.dorrolix.pickaddress.ChangeAddressDialog;
import com.dorrolix.pickaddress.ChangeBirthDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：注册二界面
 * 
 */
public class RegisterNextActivity extends BaseActivity implements IGetBMPListener {

	private String account, password;// 帐号，密码
	/**
	 * Date preselected in the birthday picker. It starts as today with a 1-based month, and each
	 * confirmed pick overwrites it.
	 */
	int year, mounth, day;
	private String babayName;// 宝宝名字
	private String babySex;// 宝宝性别
	/**
	 * Stays 0 until a sex is picked. isInputComplete checks babySex rather than this code.
	 */
	private int sexCode;// 宝宝性别

	private String babyCity;// 宝宝所在城市
	private String babyBirthday;// 宝宝生日
	/**
	 * Holds the string the upload server returns, not a local file path. It becomes null when an
	 * upload fails, which blocks submission.
	 */
	private String facePath;// 头像路径
	private String invitationCd;// 邀请码

	private TextView cityTextView, babyBirthdayTextView, babySexTextView;// 所在城市，生日,性别
	private EditText babyNameEditText;// 宝宝名字输入框

	/**
	 * These codes tell the results apart in onActivityResult. This code is also passed to
	 * MyDialog, and its value 0 matches the code == 0 checks in getBMP.
	 */
	private final int REQUEST_CAMERA_CODE = 0;
	private final int REQUEST_GALLERY_CODE = 1;
	private final int REQUEST_RESIZE_CODE = 2;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// An extra that was not passed reads as null and is sent as a null parameter on submit.
		account = intent.getStringExtra("ACCOUNT_KEY");
		password = intent.getStringExtra("PASSWORD_KEY");
		invitationCd = intent.getStringExtra("invitationCd");
		initView();
		initEvent();
	}

	private ImageView faceImageView;// 头像

	private void initView() {
		Calendar mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January becomes 1, the form the picker and the birthday
		// callback use.
		mounth = mCalendar.get(Calendar.MONTH) + 1;
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_register_next);
		findViewById(R.id.register_next_face_image).setOnClickListener(mClickListener);// 头像
		findViewById(R.id.register_next_babysex_layout).setOnClickListener(mClickListener);// 性别
		findViewById(R.id.register_next_birthday_layout).setOnClickListener(mClickListener);// 生日
		findViewById(R.id.register_next_city_layout).setOnClickListener(mClickListener);// 所在城市
		btn = (Button) findViewById(R.id.register_next_register_btn);
		btn.setOnClickListener(mClickListener);// 注册按钮
		findViewById(R.id.login_to).setOnClickListener(mClickListener);// 返回

		faceImageView = (ImageView) findViewById(R.id.register_next_face_image);
		cityTextView = (TextView) findViewById(R.id.register_next_city_text);
		babyBirthdayTextView = (TextView) findViewById(R.id.register_next_birthday_text);
		babyNameEditText = (EditText) findViewById(R.id.register_next_babyname_edit);
		babySexTextView = (TextView) findViewById(R.id.register_next_babysex_text);
	}

	private void initEvent() {

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_to:// 返回
				finish();
				break;
			case R.id.register_next_face_image:// 头像
				// Passes this activity as the IGetBMPListener, so the user's photo choice comes
				// back through getBMP.
				MyDialog.mPhotoDialog(RegisterNextActivity.this, RegisterNextActivity.this, REQUEST_CAMERA_CODE);
				break;
			case R.id.register_next_babysex_layout:// 性别
				MyDialog.mSelectSexDialog(RegisterNextActivity.this, mSexListener);
				break;
			case R.id.register_next_birthday_layout:// 生日选择器
				ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(RegisterNextActivity.this);
				Calendar.getInstance();
				// Because the callback writes back to these fields, reopening the picker shows the
				// last confirmed date.
				mChangeBirthDialog.setDate(year, mounth, day);
				mChangeBirthDialog.show();
				mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

					@Override
					public void onClick(String year, String month, String day) {
						// Pads to two digits, so month "3" and day "7" give babyBirthday
						// "2020-03-07". Integer.valueOf throws on a non-numeric value.
						if (Integer.valueOf(month) < 10) {
							month = "0" + month;
						}
						if (Integer.valueOf(day) < 10) {
							day = "0" + day;
						}
						// parseInt("03") is 3, so the stored ints stay unpadded for the next
						// setDate.
						RegisterNextActivity.this.year = Integer.parseInt(year);
						RegisterNextActivity.this.mounth = Integer.parseInt(month);
						RegisterNextActivity.this.day = Integer.parseInt(day);
						babyBirthday = year + "-" + month + "-" + day;
						babyBirthdayTextView.setText(year + "年" + month + "月" + day + "日");
					}
				});
				break;
			case R.id.register_next_city_layout:// 省市区选择器
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(RegisterNextActivity.this);
				// Only sets the initial selection. The province from the callback is dropped and
				// only the city is kept.
				mChangeAddressDialog.setAddress("辽宁", "大连");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

					@Override
					public void onClick(String province, String city) {
						babyCity = city;
						cityTextView.setText(city);
					}
				});
				break;
			case R.id.register_next_register_btn:// 注册
				if (isInputComplete()) {
					// Disabled so the request cannot be sent twice. Only an "Err_Normal" reply in
					// mHandler enables it again.
					btn.setEnabled(false);
					Map<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("act_id", account);
					httpParams.put("baby_name", babayName);
					// Sends "1" or "0" as set by mSexListener.
					httpParams.put("baby_sex", sexCode + "");
					httpParams.put("baby_birthday", babyBirthday);
					httpParams.put("baby_city", babyCity);
					httpParams.put("baby_face", facePath);
					httpParams.put("baby_type", "0");
					httpParams.put("psd", password);
					httpParams.put("invitationCd", invitationCd);
					Log.e("", "act_id" + account + "baby_name" + babayName + "baby_sex" + sexCode + "baby_birthday" + babyBirthday + "baby_city" + babyCity + "baby_face" + facePath + "baby_type" + "0");

					// The reply arrives in update, which matches this same URL string, so the two
					// must change together.
					new HttpRequestBase("http://api.example/service.asmx/Get_Reg_2_New", httpParams, RegisterNextActivity.this,
							RegisterNextActivity.this).getDataforVolley();
				}
				break;
			}
		}
	};

	private ISelectSexListener mSexListener = new ISelectSexListener() {

		@Override
		public void setSex(String sex) {
			// Any other string leaves sexCode unchanged but still sets babySex and the label.
			if (sex.equals("男")) {// 男1 女0
				sexCode = 1;
			} else if (sex.equals("女")) {
				sexCode = 0;
			}
			babySex = sex;
			babySexTextView.setText(babySex);
		}
	};

	private static final int MSG_SUBMIT = 1;

	/**
	 * Built on the main thread as a field initializer, so handleMessage can touch views and show
	 * toasts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUBMIT:
				try {
					String json = msg.obj.toString();
					Log.e("", "注册二返回数据" + json);
					// Expects an array whose first object has a "msg" field. Any value other than
					// "Err_Normal" counts as success. On a JSONException the stack trace is only
					// printed and the button stays disabled.
					JSONArray array = new JSONArray(json);
					JSONObject jsonObject = array.getJSONObject(0);
					if ("Err_Normal".equals(jsonObject.getString("msg"))) {
						showToast(jsonObject.getString("msg_word"));
						btn.setEnabled(true);
					} else {
						Log.e("", "注册返回数据" + json);
						showToast("注册成功");
						// Stored under the same keys this screen read from its Intent.
						SharedPrefrencesTool.putString(RegisterNextActivity.this, "ACCOUNT_KEY", account);
						SharedPrefrencesTool.putString(RegisterNextActivity.this, "PASSWORD_KEY", password);
						// This activity stays open under the login screen.
						startActivity(new Intent(RegisterNextActivity.this, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 校验数据
	 * 
	 * @return 数据是否齐全
	 */
	private boolean isInputComplete() {
		// Trimmed first, so a name of only spaces counts as empty. The order of the checks decides
		// which single toast appears.
		babayName = babyNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(facePath)) {
			showToast("请上传宝宝头像");
		} else if (TextUtils.isEmpty(babyCity)) {
			showToast("请选择所在城市");
		} else if (TextUtils.isEmpty(babayName)) {
			showToast("请输入宝宝姓名");
		} else if (TextUtils.isEmpty(babySex)) {
			showToast("请选择宝宝性别");
		} else if (TextUtils.isEmpty(babyBirthday)) {
			showToast("请输入宝宝生日");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 上传图片
	 * 
	 * @param bmp
	 *            上传图片的位图
	 */
	private void uploadImge(final Bitmap bmp) {
		// Runs the upload off the main thread. The result reaches facePath in onPostExecute.
		AsyncTask<Void, Void, String> mAsyncTask = new AsyncTask<Void, Void, String>() {

			String picPath;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					List<Bitmap> list = new ArrayList<Bitmap>();
					list.add(bmp);
					String result = HttpRequestBase.uploadManyFile("http://www.api.example/AppCode/Common_Up/", list);
					Log.e("Json", result);
					JSONArray array = new JSONArray(result);
					JSONObject object = array.getJSONObject(0);
					// An "Err_Normal" value in msg_1 means the upload failed and picPath stays
					// null. Otherwise msg_word_1 is the stored path.
					if ("Err_Normal".equals(object.getString("msg_1"))) {
						showToast("图片上传失败");
					} else {
						picPath = object.getString("msg_word_1");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null after a failed upload or any exception, which sends the user back to the
				// photo step at validation.
				return picPath;
			}

			@Override
			protected void onPostExecute(String result) {
				facePath = result;
				// Closes the dialog opened in the REQUEST_RESIZE_CODE branch.
				dismissLodingDialog();
			};
		};
		mAsyncTask.execute();
	}

	@Override
	public void update(String result, String request) {
		// Only the registration reply is handled here. It is handed to mHandler as MSG_SUBMIT.
		if (request.equals("http://api.example/service.asmx/Get_Reg_2_New")) {// 注册2
			Message msg = new Message();
			msg.what = MSG_SUBMIT;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void getBMP(String key, int code) {
		if (key.equals("GALLERY_KEY")) {
			// Only code 0 opens a picker.
			if (code == 0) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY_CODE);
			}
		} else if (key.equals("CAMERA_KEY")) {
			if (code == 0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to header.png, and onActivityResult crops that
				// same file.
				File file = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				Uri uri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CAMERA_CODE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, picker or crop leaves all state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA_CODE:
				File cameraInputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				// Input and output are the same file, so the crop overwrites the camera image.
				File cameraOutputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				Uri inputUri = Uri.fromFile(cameraInputFile);
				reseSize(inputUri, cameraOutputFile);
				break;

			case REQUEST_GALLERY_CODE:
				// Assumes the picker returned data holding a content Uri.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					Bitmap mBitmap = null;
					if (mBitmap != null) {
						mBitmap.recycle();
					}
					InputStream is = cr.openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = null;
					options.inJustDecodeBounds = false;
					// Picks a decode scale from the stream's available() estimate. Over 1 MiB
					// gives 8 (1/8 width and height), over 512 KiB gives 4, over 256 KiB gives 2,
					// and anything smaller decodes at full size.
					if (is.available() > 1 * 1024 * 1024) {
						options.inSampleSize = 8;
					} else if (is.available() > 0.5 * 1024 * 1024) {
						options.inSampleSize = 4;
					} else if (is.available() > 0.25 * 1024 * 1024) {
						options.inSampleSize = 2;
					}
					mBitmap = BitmapFactory.decodeStream(is, null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File outputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				// Crops straight from the picked Uri, writing into header.png.
				reseSize(uri, outputFile);
				break;

			case REQUEST_RESIZE_CODE:
				// onPostExecute in uploadImge dismisses this dialog.
				showLodingDialog("上传中");
				Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator
						+ "header.png");
				uploadImge(bm);
				// The preview appears at once, before the upload finishes or even succeeds.
				faceImageView.setImageBitmap(bm);
				break;
			default:
				break;
			}
		}
	}

	private void reseSize(Uri inputUri, File outputFile) {
		// Asks a crop activity for a square 300x300 image written to outputFile. The result
		// returns as REQUEST_RESIZE_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// 输出图片大小
		intent.putExtra("outputY", 300);
		Uri outputUri = Uri.fromFile(outputFile);
		intent.putExtra("output", outputUri);

		startActivityForResult(intent, REQUEST_RESIZE_CODE);
	}
}
