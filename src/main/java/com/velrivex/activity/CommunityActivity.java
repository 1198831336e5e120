/*
 * Shows a community screen built from one server reply that holds the user's own joined items and
 * a set of named categories, each with child items. The network callbacks only post Messages to
 * handler, so parsing and view building happen in handleMessage, which fills the shared lists
 * myArrList, sortNames and blogLists and then calls initView to build fresh adapters over them.
 * Tapping a join or leave button sends a second request; unless its reply reports failure, the
 * lists are emptied and the same load runs again. A broadcast with the refresh action also
 * reloads. The loading dialog opened before a load is closed either by initView or by an error
 * path.
 */
package com.velrivex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler and both adapters read and write the same three lists directly, so any change to
 * them must be followed by notifyDataSetChanged or by a fresh adapter from initView.
 */
public class CommunityActivity extends BaseActivity {
    /**
     * One title per category; index g here matches index g in blogLists.
     */
    private List<String> sortNames = new ArrayList<String>();
    /**
     * Child rows per category, each a map with keys i_id, i_name, i_status, i_pic, today_count and
     * i_content.
     */
    private List<List<Map<String, String>>> blogLists = new ArrayList<List<Map<String, String>>>();

    private ExpandableListView linear_visible;
    private LinearLayout linear_show_more;
    CustomListView listview;
    MyAdapter adapter;
    MyLoveAdapter loveAdapter;
    private ImageView img_more_quanzi;
    /**
     * Replaced by a new instance from ToolImage on every initView call, and used by both adapters
     * to load row pictures.
     */
    private ImageLoader universalimageloader;

