/*
 * Lets a logged-in user post a question with attached pictures to a chosen category, and lists the
 * categories under the form. On start it fetches the category list over HTTP and renders it
 * through handler; tapping a category opens its list screen. Pictures from the camera or gallery
 * sit in mImages ahead of a trailing add tile. On submit they are uploaded first, the returned
 * addresses are joined into path, and addReply then posts text, path and category id, with
 * mHandler resetting the form on success. The category comes from a dialog whose check boxes write
 * pendingType, which is copied into type and add_id only on confirm.
 */
package com.velrivex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.adapter.CommunityClssListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Community;
import com.velrivex.activity.inter.IAlertDialogListener;
import com.velrivex.activity.inter.IGetBMPListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MyDialog;
import com.velrivex.activity.view.CustomListView;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家问吧页面
 *
 */
public class ExpertsAskedActivity extends BaseActivity implements IGetBMPListener, IAlertDialogListener {

    /**
     * Message code read by mHandler; MSG_BLOG_SORT below has the same value, but it goes to the
     * other handler, so the two never meet.
     */
    private static final int MSG_REPLY = 1;
    /**
     * Request codes for onActivityResult; REQUEST_CAMERA_CODE is also the code handed to the photo
     * dialog, whose callback getBMP acts only on code 0.
     */
    private static final int REQUEST_CAMERA_CODE = 0;
    private static final int REQUEST_GALLERY_CODE = 1;

    private GridView mImageGridView;
    /**
     * Bitmaps shown in the picture grid; the last entry is the add-tile bitmap and chosen pictures
     * are inserted before it, so real pictures are the first size() - 1 entries.
     */
    private List<Bitmap> mImages;
    MyAdapter myAdapter;
    /**
     * Index of the picture whose delete dialog is open, set in getView and consumed by isSure.
     */
    private int mPosition;
    BaseApplication app;
    private LinearLayout linear_choose_circle;
    private TextView tv_choose_type;
    private EditText et_my_question;
    private TextView tv_tijiao;
    private CustomListView communityGridView;// 专家问吧信息界面

    private String type;
    /**
     * Category label picked in the open selector, copied into type only when the user confirms.
     */
    private String pendingType;
    private CheckBox rb_1;
    private CheckBox rb_2;
    private CheckBox rb_3;
    private CheckBox rb_4;
    private CheckBox rb_5;
    private CheckBox rb_6;
    private CommunityClssListAdapter classListAdapter;

    private final int MSG_BLOG_SORT = 1;
    private final int MSG_CURRENT = 2;
    private List<Community> communitieClssList = new ArrayList<Community>();

    /**
     * Uploaded picture addresses, each but the last ending in "|", concatenated into path.
     */
    private List<String> strs = new ArrayList<String>();

