/*
 * Lets the user write a message, attach photos and post both to a partner identified by the
 * "ID_KEY" intent extra. mImages feeds the grid adapter, and its last entry is always the
 * add-image placeholder. Tapping that placeholder opens a photo-source dialog that reaches getBMP,
 * which starts the camera or gallery; onActivityResult then inserts the picked bitmap in front of
 * the placeholder. Tapping any other tile stores mPosition and asks for confirmation, and isSure
 * removes that tile. Publishing uploads the bitmaps on an AsyncTask, joins the returned paths into
 * path, and leaveMsg posts the text; the server reply goes through mHandler, which either shows
 * the error or closes the screen.
 */
package com.velrivex.activity.activity;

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

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名：LeaveMsgActivity
 * @功能描述：留言页面：输入留言内容并可附带图片
 */
public class LeaveMsgActivity extends BaseActivity implements IGetBMPListener, IAlertDialogListener {

	/**
	 * 调用照相机请求码
	 */
	private final static int REQUEST_CAMERA_CODE = 0;
	/**
	 * 调用相册请求吗
	 */
	private final static int REQUEST_GALLERY_CODE = 1;
	/**
	 * 留言提交结果
	 */
	private static final int MSG_REPLY = 0x01;
	/**
	 * 显示图片的gridview
	 */
	private GridView mImageGridView;
	/**
	 * 留言内容输入框
	 */
	private EditText mContentEditText;
	/**
	 * gridview的适配器
	 */
	private MyAdapter myAdapter;
	/**
	 * 用户选择的图片集合
	 */
	private List<Bitmap> mImages;
	/**
	 * 记录点击删除的位置
	 */
	private int mPosition;
	/**
	 * strs holds one path segment per uploaded photo, and path is their concatenation, sent as
	 * i_pic.
	 */
	private List<String> strs = new ArrayList<String>();
	private String path="";
	private String msgText="";// 留言内容
	