    /**
     * Message codes for handler: the category load reply and the join or leave reply.
     */
    private static final int MSG_BLOG_SORT = 1;
    private static final int MSG_ADD_DEL = 2;
    /**
     * The user's own items, with the same keys as the category rows except i_status; when it is
     * empty, initView shows tv_null_quanzi instead of the list.
     */
    private List<Map<String, String>> myArrList = new ArrayList<Map<String, String>>();
    private TextView tv_null_quanzi;
    BroadcastReceiver receiver;
    private BaseApplication app;

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, the
     * main thread, and every reply is parsed and shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLOG_SORT:
                    String json = msg.obj.toString();
                    String str = JSONUtils.getErrorMsg(json);
                    // A non-null error text stops here before anything is cleared, so the lists
                    // and adapters keep the previous data; the loading dialog is closed here,
                    // since initView does not run.
                    if (str != null) {
                        dismissLodingDialog();
                        showToast(str);
                        return;
                    }
                    sortNames.clear();
                    blogLists.clear();
                    myArrList.clear();
                    try {
                        // The reply must be an array whose first object carries both My_Blog_List
                        // and sort_name. A missing key throws JSONException, which is only
                        // printed, so the lists keep what was parsed up to that point and initView
                        // still runs; for example, with no sort_name key myArrList is filled but
                        // no categories show.
                        JSONArray array = new JSONArray(json);
                        JSONObject obj = array.getJSONObject(0);
                        JSONArray myJsonArr = obj.getJSONArray("My_Blog_List");
                        for (int i = 0; i < myJsonArr.length(); i++) {
                            JSONObject object = myJsonArr.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            // The own list takes its id from the key id while category rows use
                            // i_id; both are stored as i_id so that every click handler reads one
                            // key.
                            map.put("i_id", object.getString("id"));
                            map.put("i_name", object.getString("i_name"));
                            map.put("i_pic", "http://" + object.getString("i_pic"));
                            map.put("today_count", object.getString("today_count"));
                            // The content is URL-decoded as UTF-8, so "a%20b+c" becomes "a b c".
                            map.put("i_content", URLDecoder.decode(object.getString("i_content"), "utf-8"));
                            myArrList.add(map);
                        }
                        JSONArray sortArr = obj.getJSONArray("sort_name");
                        for (int i = 0; i < sortArr.length(); i++) {
                            JSONObject object = sortArr.getJSONObject(i);
                            sortNames.add(object.getString("i_name"));
                            JSONArray blogArr = object.getJSONArray("blog_list");
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            for (int j = 0; j < blogArr.length(); j++) {
                                JSONObject blog = blogArr.getJSONObject(j);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("i_id", blog.getString("i_id"));
                                map.put("i_name", blog.getString("i_name"));
                                // An i_status of "0" means not joined; getChildView shows the join
                                // button for it and the leave button for any other value.
                                map.put("i_status", blog.getString("i_status"));
                                map.put("i_pic", "http://" + blog.getString("i_pic"));
                                map.put("today_count", blog.getString("today_count"));
                                map.put("i_content", URLDecoder.decode(blog.getString("i_content"), "UTF-8"));
                                list.add(map);
                            }
                            // blogLists is filled in step with sortNames, so blogLists.get(g) is always
                            // the child list of group g; MyAdapter relies on both having the same size.
                            blogLists.add(list);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Reached both after a clean parse and after a caught exception, so the views
                    // are always rebuilt and the dialog closed.
                    initView();
                    break;
                case MSG_ADD_DEL:
                    String addDelJson = msg.obj.toString();
                    try {
                        // The reply is an array whose first object has a msg field; only
                        // "Err_Normal" counts as failure, and any other value leads to a reload.
                        JSONArray array = new JSONArray(addDelJson);
                        JSONObject obj = array.getJSONObject(0);
                        String msg_str = obj.getString("msg");
                        // The return skips initView, which closes the loading dialog on reload, so
                        // the dialog is closed here.
                        if ("Err_Normal".equals(msg_str)) {
                            dismissLodingDialog();
                            showToast("操作失败，请稍后重试！");
                            return;
                        }
                        // These clears only prepare for the reload; MSG_BLOG_SORT clears them
                        // again before it parses. The adapters are told at once, so a layout pass
                        // before the reply sees the empty lists.
                        sortNames.clear();
                        blogLists.clear();
                        myArrList.clear();
                        adapter.notifyDataSetChanged();
                        if (loveAdapter != null) {
                            loveAdapter.notifyDataSetChanged();
                        }
                        // The reload's reply arrives as MSG_BLOG_SORT, whose initView closes the
                        // dialog opened by the join or leave click.
                        loadData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_community);
        app = (BaseApplication) getApplication();

        // Registered before the first load and unregistered in onDestroy, so each refresh
        // broadcast during the activity's life triggers loadData.
        receiver = new MyBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.everyday.teach.refresh");
        registerReceiver(receiver, filter);
        // The success reply is queued as a Message and so cannot be handled before onCreate
        // returns, which means the dialog opened on the next line is already showing when initView
        // closes it.
        loadData();
        showLodingDialog("加载中...");
    }

    /**
     * Posts the category request with the user id, or with an empty userid value when nobody is
     * logged in, for example "userid=" followed by nothing. Success hands the raw text to handler
     * as MSG_BLOG_SORT; failure logs, closes the dialog and shows a toast from inside the
     * callback.
     */
    private void loadData() {
        String params;
        if (app.isLogging()) {
            params = "userid=" + app.getLoginUser().getBabyID();
        } else {
            params = "userid=";
        }

        HttpHelper.post("http://api.example/service.asmx/Show_Blog_Sort_NEW", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_BLOG_SORT;
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("Json", "onFailure");
                dismissLodingDialog();
                showToast("连接失败，请稍后再试！");
            }
        });

    }

    /**
     * Runs after every load. It looks the views up again and attaches new adapters rather than
     * refreshing the old ones, so the lists must already be filled when it is called.
     */
    @SuppressLint("InflateParams")
    public void initView() {
        universalimageloader = ToolImage.initImageLoader(this);
        linear_visible = (ExpandableListView) findViewById(R.id.linear_visible);
        linear_show_more = (LinearLayout) findViewById(R.id.linear_show_more);
        img_more_quanzi = (ImageView) findViewById(R.id.img_more_quanzi);
        tv_null_quanzi = (TextView) findViewById(R.id.tv_null_quanzi);
        listview = (CustomListView) findViewById(R.id.community_comm_class_listview);

        // With own items present, the list and its adapter are shown. With none, the empty text
        // appears and the category list is forced visible with the open icon; in the first case
        // the category list keeps whatever visibility it had.
        if (myArrList.size() != 0) {
            listview.setVisibility(View.VISIBLE);
            tv_null_quanzi.setVisibility(View.GONE);
            loveAdapter = new MyLoveAdapter();
            listview.setAdapter(loveAdapter);
        } else {
            listview.setVisibility(View.GONE);
            tv_null_quanzi.setVisibility(View.VISIBLE);
            linear_visible.setVisibility(View.VISIBLE);
            img_more_quanzi.setImageResource(R.drawable.pic_open);
        }

        linear_visible.setGroupIndicator(null);
        adapter = new MyAdapter();
        linear_visible.setAdapter(adapter);
        // The height is computed from every group and every child whether or not it is expanded,
        // so calling it before expandGroup still covers all rows.
        setListViewHeightBasedOnChildren(linear_visible);
        // Every group starts expanded, and the click listener below returns true to consume group
        // clicks, so a group can never be collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            linear_visible.expandGroup(i);
        }
        linear_visible.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Toggles the category list between shown and hidden and swaps the arrow icon to match.
        linear_show_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linear_visible.getVisibility() == View.GONE) {
                    linear_visible.setVisibility(View.VISIBLE);
                    img_more_quanzi.setImageResource(R.drawable.pic_open);
                } else {
                    linear_visible.setVisibility(View.GONE);
                    img_more_quanzi.setImageResource(R.drawable.pic_close);
                }
            }
        });

        // Closes the dialog opened by onCreate, a join or leave click, or left open by a reload.
        dismissLodingDialog();
    }

    /**
     * 参数 listView不是listView而是ExpandableListView 无论是哪种ListView都继承自
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A null convertView makes the adapter inflate a fresh view for each measurement,
            // which also runs its bind code, listeners and image loads.
            View listgroupItem = listAdapter.getGroupView(i, true, null, listView);
            listgroupItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listgroupItem.getMeasuredHeight(); // 统计所有子项的总高度

            // Prints the running total to standard output after each group and each child.
            System.out.println("height : group" + i + "次" + totalHeight);
            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                View listchildItem = listAdapter.getChildView(i, j, false, null, listView);
                listchildItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listchildItem.getMeasuredHeight(); // 统计所有子项的总高度
                System.out.println("height :group:" + i + " child:" + j + "次"
                        + totalHeight);
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1)); // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ExpandableListView的高度
        listView.setLayoutParams(params);
    }

    // 添加提示分类
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Both index levels come straight from blogLists, so a group index is only valid while
            // blogLists has as many entries as sortNames.
            return blogLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are just positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
         View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.quanzi_child, null);
                holder = new ViewHolder();
                holder.img_child_header = (ImageView) convertView.findViewById(R.id.img_childs_header);
                holder.tv_child_name = (TextView) convertView.findViewById(R.id.tv_child_name);
                holder.tv_child_count = (TextView) convertView.findViewById(R.id.tv_child_count);
                holder.tv_child_intr = (TextView) convertView.findViewById(R.id.tv_child_intr);
                holder.img_child_join = (ImageView) convertView.findViewById(R.id.img_child_join);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final so both click listeners below act on the row that was bound last;
            // they are set again on every bind because a recycled view may now show another row.
            final Map<String, String> map = blogLists.get(groupPosition).get(childPosition);
            final ImageView img = holder.img_child_join;
            holder.tv_child_name.setText(map.get("i_name"));
            holder.tv_child_count.setText(map.get("today_count"));
            holder.tv_child_intr.setText(map.get("i_content"));
            universalimageloader.displayImage(map.get("i_pic"), holder.img_child_header,
             ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));

            if ("0".equals(map.get("i_status"))) {
                holder.img_child_join.setImageResource(R.drawable.btn_join);
            } else {
                holder.img_child_join.setImageResource(R.drawable.btn_out);
            }

            holder.img_child_join.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to the login screen and no request is
                    // made.
                    if (app.isLogging()) {

                        String request_txt = "";
                        String params = "";

                        if ("0".equals(map.get("i_status"))) {

                            request_txt = "http://api.example/service.asmx/add_my_blog";
                            // The two endpoints name the user parameter differently: user_id for
                            // add and userID for delete.
                            params = "user_id=" + app.getLoginUser().getBabyID() + "&blog_id=" + map.get("i_id");
                        } else {

                            request_txt = "http://api.example/service.asmx/del_my_blog";
                            params = "userID=" + app.getLoginUser().getBabyID() + "&blog_id=" + map.get("i_id");
                        }
                        // Only this row's button is disabled until the request succeeds or fails;
                        // other rows stay clickable.
                        img.setEnabled(false);
                        showLodingDialog("加载中...");
                        HttpHelper.post(request_txt, params, new DataCallBack() {
                            @Override
                            public void onSuccessful(String content) {
                                Message msg = handler.obtainMessage();
                                msg.obj = content;
                                msg.what = MSG_ADD_DEL;
                                handler.sendMessage(msg);
                                // Re-enabled after the reply is queued; the list rebuild happens
                                // later, when handler takes the message.
                                img.setEnabled(true);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                img.setEnabled(true);
                                dismissLodingDialog();
                                showToast("连接失败，请稍后再试！");
                            }
                        });
                    } else {
                        startActivity(new Intent(CommunityActivity.this, LoginActivity.class));
                    }
                }
            });
            // Tapping anywhere else on the row opens the detail screen with the row's i_id under
            // ID_KEY.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String activeID = map.get("i_id");
                    Intent intent = new Intent(CommunityActivity.this, CommunityListIntrActivity.class);
                    intent.putExtra("ID_KEY", activeID);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return blogLists.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return sortNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return sortNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        // 把提示分类赋值
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView tv_group_name;
            if (convertView == null) {
                // Group rows hold only a title, so the TextView itself is stored as the tag
                // instead of a holder.
                convertView = getLayoutInflater().inflate(R.layout.quanzi_group, null);
                tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(tv_group_name);
            } else {
                tv_group_name = (TextView) convertView.getTag();
            }
                // Reads the title straight from sortNames rather than through getGroup.
                tv_group_name.setText(sortNames.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            ImageView img_child_header;
            TextView tv_child_name;
            TextView tv_child_count;
            TextView tv_child_intr;
            ImageView img_child_join;
        }
    }

    /**
     * Reloads on any broadcast that matches the refresh action registered in onCreate, without
     * opening the loading dialog.
     */
    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }

    }

    /**
     * Backs the user's own list with the same row layout as the category children, minus the join
     * button.
     */
    class MyLoveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myArrList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return myArrList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.quanzi_child, null);
                holder = new ViewHolder();
                holder.img_child_header = (ImageView) convertView.findViewById(R.id.img_childs_header);
                holder.tv_child_name = (TextView) convertView.findViewById(R.id.tv_child_name);
                holder.tv_child_count = (TextView) convertView.findViewById(R.id.tv_child_count);
                holder.tv_child_intr = (TextView) convertView.findViewById(R.id.tv_child_intr);
                holder.img_child_join = (ImageView) convertView.findViewById(R.id.img_child_join);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final for the row click listener below.
            final Map<String, String> map = myArrList.get(position);
            final ImageView img_child_join = holder.img_child_join;
            holder.tv_child_name.setText(map.get("i_name"));
            holder.tv_child_count.setText(map.get("today_count"));
            holder.tv_child_intr.setText(map.get("i_content"));
            universalimageloader.displayImage(map.get("i_pic"), holder.img_child_header,
             ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
            // Hidden because own items carry no i_status to decide between join and leave.
            img_child_join.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String activeID = map.get("i_id");
                    Intent intent = new Intent(CommunityActivity.this, CommunityListIntrActivity.class);
                    intent.putExtra("ID_KEY", activeID);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img_child_header;
            TextView tv_child_name;
            TextView tv_child_count;
            TextView tv_child_intr;
            ImageView img_child_join;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Does nothing; this screen gets all of its replies through handler messages instead.
     */
    @Override
    public void update(String result, String request) {
    }

}