    /**
     * Joined picture addresses sent as i_pic; empty when no picture was added.
     */
    private String path = "";
    private String content = "";
    /**
     * Numeric category id sent as i_sort, set from the confirmed label in showTypeDialog.
     */
    private String add_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_experts_asked);

        app = (BaseApplication) getApplication();
        linear_choose_circle = (LinearLayout) findViewById(R.id.linear_choose_circle);
        tv_choose_type = (TextView) findViewById(R.id.tv_choose_type);
        et_my_question = (EditText) findViewById(R.id.et_my_question);
        tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);

        mImageGridView = (GridView) findViewById(R.id.addreturn_image_gridview);
        mImages = new ArrayList<Bitmap>();
        // Seeds the list with the add tile so the grid starts with one tappable cell.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg);
        mImages.add(bm);
        myAdapter = new MyAdapter();
        mImageGridView.setAdapter(myAdapter);

        communityGridView = (CustomListView) findViewById(R.id.community_comm_class_listview);
        classListAdapter = new CommunityClssListAdapter(communitieClssList, ExpertsAskedActivity.this);
        communityGridView.setAdapter(classListAdapter);
        communityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Community community = communitieClssList.get(position);
                String sort_id = community.getSort_id();
                Intent intent = new Intent(ExpertsAskedActivity.this, CommunityListIntrActivity.class);
                intent.putExtra("ID_KEY", sort_id);
                startActivity(intent);
            }
        });

        // Starts the category fetch; its result arrives in handler, which fills communitieClssList
        // and refreshes the list.
        loadData();

        linear_choose_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
        tv_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen and nothing is validated
                // or uploaded.
                if (app.isLogging()) {
                    content = et_my_question.getText().toString().trim();

                    // The category is checked before the text, so with both missing only the
                    // category prompt shows.
                    if (TextUtils.isEmpty(type)) {
                        showToast("请选择对应的问吧分类");
                    } else if (TextUtils.isEmpty(content)) {
                        showToast("输入内容不能为空!");
                    } else {
                        // Submit is disabled right after starting the upload so a second tap
                        // cannot start a second upload; every result path of the upload, addReply
                        // and mHandler enables it again.
                        uploadImge();
                        tv_tijiao.setEnabled(false);
                        showLodingDialog("加载中。。。");
                    }

                } else {
                    Intent intent = new Intent(ExpertsAskedActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 上传图片，并且上传数据
     */
    private void uploadImge() {
        new AsyncTask<Void, Void, String>() {
            String txt;

            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    // The whole list, add tile included, is sent; if the call throws, txt stays
                    // null and onPostExecute takes its failure branch.
                    txt = HttpRequestBase.uploadManyFile("http://www.ttzaojiao.com/AppCode/Common_Up/", mImages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return txt;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result ends the attempt here, closing the loading dialog and enabling
                // submit again.
                if (result == null) {
                    dismissLodingDialog();
                    tv_tijiao.setEnabled(true);
                    showToast("图片上传失败");
                    return;
                }
                strs.clear();
                path = "";
                /* 拆分返回的图片地址，用"|"连接 */
                try {
                    JSONArray array = new JSONArray(result);
                    // Worked example: two pictures plus the tile give size 3; i = 0 adds
                    // msg_word_1 plus "|", i = 1 adds msg_word_2, so path becomes "first|second".
                    // With only the tile the loop does not run and path stays empty.
                    for (int i = 0; i < mImages.size() - 1; i++) {   //最后一张为添加图片，不处理
                        JSONObject jsonObject = array.getJSONObject(i);
                        String picPath = jsonObject.getString("msg_word_" + (i + 1));
                        if (i < mImages.size() - 2) {
                            strs.add(picPath + "|");
                        } else
                            strs.add(picPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (String str : strs) {
                    path += str;
                }
                // The post is made even if parsing threw, with whatever addresses were collected
                // before the error.
                addReply();
            }
        }.execute();
    }

    /**
     * 发帖
     */
    private void addReply() {
        // The user id saved in shared preferences under UID_KEY is sent as u.
        String mU = SharedPrefrencesTool.getString(this, "UID_KEY");
        // The typed content is URL-encoded; path and sort id are sent as is, a "|" inside path
        // included. add_id comes from the category dialog and i_x, i_y and i_item are always 0.
        String params = "u=" + mU + "&i_content=" + Uri.encode(content) + "&i_pic=" + path + "&i_x=0" + "&i_y=0" + "&i_sort=" + add_id + "&i_item=0";
        HttpHelper.post("http://servicettzaojiao.ttzaojiao.com/service.asmx/Add_Blog", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                // The raw response goes to mHandler as MSG_REPLY, where the form is updated or
                // reset.
                Message msg = new Message();
                msg.what = MSG_REPLY;
                msg.obj = content;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int errorCode) {
                // On a failed post, submit is enabled again and the loading dialog closed so the
                // user can retry.
                tv_tijiao.setEnabled(true);
                dismissLodingDialog();
            }
        });
    }

    /**
     * 加载分类信息
     */
    private void loadData() {
        // The category list request takes no parameters.
        String params = "";
        HttpHelper.post("http://servicettzaojiao.ttzaojiao.com/service.asmx/Get_wb_list", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_BLOG_SORT;
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed fetch only logs and closes any loading dialog; the list keeps its
                // previous entries.
                Log.e("Json", "onFailure");
                dismissLodingDialog();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPLY:
                    String json = msg.obj.toString();
                    // A non-null message from getErrorMsg marks the post as failed; the message is
                    // shown and the form is kept for a retry.
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {
                        showToast(str);
                        dismissLodingDialog();
                        tv_tijiao.setEnabled(true);
                    } else {
                        showToast("发布成功！");
                        tv_tijiao.setEnabled(true);
                        content = "";
                        // Resets the grid to just the add tile, keeping the rule that the tile is
                        // the last entry.
                        mImages.clear();
                        mImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg));
                        myAdapter.notifyDataSetInvalidated();
                        path = "";
                        add_id = "";
                        type = "";
                        //清空输入内容与问吧分类
                        et_my_question.setText(content);
                        tv_choose_type.setText(type);
                        // Fetches the category list again after a successful post.
                        loadData();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLOG_SORT:
                    String json = msg.obj.toString();
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {
                        showToast(str);
                    } else {
                        try {
                            communitieClssList.clear();
                            // The response is expected to be an array whose first object holds a
                            // "data" array with one object per category.
                            JSONArray dataArray = new JSONArray(json).getJSONObject(0).getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject sortObject = dataArray.getJSONObject(i);
                                Community community = new Community();
                                String sort_id = sortObject.getString("id");
                                String i_name = sortObject.getString("i_name");
                                String pic = "http://" + sortObject.getString("i_pic");
                                // The description arrives URL-encoded and is decoded as UTF-8.
                                String i_intr = URLDecoder.decode(sortObject.getString("i_content"), "utf-8");
                                String today = sortObject.getString("i_count");
                                community.setSort_id(sort_id);
                                community.setI_name(i_name);
                                community.setI_pic(pic);
                                community.setI_intr(i_intr);
                                community.setToday_count(today);

                                communitieClssList.add(community);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so the list shows the entries added
                        // before the failing one.
                        classListAdapter.notifyDataSetChanged();
                        dismissLodingDialog();
                    }

                    break;
                // MSG_CURRENT is accepted but does nothing.
                case MSG_CURRENT:
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 自定义Gridview Adapter
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the add tile, so the grid always has one more cell than there are
            // pictures.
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
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.gridview_images_item, parent, false);
                vh.mImageView = (ImageView) convertView.findViewById(R.id.images_image);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Positions past index 2 are hidden, so at most three cells show. Views are recycled,
            // so a shown position sets its cell visible again.
            if (position > 2) {// 超过3张不显示
                vh.mImageView.setVisibility(View.GONE);
            } else {
                vh.mImageView.setVisibility(View.VISIBLE);
            }
            vh.mImageView.setImageBitmap(mImages.get(position));

            vh.mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The last cell is the add tile and opens the camera or gallery chooser; any
                    // other cell asks to delete that picture, with code 1 matched in isSure.
                    if (position == mImages.size() - 1)// 点击添加默认图片出现弹窗
                        MyDialog.mPhotoDialog(ExpertsAskedActivity.this, ExpertsAskedActivity.this, REQUEST_CAMERA_CODE);
                    else// 点击其它图片出现删除对话框
                    {
                        mPosition = position;
                        MyDialog.mAlertDialog(ExpertsAskedActivity.this, "是否删除图片", "", ExpertsAskedActivity.this, 1);
                    }
                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        ImageView mImageView;
    }

    /**
     * 回调 接口
     */
    @Override
    public void getBMP(String key, int code) {
        // GALLERY_KEY opens a content picker limited to images; its result returns under
        // REQUEST_GALLERY_CODE.
        if (key.equals("GALLERY_KEY")) {
            if (code == 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY_CODE);
            }
        } else if (key.equals("CAMERA_KEY")) {
            if (code == 0) {
                // The camera is started only while external storage is mounted; otherwise a toast
                // is shown.
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(getImageByCamera, REQUEST_CAMERA_CODE);
                } else {
                    showToast("sdcard不可用");
                }
            }
        }
    }

    /**
     * 判断用户是否确定删除当前图片
     */
    @Override
    public void isSure(boolean isSure, int code) {
        // Code 1 is the delete-picture confirmation started from getView; other codes are ignored.
        if (code == 1) {
            if (isSure) {
                // mPosition is never the tile's index, because tapping the tile opens the photo
                // dialog instead, so the tile stays last after removal.
                mImages.remove(mPosition);
                myAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * 回调获取Bitmap
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Json", "onActivityResult");
        // Cancelled picks return another result code and change nothing.
        if (resultCode == RESULT_OK) {
            Bitmap bmp = null;
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // The camera intent returns a small bitmap in the "data" extra; it is inserted
                    // before the tile.
                    bmp = data.getParcelableExtra("data");
                    mImages.add(mImages.size() - 1, bmp);
                    myAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_GALLERY_CODE:
                    Uri uri = data.getData();
                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // Each dimension is divided by 4, so a 4000 x 3000 image decodes at 1000 x
                        // 750, one sixteenth of the pixels.
                        bitmapOptions.inSampleSize = 4;  // width，hight设为原来的1/4
                        bmp = BitmapFactory.decodeStream(getContentResolver().
                                openInputStream(uri), null, bitmapOptions);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // Inserted at size() - 1 so the picked picture lands just before the add tile.
                    mImages.add(mImages.size() - 1, bmp);
                    myAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置选中与取消问吧分类
     *
     * @param cBox
     */
    public void setChecked(CheckBox cBox) {
        // pendingType holds the pending choice and becomes type only when the dialog is confirmed.
        pendingType = cBox.getText().toString().trim();
        // All six boxes are unchecked and recoloured before the clicked one is checked, so only
        // one box is checked at a time.
        rb_1.setChecked(false);
        rb_2.setChecked(false);
        rb_3.setChecked(false);
        rb_4.setChecked(false);
        rb_5.setChecked(false);
        rb_6.setChecked(false);

        rb_1.setTextColor(Color.parseColor("#ff7aa2"));
        rb_2.setTextColor(Color.parseColor("#ff7aa2"));
        rb_3.setTextColor(Color.parseColor("#ff7aa2"));
        rb_4.setTextColor(Color.parseColor("#ff7aa2"));
        rb_5.setTextColor(Color.parseColor("#ff7aa2"));
        rb_6.setTextColor(Color.parseColor("#ff7aa2"));

        cBox.setChecked(true);
        cBox.setTextColor(Color.WHITE);

    }

    /**
     * 选择问吧分类对话框
     */
    private void showTypeDialog() {
        View layout = getLayoutInflater().inflate(R.layout.popap_wenba, null);
        // Preset to the label that maps to id 2, so confirming without tapping a box still picks
        // that category.
        pendingType = "护理保健";
        rb_1 = (CheckBox) layout.findViewById(R.id.rb_1);
        rb_2 = (CheckBox) layout.findViewById(R.id.rb_2);
        rb_3 = (CheckBox) layout.findViewById(R.id.rb_3);
        rb_4 = (CheckBox) layout.findViewById(R.id.rb_4);
        rb_5 = (CheckBox) layout.findViewById(R.id.rb_5);
        rb_6 = (CheckBox) layout.findViewById(R.id.rb_6);
        rb_1.setOnClickListener(myListener);
        rb_2.setOnClickListener(myListener);
        rb_3.setOnClickListener(myListener);
        rb_4.setOnClickListener(myListener);
        rb_5.setOnClickListener(myListener);
        rb_6.setOnClickListener(myListener);
        final Button queren = (Button) layout.findViewById(R.id.pop_queren);
        final Button quxiao = (Button) layout.findViewById(R.id.pop_quxiao);
        // Each call builds a new layout and dialog, and the rb_ fields are rebound to its check
        // boxes, so setChecked always acts on the open dialog.
        final MyDialogs dialog = new MyDialogs(this, layout, R.style.dialog);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The pending label becomes the chosen type only here; cancelling leaves type and
                // add_id unchanged.
                type = pendingType;
                //根据分类设置对应的id
                if (type.equals("护理保健")) {
                    add_id = "2";
                } else if (type.equals("生活服务")) {
                    add_id = "3";
                } else if (type.equals("育儿问吧")) {
                    add_id = "4";
                } else if (type.equals("保险问吧")) {
                    add_id = "5";
                } else if (type.equals("妈妈问吧")) {
                    add_id = "6";
                } else if (type.equals("辣妈购吧")) {
                    add_id = "7";
                }
                Log.e("Json", "addid" + add_id);
                tv_choose_type.setText(type);
            }
        });
        dialog.show();
    }

    /**
     * 打开选择问吧分类PopapWindow
     *
     * @param view
     */
    public void TypePopapWindow(View view) {
        // Starts with no pending label, so confirming without a tap clears type and the field
        // shows the placeholder text.
        pendingType = "";
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popap_wenba, null);
        rb_1 = (CheckBox) contentView.findViewById(R.id.rb_1);
        rb_2 = (CheckBox) contentView.findViewById(R.id.rb_2);
        rb_3 = (CheckBox) contentView.findViewById(R.id.rb_3);
        rb_4 = (CheckBox) contentView.findViewById(R.id.rb_4);
        rb_5 = (CheckBox) contentView.findViewById(R.id.rb_5);
        rb_6 = (CheckBox) contentView.findViewById(R.id.rb_6);

        rb_1.setOnClickListener(myListener);
        rb_2.setOnClickListener(myListener);
        rb_3.setOnClickListener(myListener);
        rb_4.setOnClickListener(myListener);
        rb_5.setOnClickListener(myListener);
        rb_6.setOnClickListener(myListener);

        final Button btn_quxiao = (Button) contentView
                .findViewById(R.id.pop_quxiao);
        final Button btn_queren = (Button) contentView
                .findViewById(R.id.pop_queren);

        // Passing true makes the window focusable so it takes input and can be dismissed.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                pendingType = "";
            }
        });
        btn_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Only type and the shown label are set here; add_id is not touched.
                type = pendingType;
                if (TextUtils.isEmpty(type)) {
                    tv_choose_type.setText("选择分类");
                } else
                    tv_choose_type.setText(type);
            }
        });
        // The window spans the full width and is anchored to the bottom of the screen below.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        // 设置背景后点击“返回Back”也能使其消失
        popupWindow.setBackgroundDrawable(new AnimationDrawable());

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 改写对话框
     */
    public class MyDialogs extends Dialog {

        /**
         * Delegates with default_width and default_height.
         */
        public MyDialogs(Context context, View layout, int style) {
            this(context, default_width, default_height, layout, style);
        }

        public MyDialogs(Context context, int width, int height,
                         View layout, int style) {

            super(context, style);
            setContentView(layout);
            android.view.Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Centres the dialog window on the screen.
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        private static final int default_width = 160, default_height = 120;
    }

    /**
     * 问吧分类选择监听
     */
    View.OnClickListener myListener = new View.OnClickListener() {

        // Each check box id is routed to setChecked with its own box, which updates pendingType
        // and the checked state.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_1: {
                    setChecked(rb_1);
                }
                break;
                case R.id.rb_2: {
                    setChecked(rb_2);
                }
                break;
                case R.id.rb_3: {
                    setChecked(rb_3);
                }
                break;
                case R.id.rb_4: {
                    setChecked(rb_4);
                }
                break;
                case R.id.rb_5: {
                    setChecked(rb_5);
                }
                break;
                case R.id.rb_6: {
                    setChecked(rb_6);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void update(String result, String request) {

    }
}
