/*
 * A question-posting screen for a logged-in user: pick one of six categories, type a question,
 * attach pictures, and submit; it also lists community categories fetched from the server, and
 * tapping one opens that category's post list. Submitting runs in this order: uploadImge sends
 * every bitmap off the main thread, then onPostExecute joins the returned picture paths. addReply
 * then posts the question with the category id, and mHandler shows the result, resets the form and
 * reloads the list. mImages always keeps the add-picture icon at its last index, so picked images
 * are inserted just before it. The category chooser stores a tentative pick in checkedType, and
 * only the confirm button copies it into type and add_id.
 */
package com.velrivex.activity.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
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
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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

import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.adapter.CommunityClssListAdapter;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.ForResultNestedCompatFragment;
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
 * 专家问吧
 */
public class ExpertsAskedFragment extends ForResultNestedCompatFragment implements IGetBMPListener, IAlertDialogListener {

    /**
     * Used only to check whether the user is logged in before a question is submitted.
     */
    BaseApplication app;
    private GridView mImageGridView;
    /**
     * Backs both the picture grid and the upload; its final entry is the add-picture icon rather
     * than a picked image.
     */
    private List<Bitmap> mImages;
    /**
     * Index of the picture awaiting delete confirmation; getView sets it and isSure reads it once
     * the alert answers.
     */
    private int mPosition;
    MyAdapter myAdapter;
    /**
     * The two request codes tell onActivityResultNestedCompat whether a result came from the
     * camera or the gallery picker.
     */
    private static final int REQUEST_CAMERA_CODE = 0;
    private static final int REQUEST_GALLERY_CODE = 1;
    View rootView;
    private TextView tv_choose_type, tv_tijiao;
    private EditText et_my_question;

    private CustomListView communityGridView;
    private LinearLayout linear_choose_circle;// 选择分类
    private CommunityClssListAdapter classListAdapter;

    /**
     * Shares the value 1 with MSG_REPLY, but each is sent to a different Handler, so the two never
     * meet in one switch.
     */
    private final int MSG_BLOG_SORT = 1;// 圈子列表
    private final int MSG_CURRENT = 2;

    /**
     * Filled by handler from the category response; the list's item click reads it by the tapped
     * position.
     */
    private List<Community> communitieClssList = new ArrayList<>();// 圈子分类列表
    /**
     * Reassigned each time a chooser is built, so setChecked always acts on the checkboxes of the
     * chooser built most recently.
     */
    private CheckBox rb_1, rb_2, rb_3, rb_4, rb_5, rb_6;