	/**
	 * Partner id taken from the intent and sent as partner_id.
	 */
	private String ID="";
	/**
	 * 发布按钮
	 */
	private TextView mPublish;
	/**
	 * 功能：初始化界面，主要是添加显示图片的gridview
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreturn);
		Intent intent = getIntent();
		ID = intent.getStringExtra("ID_KEY");
		initView();
		initEvent();
	}
	/**
	 * 功能：主要为了控件初始化
	 */
	private void initView() {
		// mImages is seeded with the add-image bitmap, and every later insert goes at size()-1, so
		// the placeholder stays last; the click handler and the upload loop both rely on this.
		mImageGridView = (GridView) findViewById(R.id.addreturn_image_gridview);
		// 初始化数据集合
		mImages = new ArrayList<Bitmap>();
		//背景图片的bitmap
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg);
		//将bitmap添加到集合
		mImages.add(bm);
		//实例化适配器
		myAdapter = new MyAdapter();
		// 为gridview安装适配器
		mImageGridView.setAdapter(myAdapter);
		// 留言内容输入框初始化
		mContentEditText = (EditText) findViewById(R.id.addreturn_context_edittext);
		// 发布按钮
		mPublish = (TextView) findViewById(R.id.addreturn_publish_text);
	}

	/**
	 * 功能：初始化事件
	 */
	private void initEvent() {
		// 发布点击事件
		mPublish.setOnClickListener(mOnClickListener);
		// The back image shares the publish listener, which dispatches on the view id.
		findViewById(R.id.addreturn_back_image).setOnClickListener(mOnClickListener);
	}
	/**
	 * 控件点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addreturn_publish_text:// 发布按钮
				// The loading dialog stays up through the upload and the post; each failure path
				// and the final reply dismiss it.
				showLodingDialog("");
				uploadImge();
				break;
			case R.id.addreturn_back_image:// 返回
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 上传已选图片，拼接返回的图片路径后提交留言
	 */
   private void uploadImge(){
	   // doInBackground runs off the main thread, and onPostExecute runs on the UI thread, so the
	   // latter can touch strs, path and the views.
	   new AsyncTask<Void, Void, String>() {
		        String txt;
				@Override
				protected String doInBackground(Void... params) {
					try {
						// Any exception leaves txt null, which onPostExecute reports as an upload
						// failure.
						txt = HttpRequestBase.uploadManyFile("http://www.sample-host.example/AppCode/Common_Up/", mImages);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return txt;
				}
				@Override
				protected void onPostExecute(String result) {
					if (result == null) {
						dismissLodingDialog();
						showToast("图片上传失败");
						return;
					}
					// 每次发布重新拼接图片路径
					strs.clear();
					// Cleared on every publish so that a second attempt does not append onto the
					// previous paths.
					path = "";
					try {
						JSONArray array = new JSONArray(result);
						// 最后一项是添加图片的占位图，不上传
						for(int i=0;i<mImages.size()-1;i++){
							JSONObject jsonObject = array.getJSONObject(i);
							String picPath = jsonObject.getString("msg_word_"+(i+1));
							// Every path except the last gets a trailing "|". With two photos plus
							// the placeholder (size 3), i=0 reads "msg_word_1" and adds "a|", i=1
							// reads "msg_word_2" and adds "b", giving path "a|b".
							if (i<mImages.size() - 2) {
								strs.add(picPath + "|");
							} else {
								strs.add(picPath);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dismissLodingDialog();
						showToast("图片上传失败");
						return;
					}
					for (String str : strs) {
						path += str;
					}
					// The message is posted only after every path parsed, and the button is then
					// re-enabled.
					leaveMsg();
					mPublish.setEnabled(true);
				}
			}.execute();
   }
	
	/**
	 * 提交留言内容和图片路径
	 */
	private void leaveMsg(){
		// The text is trimmed, then encoded with Uri.encode in the query; path is appended as is.
		msgText = mContentEditText.getText().toString().trim();
		// UID_KEY holds the encrypted, URL-encoded user token that LoginActivity stores after a
		// successful login.
		String mU = SharedPrefrencesTool.getString(this, "UID_KEY");
		String params = "u=" + mU + "&i_content=" + Uri.encode(msgText) + "&i_pic=" + path + "&i_x=0&i_y=0&i_sort=1&partner_id="+ID;
		HttpHelper.post("http://api.sample-host.example/service.asmx/LeaveMessageToPartner", params, new DataCallBack() {

			@Override
			public void onSuccessful(String content) {
				// The reply is handed to mHandler as MSG_REPLY rather than handled inside the
				// callback.
				Message msg = new Message();
				msg.what = MSG_REPLY;
				msg.obj = content;
				Log.e("", content);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorCode) {
				dismissLodingDialog();
				showToast("连接失败，请稍后再试！");
			}
		});
	}

	/**
	 * handler消息处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPLY://留言回复
				String json = msg.obj.toString();
				// getErrorMsg returns non-null when the server reports an error; null is treated
				// as success and closes the screen.
				String str = JSONUtils.getErrorMsg(json);
				if (str != null) {
					dismissLodingDialog();
					showToast(str);
				} else {
					dismissLodingDialog();
					finish();
				}
				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * @类名：MyAdapter
	 * @功能描述：Gridview的适配器
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 返回集合的大小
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
			// Recycled tiles reuse the ViewHolder kept in the tag, so findViewById runs only when
			// a view is inflated.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gridview_images_item, parent, false);
				vh.mImageView = (ImageView) convertView.findViewById(R.id.images_image);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			//如果当前条目大于8，就不再显示
			if (position > 8) {
				vh.mImageView.setVisibility(View.GONE);
			} else {
				vh.mImageView.setVisibility(View.VISIBLE);
			}
			//把集合中的bitmap当做数据源给ImageView设置，注意是iv，而不是convertView
			vh.mImageView.setImageBitmap(mImages.get(position));
			//给每个IV加一个点击事件
			vh.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断是否是add添加图片的item
					if (position == mImages.size() - 1) {
						// The last position is the placeholder, so it opens the camera/gallery
						// chooser with this activity as the listener and code 0, which getBMP
						// requires.
						MyDialog.mPhotoDialog(LeaveMsgActivity.this, LeaveMsgActivity.this, 0);
					} else {
						// The position is kept in a field because the isSure callback only
						// receives a code; code 1 ties the answer to this delete prompt.
						mPosition = position;
						MyDialog.mAlertDialog(LeaveMsgActivity.this, "是否删除图片", "", LeaveMsgActivity.this, 1);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * @类名：ViewHolder
	 * @功能描述：Gridview的适配器的ViewHolder
	 */
	class ViewHolder {
		ImageView mImageView;
	}

	/**
	 * 调用相机后相册回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA_CODE:// 相机的请求码
				// Camera results arrive as the bitmap in the "data" extra, and that bitmap is
				// inserted just before the placeholder.
				Bitmap photo = data.getParcelableExtra("data");// 调用该方法获取bitmap
				mImages.add(mImages.size() - 1, photo);// 添加到集合
				myAdapter.notifyDataSetChanged();// 刷新显示
				break;

			case REQUEST_GALLERY_CODE:// 相册的请求码
				Bitmap bmp = null;
				Uri uri = data.getData();
				ContentResolver conRes = getContentResolver();
				// inSampleSize 4 divides each dimension by 4, so a 4000x3000 image decodes at
				// 1000x750, about one sixteenth of the pixels.
				try {
					//实例压缩对象
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					//压缩为原来的四分之一
					bitmapOptions.inSampleSize = 4;
					//按压缩比例解码图片
					bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, bitmapOptions);
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}
				mImages.add(mImages.size() - 1, bmp);
				myAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 请求数据更新
	 */
	@Override
	public void update(String result, String request) {

	}
	/**
	 * 点击事件回调方法
	 */
	@Override
	public void getBMP(String key, int code) {
		// "GALLERY_KEY" and "CAMERA_KEY" select the source, and each acts only for code 0, the
		// code the grid passes.
		if (key.equals("GALLERY_KEY")) {// 相册
			if (code == 0) { // 相册
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				//打开相册
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY_CODE);
			}
		} else if (key.equals("CAMERA_KEY"))// 相机
		{
			if (code == 0) {// 相机

				// The camera is started only when external storage reports MEDIA_MOUNTED;
				// otherwise a toast is shown.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA_CODE);
				} else {
					showToast("sdcard不可用");
				}
			}

		}
	}
	/**
	 * 对话框点击事件
	 */
	@Override
	public void isSure(boolean isSure, int code) {
		// Code 1 is the delete prompt; a confirmed answer removes the bitmap at the stored
		// mPosition and refreshes the grid.
		if (code == 1) {
			if (isSure) {
				// 从集合中移除
				mImages.remove(mPosition);
				// 使已加载的数据集无效
				myAdapter.notifyDataSetInvalidated();
			}
		}
	}
}
