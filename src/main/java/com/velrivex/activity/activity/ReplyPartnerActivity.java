/*
 * Composes a reply to a partner post with attached pictures and sends it. Picked or captured
 * bitmaps are kept in mImages ahead of a trailing add-picture placeholder, which the grid shows as
 * its last cell. Publishing first uploads the bitmap list on a background task and joins the
 * returned picture paths with "|". It then posts the reply text, post ID and paths. The server
 * answer goes through mHandler to the main thread, where a success sets RESULT_OK and closes the
 * screen.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.inter.IGetBMPListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 回复伙伴时发送图片信息
 * 
 */
public class ReplyPartnerActivity extends BaseActivity implements
		IGetBMPListener, IAlertDialogListener {

	/**
	 * Request codes tell onActivityResult whether a result came from the camera or from the
	 * gallery chooser.
	 */
	private final static int REQUEST_CAMERA_CODE = 0;
	private final static int REQUEST_GALLERY_CODE = 1;
	/**
	 * Message what value that mHandler receives once the reply post returns.
	 */
	private final static int MSG_REPLY = 1;

	private GridView mImageGridView;
	private EditText mContentEditText;
	private TextView mPublish;
	/**
	 * Holds each uploaded picture path, all but the last followed by "|", before they are
	 * concatenated into path.
	 */
	private List<String> strs = new ArrayList<String>();
	/**
	 * The last element is the add-picture placeholder from initView, and real pictures are
	 * inserted before it, so the real picture count is size() - 1.
	 */
	private List<Bitmap> mImages;
	private MyAdapter myAdapter;
	/**
	 * Index of the picture the user tapped for deletion, read later by isSure.
	 */
	private int mPosition;
	/**
	 * The "|"-separated picture paths sent as i_pic, rebuilt from scratch on every publish.
	 */
	private String path = "";
	private String replyText = "";
	private String ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreturn);
		// Sent as blog_id to identify the post being replied to.
		ID = getIntent().getStringExtra("ID_KEY");
		initView();
		initEvent();
	}

	private void initView() {
		// 显示图片展示区域
		mImageGridView = (GridView) findViewById(R.id.addreturn_image_gridview);
		mImages = new ArrayList<Bitmap>();
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addimg);
		mImages.add(bm);
		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);
		mContentEditText = (EditText) findViewById(R.id.addreturn_context_edittext);
		// 发布按钮
		mPublish = (TextView) findViewById(R.id.addreturn_publish_text);
	}

	private void initEvent() {
		mPublish.setOnClickListener(mOnClickListener);
		findViewById(R.id.addreturn_back_image).setOnClickListener(
				mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addreturn_back_image:
				finish();
				break;
			case R.id.addreturn_publish_text:
				// 发布请求
				uploadImge();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 上传图片
	 */
	private void uploadImge() {
		// The upload runs off the main thread; any exception leaves txt null, which onPostExecute
		// reports as a failed upload.
		new AsyncTask<Void, Void, String>() {
			String txt;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					// The whole list is passed, trailing placeholder included.
					txt = HttpRequestBase.uploadManyFile(
							"http://www.app.example/AppCode/Common_Up/",
							mImages);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return txt;
			};

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					showToast("图片上传失败");
					return;
				}
				// 每次发布重新拼接图片路径
				strs.clear();
				path = "";
				try {
					JSONArray array = new JSONArray(result);
					// Reads one result object per real picture and skips the placeholder; object i
					// carries key msg_word_(i+1). For example, three pictures give size 4, so i
					// runs 0 to 2 and paths a, b, c become "a|", "b|", "c", joined to "a|b|c".
					// With only the placeholder the loop is skipped and path stays empty.
					for (int i = 0; i < mImages.size() - 1; i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String picPath = jsonObject.getString("msg_word_"
								+ (i + 1));
						if (i < mImages.size() - 2) {
							strs.add(picPath + "|");
						} else {
							strs.add(picPath);
						}
					}
				} catch (JSONException e) {
					// A malformed answer, or too few array entries, lands here and returns before
					// any reply is posted.
					e.printStackTrace();
					showToast("图片上传失败");
					return;
				}
				for (String str : strs) {
					path += str;
				}
				// The reply is posted only after the picture paths are known.
				leaveMsg();
				mPublish.setEnabled(true);
			};
		}.execute();
	}

	private void leaveMsg() {

		replyText = mContentEditText.getText().toString().trim();// 回复内容
		String mU = SharedPrefrencesTool.getString(this, "UID_KEY");
		// The post id, text and paths are URL-encoded for the form body; i_x and i_y are always
		// sent as 0.
		String params = "u=" + mU + "&blog_id=" + encodeParam(ID)
				+ "&i_content=" + encodeParam(replyText) + "&i_pic="
				+ encodeParam(path) + "&i_x=0&i_y=0";
		HttpHelper.post("http://service.app.example/service.asmx/ReplyMessageToPartner", params, new DataCallBack() {

			@Override
			public void onSuccessful(String content) {
				// The response is passed to mHandler, whose handleMessage runs on the thread that
				// created it, here the main thread.
				Message msg = new Message();
				msg.what = MSG_REPLY;
				msg.obj = content;
				Log.e("", content);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});

	}

	private static String encodeParam(String value) {
		// String.valueOf turns a null argument into "null" before encoding; if UTF-8 were
		// unsupported, the raw text would be returned unencoded.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REPLY:
				String json = msg.obj.toString();
				// A non-null error message means the reply failed: it is shown and the screen
				// stays open.
				String str = JSONUtils.getErrorMsg(json);
				if (str != null) {
					showToast(str);
					return;
				}
				showToast("回复成功");
				setResult(RESULT_OK);
				finish();
				break;
			}
		};
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the placeholder cell.
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_images_item, parent, false);
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.images_image);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 控制最多显示9张图片
			if (position > 8) {
				// Only indices 0 to 8 are visible. With nine pictures plus the placeholder the
				// size is 10, so the placeholder at index 9 is hidden and no more pictures can be
				// added from the grid.
				vh.mImageView.setVisibility(View.GONE);
			} else {
				vh.mImageView.setVisibility(View.VISIBLE);
			}
			vh.mImageView.setImageBitmap(mImages.get(position));
			// The listener is set on every bind so it captures the current position, even for
			// recycled views.
			vh.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the last cell (the placeholder) opens the photo source dialog with
					// code 0. Any other cell asks to delete that picture with code 1, which isSure
					// checks.
					if (position == mImages.size() - 1) {
						// 弹出popwindow
						MyDialog.mPhotoDialog(ReplyPartnerActivity.this,
								ReplyPartnerActivity.this,
								0);
					} else {
						// 弹出对话框
						mPosition = position;
						MyDialog.mAlertDialog(ReplyPartnerActivity.this,
								"是否删除图片", "", ReplyPartnerActivity.this,
								1);
					}

				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView mImageView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA_CODE:
				// The camera wrote its picture to header.png on external storage, the file named
				// in getBMP, so that file is decoded instead of the returned intent.
				Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "header.png");
				// Inserted before the placeholder to keep it last.
				mImages.add(mImages.size() - 1, photo);

				myAdapter.notifyDataSetChanged();
				break;
			case REQUEST_GALLERY_CODE:
				Bitmap bmp = null;
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				try {

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// 按1/4尺寸解码图片
					bitmapOptions.inSampleSize = 4;

					// For example, a 4000x3000 picture decodes to 1000x750.
					bmp = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(uri), null,
							bitmapOptions);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				mImages.add(mImages.size() - 1, bmp);
				myAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	}

	@Override
	public void update(String result, String request) {
	}

	@Override
	public void getBMP(String key, int code) {
		// Only code 0, the value the placeholder click passes, starts a picker.
		if (key.equals("GALLERY_KEY")) {
			if (code == 0) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						REQUEST_GALLERY_CODE);
			}
		} else if (key.equals("CAMERA_KEY")) {
			if (code == 0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "header.png");
				Uri uri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CAMERA_CODE);
			}
		}
	}

	@Override
	public void isSure(boolean isSure, int code) {
		if (code == 1) {
			if (isSure) {
				// mPosition always comes from a non-placeholder cell, so the placeholder stays
				// last after removal.
				mImages.remove(mPosition);
				myAdapter.notifyDataSetInvalidated();
			}
		}
	}

}
