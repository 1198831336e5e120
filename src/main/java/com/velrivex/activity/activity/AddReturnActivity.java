/*
 * Lets the user write a reply to a blog post, attach photos from the camera or gallery, and post
 * it with the blog_id and uid extras from the launching intent. mImages keeps the picked bitmaps
 * ahead of a trailing add-image icon, and MyAdapter shows them: the icon cell opens the photo
 * dialog, and any other cell asks whether to delete that photo. A tap on publish shows the loading
 * dialog. Then uploadImge uploads mImages, onPostExecute joins the returned paths into path, and
 * addReply posts the form. mHandler parses the answer, sets result code 2 with ISLOAD_KEY and
 * finishes when no error message comes back.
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
import android.view.View.OnClickListener;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReturnActivity extends BaseActivity implements
		IGetBMPListener, IAlertDialogListener
{

	private GridView mImageGridView;
	private static final int REQUEST_CAMERA_CODE = 0;
	private static final int REQUEST_GALLERY_CODE = 1;
	/**
	 * Photos first, the add-image icon last; inserts go at size()-1, so the number of photos is
	 * size()-1.
	 */
	private List<Bitmap> mImages;
	private MyAdapter myAdapter;
	/**
	 * Position of the photo being asked about in the delete dialog, used by isSure.
	 */
	private int mPosition;
	/**
	 * Paths returned by the upload, "|" appended to all but the last, concatenated into path.
	 */
	private List<String> picPaths = new ArrayList<String>();
	private String path = "";
	private String replyText = "";
	private EditText mContentEditText;
	private TextView mPublish;
	/**
	 * From the intent extras blog_id and uid; a missing extra is null and is encoded as the text
	 * "null".
	 */
	private String blogID = "";
	private String uID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreturn);
		Intent intent=getIntent();
		blogID=	intent.getStringExtra("blog_id");
		uID=intent.getStringExtra("uid");
		initView();
		initEvent();
	}

	private void initView()
	{
		mImageGridView = (GridView) findViewById(R.id.addreturn_image_gridview);
		mImages = new ArrayList<Bitmap>();
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addimg);
		// The grid starts with only the icon, which opens the picker when tapped.
		mImages.add(bm);
		myAdapter = new MyAdapter();
		mImageGridView.setAdapter(myAdapter);

		mContentEditText = (EditText) findViewById(R.id.addreturn_context_edittext);
		mPublish = (TextView) findViewById(R.id.addreturn_publish_text);

	}
	
	private void initEvent()
	{
		//点击发布文本,先上传图片
		mPublish.setOnClickListener(mOnClickListener);	
		//返回键事件
		findViewById(R.id.addreturn_back_image).setOnClickListener(mOnClickListener);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.addreturn_back_image:
				finish();
				break;
			case R.id.addreturn_publish_text:
				// The loading dialog is shown before uploading and dismissed in mHandler, on both
				// the error path and the success path, or when the upload or the request fails.
				showLodingDialog("");
				uploadImge();
				break;
			default:
				break;
			}
		}
	};

	// 先上传图片
	private void uploadImge()
	{
		// txt keeps null if uploadManyFile throws, and onPostExecute then stops without posting.
		new AsyncTask<Void, Void, String>()
		{
			String txt;

			@Override
			protected String doInBackground(Void... arg0)
			{
					try
					{
						// The list is sent as it is, including the trailing icon bitmap.
						txt = HttpRequestBase.uploadManyFile("http://www.app-host.example/AppCode/Common_Up/", mImages);					
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					return txt;
						}

			@Override
			protected void onPostExecute(String result)
			{
				// A failed upload returns null: the reply is not sent, and the user can try again.
				if (result == null)
				{
					dismissLodingDialog();
					showToast("图片上传失败");
					return;
				}
				// Each publish joins the paths of its own upload.
				picPaths.clear();
				path = "";
				try
				{
					// Reads size()-1 objects, one per photo, with keys msg_word_1 and up. For two
					// photos size() is 3, so i is 0 and 1, entry 0 gets "|", and path becomes
					// "a|b".
					JSONArray array = new JSONArray(result);
					int i = 0;
					for (i = 0; i < mImages.size() - 1; i++)
					{
						JSONObject jsonObject = array.getJSONObject(i);
						String picPath = jsonObject.getString("msg_word_" + (i + 1));
						if (i < mImages.size() - 2)
						{
							picPaths.add(picPath + "|");
						} else
						{
							picPaths.add(picPath);
						}
					}
				} catch (JSONException e)
				{
					// A parse failure still goes on to post whatever was read before it. If the
					// third of three objects is missing, path is "a|b|".
					e.printStackTrace();
				}
				for (String picPath : picPaths)
				{
					path += picPath;
				}
				try
				{
					// Must follow the join, because addReply sends path.
					addReply();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				mPublish.setEnabled(true);
			}
		}.execute();
	}

	// 再调用接口发布
	private void addReply()
	{
		// The reply text is trimmed, then encoded with the other values.
		replyText = mContentEditText.getText().toString().trim();
		String mU = SharedPrefrencesTool.getString(this, "UID_KEY");
		// "u" is the stored UID_KEY value, already URL-encoded, and "uid" is the id passed in. Every
		// other value is URL-encoded, and i_x and i_y are always 0.
		String params = "u=" + mU + "&blog_id=" + encodeParam(blogID) + "&i_content=" + encodeParam(replyText) + "&uid=" + encodeParam(uID) + "&i_x=0&i_y=0&i_pic=" + encodeParam(path);
		// The answer is handed to mHandler as MSG_REPLY; a connection failure dismisses the
		// loading dialog here instead.
		HttpHelper.post(
				"http://service.app-host.example/service.asmx/Replay_Blog",
				params, new DataCallBack()
				{
					@Override
					public void onSuccessful(String content)
					{

						Message msg = new Message();
						msg.what = MSG_REPLY;
						msg.obj = content;
						Log.e("", content);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int errorCode)
					{
						dismissLodingDialog();
						showToast("连接失败，请稍后再试！");
					}
				});
	}

	/**
	 * URL-encodes as UTF-8: "a b|c" gives "a+b%7Cc", and null gives "null" by way of
	 * String.valueOf. UTF-8 is always available, so the exception is only rethrown unchecked.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static final int MSG_REPLY = 1;

	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_REPLY:

				String json = msg.obj.toString();
				// A non-null message from getErrorMsg means the post failed; it is shown, and the
				// screen stays open.
				String str = JSONUtils.getErrorMsg(json);
				if (str != null)
				{
					showToast(str);
					dismissLodingDialog();
				} else
				{
					Intent intent = new Intent();
					intent.putExtra("ISLOAD_KEY", true);
					// On success the caller receives result code 2 with ISLOAD_KEY set to true.
					setResult(2, intent);

					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					dismissLodingDialog();
					finish();
				}
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_CAMERA_CODE:

				// ACTION_IMAGE_CAPTURE with no output URI puts a small bitmap in the "data" extra.
				Bitmap photo = data.getParcelableExtra("data");
				mImages.add(mImages.size() - 1, photo);
				myAdapter.notifyDataSetChanged();
				break;
			case REQUEST_GALLERY_CODE:
				Bitmap bmp = null;
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				try
				{
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// Decodes at one quarter of each side, so 4000x3000 becomes 1000x750.
					bitmapOptions.inSampleSize = 4;
					bmp = BitmapFactory.decodeStream(cr.openInputStream(uri),
							null, bitmapOptions);
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				// Inserted before the icon so the icon stays the last cell.
				mImages.add(mImages.size() - 1, bmp);
				myAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	}

	class ViewHolder
	{
		ImageView mImageView;
	}

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mImages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder vh;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_images_item, parent, false);
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.images_image);
				convertView.setTag(vh);
			} else
			{
				vh = (ViewHolder) convertView.getTag();
			}

			// Cells after the ninth are hidden; the others are shown, also in a recycled cell
			// that was hidden before.
			if (position > 8)
			{
				vh.mImageView.setVisibility(View.GONE);
			} else
			{
				vh.mImageView.setVisibility(View.VISIBLE);
			}
			vh.mImageView.setImageBitmap(mImages.get(position));
			// Set on every bind so it uses this cell's position, also in a recycled view.
			vh.mImageView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The last cell is the icon; with nine photos the icon sits at index 9, is
					// hidden, and no further photo can be picked.
					if (position == mImages.size() - 1)
					{
						MyDialog.mPhotoDialog(AddReturnActivity.this,
								AddReturnActivity.this, 0);
					} else
					{
						mPosition = position;

						// Code 1 routes the answer to the delete branch of isSure.
						MyDialog.mAlertDialog(AddReturnActivity.this, "是否删除图片",
								"", AddReturnActivity.this, 1);
					}
				}

			});
			return convertView;
		}

	}

	/**
	 * Only code 0, the value sent from the grid, starts a pick. The gallery opens a chooser for
	 * images, and the camera opens only when external storage is mounted.
	 */
	@Override
	public void getBMP(String key, int code)
	{
		if (key.equals("GALLERY_KEY"))
		{
			if (code == 0)
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY_CODE);
			}
		} else if (key.equals("CAMERA_KEY"))
		{
			if (code == 0)
			{
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA_CODE);
				} else
				{
					showToast("sdcard不可用");
				}
			}
		}

	}

	/**
	 * Removes the photo at mPosition only for code 1 with a yes answer; the icon is never chosen
	 * here because its cell opens the photo dialog.
	 */
	@Override
	public void isSure(boolean isSure, int code)
	{
		if (code == 1)
		{
			if (isSure)
			{
				mImages.remove(mPosition);
				myAdapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Left empty: replies on this screen come through the addReply callback and mHandler.
	 */
	@Override
	public void update(String result, String request)
	{

	}
}
