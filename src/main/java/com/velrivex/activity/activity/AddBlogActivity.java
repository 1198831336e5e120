/*
 * Lets the user write a reply, attach pictures from the camera or gallery, and publish them as a
 * blog reply. mImages backs the grid through MyAdapter and holds the plus icon as its last entry,
 * so photos are inserted before it and tapping the last cell opens the photo dialog. Publishing
 * runs in two steps. uploadImge sends the bitmaps to the upload service in the background and
 * joins the returned picture paths with | into path. addReply then posts the text, path and the
 * ID_KEY extra, and mHandler closes the page with result code 2 when the server reports no error.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *添加回帖
 */
public class AddBlogActivity extends BaseActivity implements IGetBMPListener,IAlertDialogListener {

    /**
     * The Message.what value that mHandler treats as the reply response; it ignores any other
     * value.
     */
    private static final int MSG_REPLY=1;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * camera result from the gallery result.
     */
    private static final int REQUEST_CAMERA_CODE = 0;
    private static final int REQUEST_GALLERY_CODE = 1;

    /**
     * Picture paths from the upload response, each except the last with a trailing |; rebuilt on
     * every publish and concatenated into path.
     */
    private List<String> picPaths = new ArrayList<String>();

    private GridView mImageGridView;//图片显示的Gridview
    private EditText mContentEditText;//内容
    private TextView mPublish;

    /**
     * Picked bitmaps followed by the plus icon, so the real photo count is mImages.size() - 1; the
     * adapter, the click check and the path loop all rely on that last slot.
     */
    private List<Bitmap> mImages;//选择的图片

    private MyAdapter myAdapter;

    /**
     * Joined picture paths sent as i_pic, e.g. a|b for two photos; empty when no photo was added.
     */
    private String path="";
    private String replyText="";

    /**
     * Index of the cell whose delete prompt is open; isSure reads it when the user confirms.
     */
    private int mPosition;//图片的下标

