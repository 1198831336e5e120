/*
 * Shows the logged-in user's name, avatar and membership status, and lets the user rename, change
 * the avatar or log out. An avatar change runs camera or gallery selection, then the system crop
 * activity, which writes a 300x300 square to header.png on external storage. That bitmap is then
 * uploaded, and a Mod_UserInfo request stores the returned path. Server answers pass through
 * mHandler to the main thread, where a success updates the application's user object and the saved
 * icon URL. Name edits happen in ChangeNameActivity and are read again in onResume.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.ChangeNameActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.User;
import com.velrivex.activity.inter.IGetBMPListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MyDialog;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置页面
 * 
 */
public class SettingsActivity extends BaseActivity implements IGetBMPListener {

	private final int REQUEST_CAMERA_CODE = 0;
	private final int REQUEST_GALLERY_CODE = 1;
	/**
	 * Marks the crop result that ends the avatar flow.
	 */
	private final int REQUEST_RESIZE_CODE = 2;
	private TextView myName, nameBtn, settings_vip_time;
	private ImageView faceImageView;
	private LinearLayout changeFace, changeName;
	private BaseApplication app;
	private final static int MST_NAME = 0x0001;
	private final static int MST_FACE = 0x0002;
	/**
	 * User id read from preferences and sent as u.
	 */
	private String mU;
	private DBManager dbManager;
	/**
	 * Server path of the uploaded avatar; null after a failed upload, which upLoadFace reports as
	 * no avatar.
	 */
	private String facePath;
	private ImageLoader imgLoader;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		imgLoader = ToolImage.initImageLoader(this);
		app = (BaseApplication) getApplication();
		dbManager = new DBManager(this);
		mU = SharedPrefrencesTool.getString(this, "UID_KEY");
		initView();
		initEvent();
	}

	private void initView() {
		myName = (TextView) findViewById(R.id.settings_my_text);
		settings_vip_time = (TextView) findViewById(R.id.settings_vip_time);
		faceImageView = (ImageView) findViewById(R.id.settings_face_image);
		changeName = (LinearLayout) findViewById(R.id.lin_change_name);
		changeFace = (LinearLayout) findViewById(R.id.lin_change_face);
		myName.setText(app.getLoginUser().getBabyName());
		faceImageView.setImageBitmap(app.getLoginUser().getBabyface());
	}

	private void initEvent() {
		findViewById(R.id.settings_tuichu_btn).setOnClickListener(
				mClickListener);
		changeFace.setOnClickListener(mClickListener);
		changeName.setOnClickListener(mClickListener);
		findViewById(R.id.settings_back_image).setOnClickListener(
				mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settings_back_image://退出
				finish();
				break;
			case R.id.lin_change_name:
				// 修改名字
				Intent intent = new Intent(SettingsActivity.this, ChangeNameActivity.class);
				startActivity(intent);
				break;
			case R.id.lin_change_face://更换头像
				MyDialog.mPhotoDialog(SettingsActivity.this,
						SettingsActivity.this, 0);
				break;
			case R.id.settings_tuichu_btn://退出登录
				// Logout clears the stored id and login flag, calls deleteDate on the local
				// database, marks the application logged out and broadcasts a refresh action
				// before closing.
				SharedPrefrencesTool.putString(SettingsActivity.this,
						"UID_KEY", "");
				SharedPrefrencesTool.putInt(SettingsActivity.this,
						"isLogin", 0);
				dbManager.deleteDate();
				app.setLogging(false);
				sendBroadcast(new Intent("com.everyday.teach.refresh"));
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void update(String result, String request) {
	}

	@Override
	public void getBMP(String key, int code) {
		if (key.equals("GALLERY_KEY")) {
			// Code 0 is the value the avatar click passes to the photo dialog; the chosen source
			// selects the camera or gallery branch.
			if (code == 0) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						REQUEST_GALLERY_CODE);
			}
		} else if (key.equals("CAMERA_KEY")) {
			if (code == 0) {
				// The camera saves to header.png, which the crop step later reads and overwrites.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				Uri uri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CAMERA_CODE);
			}
		}
	}

	private void uploadImge(final Bitmap bmp) {
		new AsyncTask<Void, Void, String>() {
			String picPath;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					List<Bitmap> list = new ArrayList<Bitmap>();
					list.add(bmp);
					// The single bitmap is sent as a one-element list, and only the first result
					// object is read.
					String result = HttpRequestBase.uploadManyFile(
							"http://www.app.example/AppCode/Common_Up/", list);
					JSONArray array = new JSONArray(result);
					JSONObject obj = array.getJSONObject(0);
					// A msg_1 of "Err_Normal" marks a failed upload; otherwise msg_word_1 holds
					// the server path. Any exception leaves picPath null.
					if ("Err_Normal".equals(obj.getString("msg_1"))) {
						showToast("图片上传失败");
					} else {
						picPath = obj.getString("msg_word_1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return picPath;
			};

			@Override
			protected void onPostExecute(String result) {
				facePath = result;
				// upLoadFace is called even after a failure, where a null facePath only shows a
				// prompt.
				upLoadFace();
			};
		}.execute();
	}

	public void upLoadFace() {
		if (facePath == null) {
			showToast("请上传头像");
		} else {
			// Sets the user's face item to the encoded server path.
			String params = "u=" + mU + "&i_item=face&i_value="
					+ encodeParam(facePath);
			HttpHelper.post("http://service.app.example/service.asmx/Mod_UserInfo", params,
					new DataCallBack() {

						@Override
						public void onSuccessful(String content) {
							Message msg = new Message();
							msg.what = MST_FACE;
							msg.obj = content;
							Log.e("", content);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int errorCode) {
						}
					});
		}

	}

	private static String encodeParam(String value) {
		// String.valueOf turns null into "null"; the raw text is returned only if UTF-8 encoding
		// is unsupported.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * http修改资料
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MST_NAME:
				String json = msg.obj.toString();
				String str = JSONUtils.getErrorMsg(json);
				// On an error the message is shown and the local user is left unchanged.
				if (str != null) {
					showToast(str);
					return;
				}
				User user = app.getLoginUser();
				user.setBabyName(name);
				showToast("修改成功");
				break;
			case MST_FACE:
				String faceJson = msg.obj.toString();
				String faceErrorMsg = JSONUtils.getErrorMsg(faceJson);
				if (faceErrorMsg != null) {
					showToast(faceErrorMsg);
					return;
				}
				// The stored URL is the fixed host prefix joined to the returned path, so a path
				// "/up/a.png" is stored as that host followed by "/up/a.png". The same value is
				// saved under "icon" in preferences.
				app.getLoginUser().setBabyIcon("http://www.sample-host.example" + facePath);
				SharedPrefrencesTool.putString(SettingsActivity.this, "icon", "http://www.sample-host.example" + facePath);
				showToast("修改成功");
				break;
			}
		};
	};

	private void reseSize(Uri inputUri, File outputFile) {
		// The crop activity's answer returns with REQUEST_RESIZE_CODE and the cropped image
		// written to outputFile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// 输出路径
		Uri outputUri = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, REQUEST_RESIZE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			File outputFile = null;
			Bitmap bitmap = null;
			switch (requestCode) {
			case REQUEST_RESIZE_CODE:
				// The cropped header.png is uploaded, and it is shown and set on the user right
				// away, before the server confirms.
				Bitmap bm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + File.separator
						+ "header.png");
				uploadImge(bm);
				User baby = app.getLoginUser();
				baby.setBabyface(bm);
				app.setUser(baby);
				faceImageView.setImageBitmap(bm);
				break;
			case REQUEST_CAMERA_CODE:
				File fileCamera = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "header.png");
				// Input and output are the same file, so the crop overwrites the camera picture.
				outputFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				Uri inputCameraUri = Uri.fromFile(fileCamera);
				reseSize(inputCameraUri, outputFile);
				break;
			case REQUEST_GALLERY_CODE:
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				InputStream is = null;
				try {
					if (bitmap != null) {
						bitmap.recycle();
					}
					is = cr.openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();

					options.inDither = false;
					options.inPreferredConfig = null;
					options.inJustDecodeBounds = false;
					// The sample size is chosen from the stream's available() byte count: over
					// 1048576 gives 8, over 524288 gives 4, over 262144 gives 2, otherwise full
					// size. For example, 600000 bytes exceeds 524288 but not 1048576, so the
					// picture decodes at 1/4 width and height.
					if (is.available() > 1048576) {
						options.inSampleSize = 8;
					} else if (is.available() > 524288) {
						options.inSampleSize = 4;
					} else if (is.available() > 262144) {
						options.inSampleSize = 2;
					}

					bitmap = BitmapFactory.decodeStream(is, null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				outputFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				// The crop reads the picked image directly from its URI and writes to header.png.
				reseSize(uri, outputFile);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imgLoader != null) {
			// Frees the image loader's memory cache when the screen is destroyed.
			imgLoader.clearMemoryCache();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a name changed in ChangeNameActivity shows on return.
		myName.setText(app.getLoginUser().getBabyName());
		// An empty code shows not opened; any other value shows permanent.
		if (TextUtils.isEmpty(app.getLoginUser().getCode())) {
			settings_vip_time.setText("未开通");
		} else {
			settings_vip_time.setText("永久");
		}
	}
}