    /**
     * type is the confirmed category label, checkedType the tentative pick, question the trimmed
     * text to send, and add_id the sort id sent as i_sort.
     */
    private String type, checkedType, question="", add_id;// 添加用到的
    private List<String> strs = new ArrayList<>();
    /**
     * The picture paths from the upload response, joined with "|"; empty when no picture was
     * attached.
     */
    private String path = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_experts_asked, container, false);
        app = getApplication();
        linear_choose_circle = (LinearLayout) rootView.findViewById(R.id.linear_choose_circle);
        tv_choose_type = (TextView) rootView.findViewById(R.id.tv_choose_type);// 选择类型
        et_my_question = (EditText) rootView.findViewById(R.id.et_my_question);// 提问内容
        tv_tijiao = (TextView) rootView.findViewById(R.id.tv_tijiao);// 提问

        mImageGridView = (GridView) rootView.findViewById(R.id.addreturn_image_gridview);// 上传图片
        mImages = new ArrayList<>();
        // Seeds the list with the add-picture icon as its only entry; every later insert goes
        // before it so it stays last.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg);
        mImages.add(bm);
        myAdapter = new MyAdapter();
        mImageGridView.setAdapter(myAdapter);
        communityGridView = (CustomListView) rootView.findViewById(R.id.community_comm_class_listview);
        classListAdapter = new CommunityClssListAdapter(communitieClssList, getActivity());
        communityGridView.setAdapter(classListAdapter);

        communityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes communitieClssList directly, and that entry's sort
                // id is passed to the next screen under ID_KEY.
                Community community = communitieClssList.get(i);
                String activeID = community.getSort_id();
                Intent intent = new Intent(getActivity(), CommunityListIntrActivity.class);//圈子的帖子列表
                intent.putExtra("ID_KEY", activeID);
                startActivity(intent);
            }
        });

        // The category list is requested again each time the view is created.
        loadData();

        // 选择分类
        linear_choose_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
        // 提交
        tv_tijiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When no user is logged in, the login screen opens and nothing is sent.
                if (app.isLogging()) {
                    question = et_my_question.getText().toString().trim();
                    // A category is checked before the text, so an empty form reports the missing
                    // category first.
                    if (TextUtils.isEmpty(type)) {
                        showToast("请选择对应的问吧分类");
                    } else if (TextUtils.isEmpty(question)) {
                        showToast("输入内容不能为空!");
                    } else {
                        uploadImge();
                        // The button stays disabled while the upload and post are in flight; the
                        // upload-failure, post-failure and result-handling paths below turn it
                        // back on.
                        tv_tijiao.setEnabled(false);
                        showLodingDialog("加载中。。。");
                    }

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    private void showTypeDialog() {
        // A new chooser layout is inflated on every call, so no earlier tick carries over.
        View rootView = getLayoutInflater(getArguments()).inflate(R.layout.popap_wenba, null);
        // Pre-selects the first label, so confirming without tapping any box picks that category.
        checkedType = "护理保健";
        rb_1 = (CheckBox) rootView.findViewById(R.id.rb_1);
        rb_2 = (CheckBox) rootView.findViewById(R.id.rb_2);
        rb_3 = (CheckBox) rootView.findViewById(R.id.rb_3);
        rb_4 = (CheckBox) rootView.findViewById(R.id.rb_4);
        rb_5 = (CheckBox) rootView.findViewById(R.id.rb_5);
        rb_6 = (CheckBox) rootView.findViewById(R.id.rb_6);
        rb_1.setOnClickListener(myListener);
        rb_2.setOnClickListener(myListener);
        rb_3.setOnClickListener(myListener);
        rb_4.setOnClickListener(myListener);
        rb_5.setOnClickListener(myListener);
        rb_6.setOnClickListener(myListener);
        Button positiveButton = (Button) rootView.findViewById(R.id.pop_queren);
        Button negativeButton = (Button) rootView.findViewById(R.id.pop_quxiao);
        // Shown with the dialog style and centred by MyDialogs.
        final MyDialogs dialog = new MyDialogs(getActivity(), rootView, R.style.dialog);
        // if decline button is clicked, close the custom dialog
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The tapped choice in checkedType becomes type only on confirm; cancel leaves the
                // earlier selection in place.
                type = checkedType;
                // Maps each label to the sort id sent with the post; a label that matches none
                // leaves add_id at its previous value.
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
                // Shows the confirmed label in place of the chooser prompt.
                tv_choose_type.setText(type);
            }
        });
        dialog.show();
    }

    private void uploadImge() {
        // The upload runs in doInBackground off the main thread; onPostExecute runs on the main
        // thread, so it can update views and start the post.
        new AsyncTask<Void, Void, String>() {
            String txt;

            @Override
            protected String doInBackground(Void... arg0) {

                try {
                    // If the upload throws, txt stays null, and onPostExecute stops there.
                    txt = HttpRequestBase.uploadManyFile("http://upload.example/AppCode/Common_Up/", mImages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return txt;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result means the upload threw, so the form is re-enabled and the question
                // is not posted.
                if (result == null) {
                    dismissLodingDialog();
                    tv_tijiao.setEnabled(true);
                    showToast("图片上传失败");
                    return;
                }
                // Cleared first so that paths from an earlier attempt are not sent again.
                strs.clear();
                try {
                    JSONArray array = new JSONArray(result);
                    // Reads one response entry per picked image, skipping the trailing icon slot;
                    // with two pictures, size is 3, so i runs 0 and 1, and only i = 0 is below 1
                    // and gets a "|" suffix.
                    for (int i = 0; i < mImages.size() - 1; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Response keys are numbered from 1, so entry i is read under "msg_word_"
                        // + (i + 1).
                        String picPath = jsonObject.getString("msg_word_" + (i + 1));
                        if (i < mImages.size() - 2) {
                            strs.add(picPath + "|");
                        } else {
                            strs.add(picPath);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Joins the pieces; the two-picture example gives "a|b", and with no picture the
                // loop never runs and path stays "".
                path = "";
                for (String str : strs) {
                    path += str;
                }
                // Reached even when parsing stops part-way, in which case path holds only the
                // pieces collected before that point.
                addReply();
            }
        }.execute();
    }

    /**
     * 提交问题
     **/
    private void addReply() {
        // The logged-in user's id, stored under UID_KEY, goes in the "u" field.
        String mU = SharedPrefrencesTool.getString(getActivity(), "UID_KEY");
        // The question text is URL-encoded, but path is appended as is; i_x, i_y and i_item are
        // sent as fixed zeros.
        String params = "u=" + mU + "&i_content=" + Uri.encode(question) + "&i_pic=" + path
                + "&i_x=0&i_y=0&i_sort=" + add_id + "&i_item=0";
        // Success hands the raw response to mHandler, which decides between error and success.
        HttpHelper.post("http://api.example/service.asmx/Add_Blog", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_REPLY;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed post re-enables the submit button and hides the progress dialog,
                // leaving the typed text and pictures in place.
                tv_tijiao.setEnabled(true);
                dismissLodingDialog();
            }
        });
    }

    private final static int MSG_REPLY = 1;

    /**
     * 在圈子提交完成之后--Handler
     **/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPLY:
                    String json = msg.obj.toString();
                    // A non-null message from getErrorMsg is treated as a server-side error and
                    // shown as is; null counts as success.
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {
                        showToast(str);
                        dismissLodingDialog();
                        tv_tijiao.setEnabled(true);
                    } else {
                        showToast("发布成功！");
                        tv_tijiao.setEnabled(true);
                        // Clears the stored question before it is written back to the text box
                        // below, so the box is emptied.
                        question = "";
                        // 清空已选图片，保留最后的添加按钮
                        if (mImages.size() > 1) {
                            // Drops every picked picture in one call; the range ends before the
                            // last index, so the add-picture icon survives.
                            mImages.subList(0, mImages.size() - 1).clear();
                        }
                        myAdapter.notifyDataSetInvalidated();
                        path = "";
                        add_id = "";
                        type = "";
                        et_my_question.setText(question);
                        tv_choose_type.setText(type);
                        // Reloads the category list after a successful post; that list's handler
                        // also hides the progress dialog.
                        loadData();
                    }

                    break;

            }
        }
    };

    /**
     * 加载圈子信息
     **/
    private void loadData() {
        // The category list request carries no parameters.
        String params = "";
        HttpHelper.post("http://api.example/service.asmx/Get_wb_list", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_BLOG_SORT;
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("Json", "onFailure");
                dismissLodingDialog();
            }
        });
    }

    /**
     * Handles the category list response and rebuilds communitieClssList from it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取圈子列表
                case MSG_BLOG_SORT:
                    String json = msg.obj.toString();
                    // An error message aborts the rebuild, leaving the previous list and the
                    // progress dialog untouched.
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {
                        showToast(str);
                    } else {
                        try {
                            // Cleared before parsing so that entries are replaced rather than
                            // appended on each reload.
                            communitieClssList.clear();// 先清空数据
                            JSONArray array = new JSONArray(json);
                            // Expects an array whose first object holds a "data" array; each
                            // element supplies id, i_name, i_pic, i_content and i_count.
                            JSONObject object = array.getJSONObject(0);
                            JSONArray dataArray = object.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                Community community = new Community();// 圈子分类
                                String sort_id = dataObject.getString("id");
                                String i_name = dataObject.getString("i_name");
                                String pic = "http://" + dataObject.getString("i_pic");
                                // The description arrives URL-encoded and is decoded as UTF-8
                                // before display.
                                String i_intr = URLDecoder.decode(dataObject.getString("i_content"), "utf-8");
                                String today = dataObject.getString("i_count");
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


                        // Runs even after a parse exception, so the adapter shows however many
                        // entries were added before it.
                        classListAdapter.notifyDataSetChanged();
                        dismissLodingDialog();
                    }
                    break;


                default:
                    break;
            }
        }
    };

    /** 监听复选框 **/
    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_1:// 护理保健
                    setChecked(rb_1);
                    break;
                case R.id.rb_2:// 生活服务
                    setChecked(rb_2);

                    break;
                case R.id.rb_3:// 育儿问吧
                    setChecked(rb_3);
                    break;
                case R.id.rb_4:// 保险问吧
                    setChecked(rb_4);
                    break;
                case R.id.rb_5:
                    setChecked(rb_5);
                    break;
                case R.id.rb_6:
                    setChecked(rb_6);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Makes the boxes act as a single choice: it records the tapped label, unchecks and recolours
     * all six, then checks the tapped box and turns its text white.
     */
    public void setChecked(CheckBox cBox) {
        // The box's visible text becomes checkedType, so the label strings compared in
        // showTypeDialog must match the layout's box texts.
        checkedType = cBox.getText().toString().trim();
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
     * 选择分类
     **/
    public void TypePopapWindow(View view) {
        checkedType = "";
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.popap_wenba, null);
        rb_1 = (CheckBox) v.findViewById(R.id.rb_1);
        rb_2 = (CheckBox) v.findViewById(R.id.rb_2);
        rb_3 = (CheckBox) v.findViewById(R.id.rb_3);
        rb_4 = (CheckBox) v.findViewById(R.id.rb_4);
        rb_5 = (CheckBox) v.findViewById(R.id.rb_5);
        rb_6 = (CheckBox) v.findViewById(R.id.rb_6);
        rb_1.setOnClickListener(myListener);
        rb_2.setOnClickListener(myListener);
        rb_3.setOnClickListener(myListener);
        rb_4.setOnClickListener(myListener);
        rb_5.setOnClickListener(myListener);
        rb_6.setOnClickListener(myListener);
        Button btn_quxiao = (Button) v.findViewById(R.id.pop_quxiao);
        Button btn_queren = (Button) v.findViewById(R.id.pop_queren);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                checkedType = "";
            }
        });
        btn_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Confirming with nothing ticked sets type to "", so the prompt text is shown
                // again; this path copies the label but does not set add_id.
                type = checkedType;
                if (TextUtils.isEmpty(type)) {
                    tv_choose_type.setText("选择分类");
                } else {
                    tv_choose_type.setText(type);
                }

            }
        });
        // Overrides the WRAP_CONTENT width given to the constructor so that the popup spans the
        // screen.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setBackgroundDrawable(new AnimationDrawable()); // 设置popupwindow弹出窗体的背景
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 获取到图片
     *
     * @param key  用于区别拍照来源或相册来源
     * @param code 处理结果码
     */
    @Override
    public void getBMP(String key, int code) {
        // Called back by the photo-source dialog; key names the source, and only code 0 goes on to
        // launch a picker.
        if (key.equals("GALLERY_KEY")) {
            if (code == 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Opens a chooser over every app that can supply an openable image; the result
                // returns under REQUEST_GALLERY_CODE.
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY_CODE);
            }
        } else if (key.equals("CAMERA_KEY")) {
            if (code == 0) {
                // The camera is launched only while external storage is mounted; otherwise a toast
                // is shown instead.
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
     * 警告框发出的结果
     *
     * @param isSure 是否点击的确认
     * @param code   用户区别相同界面的不同类型。[1:删除图片]
     */
    @Override
    public void isSure(boolean isSure, int code) {
        // Code 1 is the delete-picture alert; confirming removes the picture at mPosition, which
        // is never the add-icon slot.
        if (code == 1) {
            if (isSure) {
                mImages.remove(mPosition);
                myAdapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onActivityResultNestedCompat(int requestCode, int resultCode, Intent data) {
        Log.e("Json", "onActivityResult");
        // A cancelled camera or gallery activity returns another code and is ignored.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // With no output location set, the camera returns a small preview bitmap in
                    // the "data" extra.
                    Bitmap photo = data.getParcelableExtra("data");
                    // Inserted at size - 1 so the new picture lands just before the add-picture
                    // icon.
                    mImages.add(mImages.size() - 1, photo);
                    myAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_GALLERY_CODE:
                    Bitmap bmp = null;
                    Uri uri = data.getData();
                    ContentResolver cr = getActivity().getContentResolver();

                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // A sample size of 4 decodes the image at a quarter of its width and
                        // height, which is one sixteenth of the pixels.
                        bitmapOptions.inSampleSize = 4;
                        bmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri), null, bitmapOptions);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The gallery picture is also inserted before the add-picture icon.
                    mImages.add(mImages.size() - 1, bmp);
                    myAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 加号上传适配器
     **/
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count includes the add-picture icon, so an empty selection still shows one cell.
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
                convertView = getActivity().getLayoutInflater().inflate(R.layout.gridview_images_item, parent, false);
                vh.mImageView = (ImageView) convertView.findViewById(R.id.images_image);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Cells past index 2 are hidden, so at most three cells show; a hidden cell that is
            // reused for a lower position is shown again.
            if (position > 2) {
                vh.mImageView.setVisibility(View.GONE);
            } else {
                vh.mImageView.setVisibility(View.VISIBLE);
            }
            vh.mImageView.setImageBitmap(mImages.get(position));
            vh.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping the last cell, which holds the add-picture icon, opens the
                    // photo-source dialog; any other cell asks whether to delete that picture.
                    if (position == mImages.size() - 1) {
                        MyDialog.mPhotoDialog(getActivity(), ExpertsAskedFragment.this, 0);
                    } else {
                        // Stored before the alert opens, because isSure receives only the answer
                        // and not the position.
                        mPosition = position;
                        MyDialog.mAlertDialog(getActivity(), "是否删除图片", "", ExpertsAskedFragment.this, 1);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the cell's ImageView in the view tag so that a recycled cell skips findViewById.
     */
    class ViewHolder {
        ImageView mImageView;
    }

    /**
     * A dialog built from a given layout and style, with its window centred on screen.
     */
    public class MyDialogs extends Dialog {
        private static final int default_width = 160; //默认宽度
        private static final int default_height = 120;

        public MyDialogs(Context context, View layout, int style) {
            this(context, default_width, default_height, layout, style);
        }

        public MyDialogs(Context context, int width, int height, View layout, int style) {
            super(context, style);
            setContentView(layout);

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Only the gravity is changed; the window's other attributes are written back
            // unchanged.
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

}