    /**
     * Target id sent as i_sort, taken from the ID_KEY extra; it is null if the starting intent
     * lacks it, and encodeParam then sends the text null.
     */
    private String ID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addreturn);
        ID= getIntent().getStringExtra("ID_KEY");
        initView();
        initEvent();
    }

    private void initView() {
        mImageGridView =(GridView) findViewById(R.id.addreturn_image_gridview);
        mImages=new ArrayList<Bitmap>();
        // The plus icon is the only entry at first, so a fresh page shows one cell, which opens
        // the photo dialog.
        Bitmap bm= BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg);
        mImages.add(bm);//代表+号
        myAdapter=new MyAdapter();
        mImageGridView.setAdapter(myAdapter);

        mContentEditText= (EditText) findViewById(R.id.addreturn_context_edittext);
        mPublish=(TextView) findViewById(R.id.addreturn_publish_text);
    }

    private void initEvent() {
        mPublish.setOnClickListener(mOnClickListener);
        findViewById(R.id.addreturn_back_image).setOnClickListener(mOnClickListener);
    }
    /**
     * on Click监听
     */
    private View.OnClickListener mOnClickListener =new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.addreturn_publish_text://发表
                    uploadImge();
                    break;
                case R.id.addreturn_back_image://返回
                    Intent intent = new Intent();
                    // ISLOAD_KEY false under result code 2 tells the caller nothing was posted;
                    // the success path sends the same code with true.
                    intent.putExtra("ISLOAD_KEY", false);
                    setResult(2, intent);
                    finish();
                    break;

            }
        }
    };

    /**
     *上传图片
     */
    private void uploadImge() {
        // The loading dialog stays up until mHandler handles the reply response, or the upload or
        // the request fails.
        showLodingDialog("");
        new AsyncTask<Void,Void,String>(){
            String txt;
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Any exception leaves txt null, which onPostExecute treats as a failed
                    // upload.
                    txt=HttpRequestBase.uploadManyFile("http://www.edu.example/AppCode/Common_Up/",mImages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return txt;
            }

            @Override
            protected void onPostExecute(String s) {
                // A failed upload returns null: the post is not sent, and the user can try again.
                if (s == null) {
                    dismissLodingDialog();
                    showToast("图片上传失败");
                    return;
                }
                //每次发表都重新拼接图片路径
                picPaths.clear();
                path="";
                try {
                    JSONArray array=new JSONArray(s);
                    // Loops over the real photos only and skips the trailing plus icon; array
                    // entry i must hold key msg_word_(i+1). With two photos (size 3), i runs 0 and
                    // 1, the first path gets a |, and path becomes a|b. With no photos the loop
                    // does not run and path stays empty.
                    for (int i = 0; i < mImages.size() - 1; i++) {

                        JSONObject jsonObject = array.getJSONObject(i);
                        String picPath = jsonObject.getString("msg_word_" + (i + 1));
                        if (i <mImages.size() - 2) {//用|分隔图片
                            picPaths.add(picPath + "|");
                        } else {
                            picPaths.add(picPath);
                        }

                    }

                } catch (JSONException e) {
                    // On a parse error, picPaths keeps the entries added before it, and the reply
                    // is still sent with those.
                    e.printStackTrace();
                }

                for (String str : picPaths) {
                    path+=str;
                }
                // addReply runs only after path is complete, so the text and the picture paths go
                // out in one request.
                addReply();//调用回帖（上传图片的路径）
                mPublish.setEnabled(true);
            }
        }.execute();
    }

    /**
     * 回帖
     */
    private void addReply() {
        // Leading and trailing spaces are trimmed; an empty text is still sent.
        replyText = mContentEditText.getText().toString().trim();
        String mU= SharedPrefrencesTool.getString(this,"UID_KEY");
        // Every user-supplied value is URL-encoded (UID_KEY is stored encoded already); i_x, i_y and i_item are sent as fixed zeros.
        String params="u="+mU+"&i_content="+encodeParam(replyText)+"&i_pic="+encodeParam(path)+"&i_x=0&i_y=0&i_sort="+encodeParam(ID)+"&i_item=0";
        // Success hands the response to mHandler, so the error check and finish run on the
        // handler's thread rather than inside the callback.
        HttpHelper.post("http://service.edu.example/service.asmx/Add_Blog", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_REPLY;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                // Failure closes the dialog and keeps the page open; publishing again uploads the
                // pictures again.
                dismissLodingDialog();
                showToast("连接失败，请稍后再试！");
            }
        });

    }

    /**
     * URL-encodes a value as UTF-8 for the form body; because of String.valueOf, a null value
     * becomes the text null. Every Java platform must support UTF-8, so the catch is not expected
     * to run; it rethrows as an unchecked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }



    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * activity, the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REPLY://提交回复
                    String json =msg.obj.toString();
                    // A non-null message from getErrorMsg means the server rejected the reply; it
                    // is shown and the page stays open for another try.
                    String str=JSONUtils.getErrorMsg(json);
                    if(str!=null){
                        showToast(str);
                        dismissLodingDialog();
                    }else{
                    Intent intent=new Intent();
                    intent.putExtra("ISLOAD_KEY",true);
                    Log.e("Json","setResult(CodeConstant.RESULT_CODE,intent);");
                    // Code 2 with ISLOAD_KEY true lets the caller reload its list.
                    setResult(2,intent);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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
     * Shows each mImages bitmap in one grid cell; the position equals the list index, and the last
     * cell is the plus icon.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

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
            // A cell view is inflated only when none is recycled; its ViewHolder is kept in the
            // tag so findViewById runs once per view.
            if (convertView==null) {
                vh = new ViewHolder();
                convertView= getLayoutInflater().inflate(R.layout.gridview_images_item, parent, false);
                vh.mImageView=(ImageView) convertView.findViewById(R.id.images_image);
                convertView.setTag(vh);
            }else{
                vh=(ViewHolder) convertView.getTag();
            }
            // Cells past index 2 have their image set to GONE; the others are shown, also in a
            // recycled cell that was hidden before.
            if(position>2){
                vh.mImageView.setVisibility(View.GONE);
            }else{
                vh.mImageView.setVisibility(View.VISIBLE);
            }
            vh.mImageView.setImageBitmap(mImages.get(position));

            // A new listener is set on every bind so it captures this cell's current position.
            vh.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The check uses the list size at click time, so after an insert or a delete
                    // the new last cell acts as the plus button.
                    if (position == mImages.size() - 1) {//点击最后一个时
                        MyDialog.mPhotoDialog(AddBlogActivity.this, AddBlogActivity.this,0);//弹出弹出框
                    } else {
                        // Only the index is saved here; the bitmap is removed in isSure once the
                        // user confirms the prompt opened with code 1.
                        mPosition = position;
                        MyDialog.mAlertDialog(AddBlogActivity.this,"是否删除图片","",AddBlogActivity.this,1);//弹出对话框
                    }
                }
            });
            return convertView;
        }
    }

    class ViewHolder{
        ImageView mImageView;
    }

    //相机或相册返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery pick leaves mImages unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE://相机回调
                    // The camera returns a small thumbnail in the data extra; it is inserted
                    // before the plus icon so the icon stays last.
                    Bitmap photo = data.getParcelableExtra("data");
                    mImages.add(mImages.size() - 1, photo);
                    myAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_GALLERY_CODE://相册回调
                    Bitmap bmp = null;
                    Uri uri = data.getData();
                    ContentResolver cr = getContentResolver();
                    try {
                        BitmapFactory.Options bitmapOptions =new BitmapFactory.Options();
                        // Decodes at a quarter of the width and height; e.g. a 4000x3000 image
                        // becomes 1000x750, a sixteenth of the pixels.
                        bitmapOptions.inSampleSize = 4;
                        bmp = BitmapFactory.decodeStream(cr.openInputStream(uri),null,
                                bitmapOptions);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mImages.add(mImages.size() - 1, bmp);
                    myAdapter.notifyDataSetChanged();

                    break;
            }
        }
    }
    @Override
    public void update(String result, String request) {

    }
    //弹出框返回的数据
    @Override
    public void getBMP(String key, int code) {
        // The key tells which dialog option was chosen; code 0 matches the code passed to
        // mPhotoDialog, and other codes are ignored.
        if(key.equals("GALLERY_KEY")){
            if (code==0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The chooser lists apps that can return an openable image; the result comes back
                // in onActivityResult under REQUEST_GALLERY_CODE.
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY_CODE);
            }

        } else if(key.equals("CAMERA_KEY")){
            if (code==0) {
                // The camera starts only when external storage is mounted; otherwise a toast is
                // shown and nothing is added.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA_CODE);

                } else {
                    showToast("sdcard不可用");
                }
            }
        }
    }
    //对话框返回的数据
    @Override
    public void isSure(boolean isSure, int code) {
        // Code 1 marks the delete prompt opened from the adapter.
        if(code==1){
            if (isSure) {//删除图片

                mImages.remove(mPosition);
                // Invalidating makes the grid rebind every cell, so each listener captures the
                // shifted positions.
                myAdapter.notifyDataSetInvalidated();
            }
        }

    }
}
