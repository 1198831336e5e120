/*
 * Loads a paged list of activities from a web service, 20 per page, and appends each page to arr
 * for an XListView. A pull on the footer calls onLoadMore, which raises page and calls gatData.
 * The HTTP callback and update() both pass the raw reply to mHandler as an MSG_MORE message, so
 * parsing happens in one place before the adapter is notified. Each row shows a screen-wide
 * picture, a name, a city and the number of days left. Tapping a row opens BXHuoDongItemActivity,
 * and the back image finishes the host activity.
 */
package com.velrivex.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

import com.velrivex.activity.BXHuoDongItemActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.adapter.PopupWindowListAdapter;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.info.BaoXianHuoDong;
import com.velrivex.activity.inter.IUpdateListener;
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

public class MomBabyQZFragment extends BaseFragment implements
        XListView.IXListViewListener, IUpdateListener {
    /**
     * Built in initView and used by every row in getView. The shared ToolImage cache is cleared in
     * onDestroy.
     */
    ImageLoader universalimageloader;

    /**
     * Screen width in pixels, measured once in initView before any row is drawn. It sets the
     * picture width, and half of it sets the height.
     */
    int w;
    private TextView mCompanyTextView;
    private ImageView mCompanyImageView, mInsureImageView;
    /**
     * Created on the first showPopupWindow call and reused after that.
     */
    private PopupWindow pw;
    private ListView mPupListView;// pupitem_listview
    private ImageView mBackImageView;// insurelist_back_image
    private TextView mTitleTextView, mInsureTextView;
    private LinearLayout mFilterLayout;
    private XListView mXListView;// insure_list_listview
    private MyAdapter mAdapter;

    /**
     * Recreated in initView, so a rebuilt view starts empty, which matches the page reset in
     * onCreateView. Replies only ever append to it.
     */
    private List<BaoXianHuoDong> arr;// 数据

    private static final int MSG_MORE = 1;
    BaseApplication app;

    /**
     * One-based page number, sent as Page_No.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qzhd, container,
                false);
        app = getApplication();
        initView(rootView);
        page = 1; // 重建的列表从第一页加载
        gatData();
        return rootView;
    }

    /**
     * The city stays empty when no user is logged in. For example, page 2 while logged out sends
     * "sort=3&i_city=&Page_No=2&Page_Size=20".
     */
    private void gatData() {
        String city = "";
        if (app.isLogging()) {
            city = app.getLoginUser().getBabyCity();
        }
        String data = "sort=3&i_city=" + city + "&Page_No=" + page
                + "&Page_Size=20";
        System.out.println(data);

        HttpHelper.post(
                "http://servicettzaojiao.ttzaojiao.com/service.asmx/Show_LamajieMore_New",
                data, new DataCallBack() {

                    // The reply is handed to mHandler instead of touching views here.
                    @Override
                    public void onSuccessful(String content) {
                        Message msg = new Message();
                        msg.what = MSG_MORE;
                        msg.obj = content;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int errorCode) {

                        // Undoes the raise made in onLoadMore. On a failed first load, page drops
                        // from 1 to 0, so the next pull requests page 1 again.
                        mXListView.stopLoadMore();
                        page--;
                        showToast("连接失败，请稍后再试！");
                    }
                });

    }

    /**
     * A Handler built without a Looper attaches to the looper of the thread that constructs the
     * fragment. handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MORE:
                    String json = msg.obj.toString();
                    System.out.println(json);
                    try {
                        // The reply must be a JSON array whose first object holds I_List. Each
                        // entry needs id, i_name, act_end_time, act_area and an i_face array whose
                        // first element has i_p; an entry without a picture is skipped. A missing
                        // key throws and stops the loop. Entries added before that stay in arr and
                        // are shown, and the footer stops.
                        JSONArray jsonArr = new JSONArray(json);
                        JSONObject object = jsonArr.getJSONObject(0);
                        JSONArray i_list = object.getJSONArray("I_List");
                        // New entries go after the existing ones, so page n+1 follows page n in
                        // the list.
                        for (int i = 0; i < i_list.length(); i++) {
                            JSONObject result = i_list.getJSONObject(i);
                            String id = result.getString("id");
                            String name = result.getString("i_name");
                            String time = result.getString("act_end_time");

                            String city = result.getString("act_area");
                            JSONArray i_pic = result.getJSONArray("i_face");
                            if (i_pic.length() == 0)
                                continue;
                            JSONObject i_p = i_pic.getJSONObject(0);
                            String pic = i_p.getString("i_p");

                            BaoXianHuoDong huoDong = new BaoXianHuoDong();
                            huoDong.setId(id);
                            huoDong.setPic(pic);
                            huoDong.setName(name);
                            huoDong.setCity(city);
                            huoDong.setTime(time);
                            arr.add(huoDong);
                        }
                        // Stopping the footer before the refresh lets a later pull fire onLoadMore
                        // again.
                        mXListView.stopLoadMore();
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        mXListView.stopLoadMore();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };

    private void initView(View view) {
        arr = new ArrayList<BaoXianHuoDong>();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        w = dm.widthPixels;
        universalimageloader = ToolImage.initImageLoader(getActivity());
        mXListView = (XListView) view.findViewById(R.id.insure_list_listview);
        // Pull-to-load is on and pull-to-refresh is off, so the empty onRefresh is never reached
        // by a gesture.
        mXListView.setFocusable(false);
        mAdapter = new MyAdapter();
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        BXHuoDongItemActivity.class);
                // The clicked position runs one ahead of the index in arr, which is why 1 is
                // subtracted for every lookup. The sort value "3" matches the one used in the list
                // request. The header and the load-more footer open nothing.
                if (position < 1 || position > arr.size())
                    return;
                intent.putExtra("id", arr.get(position - 1).getId());
                intent.putExtra("sort", "3");
                intent.putExtra("city", arr.get(position - 1).getCity());
                intent.putExtra("time", arr.get(position - 1).getTime());
                startActivity(intent);
            }
        });
        mXListView.setAdapter(mAdapter);
        mBackImageView = (ImageView) view.findViewById(R.id.insurelist_back_image);
        // Shares mClickListener with the popup's dismiss area, and the click is routed by view id.
        mBackImageView.setOnClickListener(mClickListener);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes straight from arr, and getView indexes arr by the same position.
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
            // Recycled rows reuse the ViewHolder kept in their tag instead of searching the views
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_bx_huodong, null);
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
            BaoXianHuoDong huoDong = arr.get(position);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.header
                    .getLayoutParams();// 取图片控件当前的布局参数
            // For example, a 1080-pixel-wide screen gives a 1080 by 540 picture.
            linearParams.width = w;// 宽度设为屏幕宽度
            linearParams.height = w / 2;// 高度设为宽度的一半
            String path = huoDong.getPic();
            // Keeps everything up to and including the last slash and drops the two characters
            // after it. For example, "a/b/xyname.jpg" becomes "a/b/name.jpg". The path needs a
            // slash followed by at least two characters.
            int i = huoDong.getPic().lastIndexOf("/");
            path = path.substring(0, i) + "/" + path.substring(i + 3);
            universalimageloader.displayImage(path, holder.header,
                    ToolImage.getFadeOptions(R.drawable.jiazai2,
                            R.drawable.jiazai2, R.drawable.ic_launcher));

            holder.name.setText(huoDong.getName());
            holder.city.setText(huoDong.getCity());

            // If parsing fails, c keeps the current time, so the label shows 0 days.
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(huoDong.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Whole days between now and the end time, truncated toward zero. For example, 2.5
            // days ahead gives 2, and 1.5 days past gives -1.
            String t = (c.getTimeInMillis() - System.currentTimeMillis()) / 1000
                    / 60 / 60 / 24 + "";
            holder.time.setText("剩余" + t + "天");

            return convertView;
        }

        /**
         * Holds the four views of a row so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView header;
            TextView name, city, time;
        }

    }

    /**
     * Only replies for the list endpoint are handled. They take the same MSG_MORE route as
     * gatData, so parsing stays in one handler.
     */
    @Override
    public void update(String result, String url) {
        if (url.equals("http://servicettzaojiao.ttzaojiao.com/service.asmx/Show_LamajieMore_New")) {
            Message msg = new Message();
            msg.what = MSG_MORE;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Empty on purpose, since pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request is made. A request that fails lowers it
        // again, so the next pull asks for the same page.
        page++;
        gatData();
    }

    /**
     * pupitem_view is the dismiss area inside the popup and exists only after showPopupWindow has
     * inflated it.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<String> pupInsureList = new ArrayList<String>();
            switch (v.getId()) {
                case R.id.insurelist_back_image:
                    getActivity().finish();
                    break;

                case R.id.pupitem_view:
                    pw.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first call inflates the popup, wires its dismiss area and shows it. Every call then
     * resets the touch settings, installs the outside-touch interceptor, shows the popup under
     * mFilterLayout and gives the list a new adapter for strs, title and titleImage.
     */
    private void showPopupWindow(List<String> strs, TextView title,
                                 ImageView titleImage) {
        if (pw == null) {

            View popupView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pup_item, null, false);
            pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.showAsDropDown(mFilterLayout, 0, 0);
            mPupListView = (ListView) popupView
                    .findViewById(R.id.pupitem_listview);
            View mView = popupView.findViewById(R.id.pupitem_view);
            mView.setOnClickListener(mClickListener);
        }

        pw.setFocusable(false);
        pw.setOutsideTouchable(true);

        pw.setBackgroundDrawable(new BitmapDrawable());
        // 点击弹窗外部时复位图标并关闭弹窗
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup resets both title icons and dismisses it. Returning
                // true consumes that touch, and every other touch is passed on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mCompanyImageView
                            .setImageResource(R.drawable.ic_launcher);
                    mInsureImageView
                            .setImageResource(R.drawable.ic_launcher);
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        pw.showAsDropDown(mFilterLayout, 0, 0);
        // This local adapter shadows the list adapter field and is used only for the popup list.
        PopupWindowListAdapter mAdapter = new PopupWindowListAdapter(strs,
                getActivity(), pw, title, titleImage);
        mPupListView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToolImage.clearCache();
    }

}
