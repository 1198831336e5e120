/*
 * Lists activities page by page. gatData posts the paging query, and either its HTTP callback or
 * update wraps the response in an MSG_MORE message; update handles results delivered through
 * BaseActivity. mHandler parses each message into BaoXianHuoDong items, appends them to arr and
 * refreshes MyAdapter. MyAdapter draws each row with a header image sized from the screen width in
 * w and a count of whole days left until the activity ends. Tapping a row opens
 * BXHuoDongItemActivity with the item's id, sort, city and time, and a lazily built popup shares
 * mClickListener with the back button.
 */
package com.velrivex.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivex.activity.adapter.PopupWindowListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.info.BaoXianHuoDong;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged activity list (sort=3) sharing the endpoint with the product list. The page number
 * starts at 1 and only onLoadMore advances it.
 */
public class MyHuoDongListActivity extends BaseActivity implements
        XListView.IXListViewListener {

    BaseApplication app;
    private TextView mTitleTextView;
    private ImageView mBackImageView;
    private XListView mXListView;
    private MyAdapter mAdapter;
    private ListView mPupListView;
    private TextView mInsureTextView;
    private ImageView mInsureImageView;
    private TextView mCompanyTextView;
    private ImageView mCompanyImageView;
    private LinearLayout mFilterLayout;
    ImageLoader universalimageloader;
    private List<BaoXianHuoDong> arr;
    /**
     * Tag used by both the direct callback and update, so mHandler treats responses from either
     * source the same way.
     */
    private static final int MSG_MORE = 1;
    /**
     * Screen width in pixels, read once in initView; each header image is set to w by w/2, for
     * example 1080 by 540 on a 1080-pixel-wide screen.
     */
    int w;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_huo_dong_list);
        app = (BaseApplication) getApplication();
        initView();
        gatData();
    }

    /**
     * Field initializers run before onCreate, so the gatData call made from onCreate asks for page
     * 1.
     */
    private int page = 1;

    /**
     * 异步获取网络数据
     */
    private void gatData() {
        String city = "";
        if (app.isLogging())
            city = app.getLoginUser().getBabyCity();
        String url = "http://api.example/service.asmx/Show_LamajieMore_New";
        // The city is empty without a login and is appended without URL encoding.
        String params = "sort=3" + "&i_city=" + city + "&Page_No=" + page
                + "&Page_Size=20";
        System.out.println(params);
        HttpHelper.post(url, params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_MORE;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                // Ends the spinner so the user can pull again, and page-- undoes the increment
                // from onLoadMore; if the first request from onCreate fails, page drops to 0 and
                // the next load-more raises it back to 1.
                mXListView.stopLoadMore();
                page--;
                showToast("连接失败，请稍后再试！");
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        arr = new ArrayList<BaoXianHuoDong>();
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics are read before the adapter is attached, so w is already set when getView first
        // sizes a header.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        w = metrics.widthPixels;
        universalimageloader = ToolImage.initImageLoader(this);
        mXListView = (XListView) findViewById(R.id.insure_list_listview);
        mXListView.setFocusable(false);
        mAdapter = new MyAdapter();
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(false);
        // The activity itself receives onLoadMore; pull-to-refresh is switched off just above,
        // which is why onRefresh stays empty.
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent,
                                    android.view.View view, int position, long id) {
                // XListView's header takes position 0, so adapter index = position - 1; the header
                // and the load-more footer open nothing.
                if (position < 1 || position > arr.size())
                    return;
                Intent intent = new Intent(MyHuoDongListActivity.this,
                        BXHuoDongItemActivity.class);
                intent.putExtra("id", arr.get(position - 1).getId());
                intent.putExtra("sort", "3");
                intent.putExtra("city", arr.get(position - 1).getCity());
                intent.putExtra("time", arr.get(position - 1).getTime());
                startActivity(intent);

            }
        });
        mXListView.setAdapter(mAdapter);
        mBackImageView = (ImageView) findViewById(R.id.insurelist_back_image);
        // Only the back image is wired here; through mClickListener it finishes the activity.
        mBackImageView.setOnClickListener(mClickListener);
    }

    /**
     * 刷新 ui
     *
     * @param result
     */
    @Override
    public void update(String result, String url) {
        // Results for any other URL are ignored; a matching result goes through mHandler exactly
        // like the direct callback, so both sources append to the same arr.
        if (url
                .equals("http://api.example/service.asmx/Show_LamajieMore_New")) {
            Message msg = new Message();
            msg.what = MSG_MORE;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; a failed request steps it back, so the next load-more asks
        // for the same page again.
        page++;
        gatData();
    }

    /**
     * Created while the activity is constructed, so it runs on the main looper and arr and the
     * adapter are only changed on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json;
            BaoXianHuoDong map;
            String id;
            String name;
            String time;
            String city;
            JSONObject i_p;

            switch (msg.what) {
                case MSG_MORE:
                    json = msg.obj.toString();
                    System.out.println(json);
                    try {
                        // Expects a JSON array whose first object holds "I_List", each entry
                        // carrying id, i_name, act_end_time, act_area and i_face; a missing key
                        // aborts the rest of the page at that entry.
                        JSONArray jsonArr = new JSONArray(json);
                        JSONObject object = jsonArr.getJSONObject(0);
                        JSONArray i_list = object.getJSONArray("I_List");
                        for (int i = 0; i < i_list.length(); i++) {
                            JSONObject result = i_list.getJSONObject(i);
                            id = result.getString("id");
                            name = result.getString("i_name");
                            time = result.getString("act_end_time");
                            city = result.getString("act_area");

                            // The list picture comes from "i_face", the first entry only; an item
                            // without a picture is skipped.
                            JSONArray i_pic = result.getJSONArray("i_face");
                            if (i_pic.length() == 0)
                                continue;
                            i_p = i_pic.getJSONObject(0);
                            String pic = i_p.getString("i_p");
                            map = new BaoXianHuoDong();
                            map.setId(id);
                            map.setPic(pic);
                            map.setName(name);
                            map.setCity(city);
                            map.setTime(time);

                            arr.add(map);

                        }
                        mXListView.stopLoadMore();
                        mAdapter.notifyDataSetChanged();

                        // Returning here skips the catch path; either way the footer is stopped
                        // exactly once per response.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // a malformed page still stops the footer and shows the rows read before it
                        mXListView.stopLoadMore();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = MyHuoDongListActivity.this.getLayoutInflater()
                        .inflate(R.layout.item_bx_huodong, null);
                holder = new ViewHolder();

                holder.header = (ImageView) convertView
                        .findViewById(R.id.img_huodong_header);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_huodong_name);
                holder.city = (TextView) convertView
                        .findViewById(R.id.tv_huodong_city);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tv_huodong_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BaoXianHuoDong map = arr.get(position);
            // The cast requires the header's parent in item_bx_huodong to be a LinearLayout; the
            // same params object is changed in place on every bind.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.header
                    .getLayoutParams(); // 取图片控件当前的布局参数
            linearParams.width = w;

            linearParams.height = w / 2;

            // drop the two characters after the last "/" of the picture path
            String path = map.getPic();
            int i = map.getPic().lastIndexOf("/");
            // Example: for ".../img/abpic.jpg", i points at the last "/", so substring(i + 3)
            // starts at "p" and the result is ".../img/pic.jpg". The path must contain a "/"
            // followed by at least two characters, or substring throws.
            path = path.substring(0, i) + "/" + path.substring(i + 3);

            universalimageloader.displayImage(path, holder.header,
                    ToolImage.getFadeOptions(R.drawable.jiazai2,
                            R.drawable.jiazai2, R.drawable.ic_launcher));

            holder.name.setText(map.getName());
            holder.city.setText(map.getCity());

            // If the end time fails to parse, c keeps the current time and the row reads 剩余0天.
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(map.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Milliseconds become whole days by long division, truncating toward zero: 36 hours
            // left is 129,600,000 ms, giving 1. An end time less than a day in the past also gives
            // 0, and older ones go negative. Parsing uses the device's default time zone.
            String t = (c.getTimeInMillis() - System.currentTimeMillis())
                    / 1000 / 60 / 60 / 24 + "";
            holder.time.setText("剩余" + t + "天");
            return convertView;
        }

        class ViewHolder {

            ImageView header;
            TextView name;
            TextView city;
            TextView time;

        }
    }

    /**
     * Shared by the back image and the popup's pupitem_view; the pupitem_view case relies on pw
     * having been created by showPopupWindow.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<String> listCompany = new ArrayList<String>();
            switch (v.getId()) {
                case R.id.insurelist_back_image:
                    finish();
                    break;

                case R.id.pupitem_view:
                    pw.dismiss();
                    break;
            }
        }
    };
    private PopupWindow pw;

    /**
     * 生成 PopUpwindow
     *
     * @param titleImage
     * @param title
     */
    private void showPopupWindow(List<String> strs, TextView title,
                                 ImageView titleImage) {
        // The popup and its list view are created once and reused; later calls only reapply the
        // touch settings, show it under mFilterLayout again and give mPupListView a new adapter
        // for strs.
        if (pw == null) {
            View popupView = getLayoutInflater().inflate(R.layout.pup_item,
                    null, false);
            pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.showAsDropDown(mFilterLayout, 0, 0);
            mPupListView = (ListView) popupView.findViewById(R.id.pupitem_listview);
            View mView = popupView.findViewById(R.id.pupitem_view);
            mView.setOnClickListener(mClickListener);
        }
        pw.setFocusable(false);
        pw.setOutsideTouchable(true);
        // A background drawable is set so the popup receives outside touches, which the
        // interceptor below handles.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside resets both filter arrow images and dismisses the popup;
                // returning true consumes that event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mCompanyImageView.setImageResource(R.drawable.ic_launcher);
                    mInsureImageView.setImageResource(R.drawable.ic_launcher);
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.showAsDropDown(mFilterLayout, 0, 0);
        // A new adapter is built for each showing, so the list always reflects the strs passed to
        // this call.
        PopupWindowListAdapter adapter = new PopupWindowListAdapter(strs,
                this, pw, title, titleImage);
        mPupListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ToolImage cache, as the product list does.
        ToolImage.clearCache();
    }
}
