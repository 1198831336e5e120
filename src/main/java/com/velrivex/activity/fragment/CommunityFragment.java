/*
 * Shows a community screen built from one web-service reply: the user's own items in a plain list,
 * and all items grouped under category names in an expandable list whose groups are all expanded.
 * loadData posts the user id, and the handler parses the reply on the thread the fragment was
 * built on. It then refills the three shared lists and calls initView, which sets fresh adapters
 * and sizes the expandable list to its content. A join or leave tap posts to the service and, on
 * success, triggers a full reload, as does a refresh broadcast. The isLikeEnabl flag ignores those
 * taps from the start of each load until it ends.
 */
package com.velrivex.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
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

public class CommunityFragment extends BaseFragment{

    private ExpandableListView linear_visible;
    MyAdapter adapter;
    /**
     * Filled only by the MSG_BLOG_SORT branch of the handler. It is cleared before each refill and
     * after each successful join or leave.
     */
    private List<String> groupNames = new ArrayList<String>();
    /**
     * Child rows per category, each a map with the keys i_id, i_name, i_status, i_pic, today_count
     * and i_content.
     */
    private  List<List<Map<String,String>>> groupChildren = new ArrayList<List<Map<String,String>>>();
    private ImageLoader universalimageloader;
    /**
     * Values for Message.what: MSG_BLOG_SORT carries the category reply and MSG_ADD_DEL carries
     * the join/leave reply, both as the raw response string in msg.obj.
     */
    private static final int MSG_BLOG_SORT = 0x01;
    private static final int MSG_ADD_DEL = 0x02;
    private LinearLayout linear_show_more;
    private ImageView img_more_quanzi;
    private TextView tv_null_quanzi;
    private View rootView;
    private BaseApplication app;
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so each view
     * lifetime registers exactly one receiver.
     */
    BroadcastReceiver receiver ;
    CustomListView listview;
    MyLoveAdapter loveAdapter;
    /**
     * The user's own items from My_Blog_List. These maps have no i_status key, and the plain list
     * hides the join button for them.
     */
    private List<Map<String,String>> myArrList = new ArrayList<Map<String,String>>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_community, container, false);
        app = this.getApplication();
        // The receiver is registered here and unregistered in onDestroyView. Both calls need
        // getActivity() to be non-null.
        receiver  = new MyBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.everyday.teach.refresh");
        getActivity().registerReceiver(receiver, filter);
        loadData();
        return rootView;
    }
    /**
     * Any broadcast with the refresh action reloads the whole screen, exactly as on creation.
     */
    class MyBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
         loadData();
        }
    }


    /**
     * Shows the loading dialog and blocks join/leave taps until the reply: initView, or a failed
     * load, clears isLikeEnabl again.
     * This runs on creation, on every refresh broadcast and after each successful join or leave.
     */
    private void loadData() {
        showLodingDialog("加载中...");
        // Join/leave taps are ignored while this is false. initView sets it back to true after the
        // lists are rebuilt, and so does a failed load, which keeps the lists as they were.
        isLikeEnabl = false;
        String address = "http://service.example/service.asmx/Show_Blog_Sort_NEW";
        String params = "";
        // Logged-out users still get the category list, with an empty userid sent. A logged-in
        // user whose baby id is 42 sends userid=42.
        if(app.isLogging()){
            params = "userid="+app.getLoginUser().getBabyID();
        }else{
            params = "userid=";
        }
        // The reply text is handed to the handler rather than parsed here, so list changes and
        // view updates happen on the handler's thread.
        HttpHelper.post(address, params, new DataCallBack(){
            @Override
            public void onSuccessful(String data) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_BLOG_SORT;
                msg.obj = data;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(int code) {
                // On failure the loading dialog is closed and taps are allowed again, unless the
                // fragment has left its activity meanwhile.
                Log.e("Json","onFailure");
                if(getActivity()==null){
                    return;
                }
                dismissLodingDialog();
                isLikeEnabl = true;
                showToast("连接失败，请稍后再试！");
            }
        });
    }

    @SuppressLint("InflateParams")
    public void initView(){
        universalimageloader = ToolImage.initImageLoader(getActivity());
        linear_visible = (ExpandableListView)rootView.findViewById(R.id.linear_visible);
        linear_show_more = (LinearLayout)rootView.findViewById(R.id.linear_show_more);
        img_more_quanzi = (ImageView)rootView.findViewById(R.id.img_more_quanzi);
        tv_null_quanzi = (TextView)rootView.findViewById(R.id.tv_null_quanzi);
        listview = (CustomListView)rootView.findViewById(R.id.community_comm_class_listview);
        // With personal items the plain list is shown and the expandable list keeps whatever
        // visibility the show-more toggle gave it.
        if(myArrList.size()!=0){
            listview.setVisibility(View.VISIBLE);
            tv_null_quanzi.setVisibility(View.GONE);
              loveAdapter =new MyLoveAdapter();
              listview.setAdapter(loveAdapter);
        }else{
            listview.setVisibility(View.GONE);
            tv_null_quanzi.setVisibility(View.VISIBLE);
            // With no personal items the empty text appears, and the category list is forced open
            // with the open icon, so an earlier toggle cannot leave both lists hidden.
            linear_visible.setVisibility(View.VISIBLE);
            img_more_quanzi.setImageResource(R.drawable.pic_open);
        }
      //去掉系统自带的小三角
        linear_visible.setGroupIndicator(null);

        //给ExpandableListView设置我们自己定义的适配器。跟ListView用法相同。
        adapter = new MyAdapter();
        linear_visible.setAdapter(adapter);
        //动态改变ListView高度。跟ListView不同的地方是，使用了ExpandableListAdapter
        setListViewHeightBasedOnChildren(linear_visible);
        //默认展开所有分组
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            linear_visible.expandGroup(i);
        }
         //点击分组时不折叠
        linear_visible.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        // Toggles only the category list and its arrow icon; the personal list is unaffected.
        linear_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (linear_visible.getVisibility() == View.GONE) {
                    linear_visible.setVisibility(View.VISIBLE);
                    img_more_quanzi
                            .setImageResource(R.drawable.pic_open);
                } else {
                    linear_visible.setVisibility(View.GONE);
                    img_more_quanzi
                            .setImageResource(R.drawable.pic_close);

                }

            }
        });
        // Taps are allowed again only here, once the adapters hold the new lists, and the loading
        // dialog opened by loadData is closed.
        isLikeEnabl = true;
        dismissLodingDialog();
    }

    /**
     * Sets the list's height to the sum of its rows' natural heights plus dividers between groups.
     * For example, two groups of 40 px, children totalling 180 px and a 2 px divider give 80 + 180
     * + 2 × 1 = 262 px. The adapter must already be set, or the method returns without changing
     * anything.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View listgroupItem = listAdapter.getGroupView(i, true, null, listView);
            // A spec of 0 is UNSPECIFIED mode with size 0, so each row measures to the height it
            // asks for with no parent limit.
            listgroupItem.measure(0, 0);
            totalHeight += listgroupItem.getMeasuredHeight();
            System.out.println("height : group" + i + "次" + totalHeight);
            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                View listchildItem = listAdapter.getChildView(i, j, false, null, listView);
                listchildItem.measure(0, 0);
                totalHeight += listchildItem.getMeasuredHeight();
                System.out.println("height :group:" + i + " child:" + j + "次" + totalHeight);
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only gaps between groups are added (group count minus one); gaps around children are not
        // counted.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Groups come from groupNames (category names). The children of group i come from
     * groupChildren.get(i), so both lists must stay the same length and in the same order.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        @Override   
        public Object getChild(int groupPosition, int childPosition) {
            return groupChildren.get(groupPosition).get(childPosition);
        }
        //子列表中某项的id
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are only unique within a group, which hasStableIds returning false allows for.
            return childPosition;
        }
        //子项布局中的控件
        class ViewHolder{
            ImageView img_child_header;
            TextView  tv_child_name;
            TextView  tv_child_count;
            TextView  tv_child_intr;
            ImageView img_child_join;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.quanzi_child, null);
                holder = new ViewHolder();
                holder.img_child_header = (ImageView)convertView.findViewById(R.id.img_childs_header);
                holder.tv_child_name = (TextView)convertView.findViewById(R.id.tv_child_name);
                holder.tv_child_count = (TextView)convertView.findViewById(R.id.tv_child_count);
                holder.tv_child_intr = (TextView)convertView.findViewById(R.id.tv_child_intr);
                holder.img_child_join = (ImageView)convertView.findViewById(R.id.img_child_join);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // The map for this position is captured by the click listeners below, so a tap acts on
            // the row as it was last bound.
            final Map<String,String> map = groupChildren.get(groupPosition).get(childPosition);
            final ImageView img = holder.img_child_join;
            holder.tv_child_name.setText(map.get("i_name"));
            holder.tv_child_count.setText(map.get("today_count"));
            holder.tv_child_intr.setText(map.get("i_content"));
            universalimageloader.displayImage(map.get("i_pic"), holder.img_child_header, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
            // An i_status of "0" shows the join icon and a tap sends add_my_blog; any other value
            // shows the leave icon and a tap sends del_my_blog.
            if("0".equals(map.get("i_status"))){
                holder.img_child_join.setImageResource(R.drawable.btn_join);
            }else{
                holder.img_child_join.setImageResource(R.drawable.btn_out);
            }
            // Listeners are set on every bind because a recycled row view may now stand for a
            // different map.
            holder.img_child_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a load is running isLikeEnabl is false and the tap does nothing at
                    // all, not even the login redirect.
                    if(isLikeEnabl) {
                        if (app.isLogging()) {
                            // Disabling the button blocks a second tap on it until this request
                            // returns.
                            img.setEnabled(false);
                            String address = "";
                            String params = "";
                            if ("0".equals(map.get("i_status"))) {
                                address = "http://service.example/service.asmx/add_my_blog";
                                // The two endpoints take differently named user parameters:
                                // user_id here and userID for del_my_blog.
                                params = "user_id=" + app.getLoginUser().getBabyID() + "&blog_id=" + map.get("i_id");
                            } else {
                                address = "http://service.example/service.asmx/del_my_blog";
                                params = "userID=" + app.getLoginUser().getBabyID() + "&blog_id=" + map.get("i_id");
                            }
                            // This dialog is closed by onFailure or by the MSG_ADD_DEL branch of
                            // the handler.
                            showLodingDialog("加载中...");
                            HttpHelper.post(address, params, new DataCallBack() {
                                @Override
                                public void onSuccessful(String data) {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = data;
                                    msg.what = MSG_ADD_DEL;
                                    handler.sendMessage(msg);
                                    img.setEnabled(true);

                                }

                                @Override
                                public void onFailure(int code) {
                                    img.setEnabled(true);
                                    if(getActivity()==null){
                                        return;
                                    }
                                    dismissLodingDialog();
                                    showToast("连接失败，请稍后再试！");
                                }
                            });
                        } else {
                            // Logged-out users are sent to the login screen and no request is
                            // made.
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }

                }
            });
            // A tap anywhere else on the row opens the item's detail screen with its i_id under
            // ID_KEY.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String activeID = map.get("i_id");
                    Intent intent = new Intent(getActivity(),CommunityListIntrActivity.class);
                    intent.putExtra("ID_KEY",activeID);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        //父列表中子项的总数
        @Override 
        public int getChildrenCount(int groupPosition) {
            return groupChildren.get(groupPosition).size();
        }
        //父列表中某项的数据
        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }
        //父列表中项的总数
        @Override
        public int getGroupCount() {
            return groupNames.size();
        }
        //父列表中某项的id
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        //父列表中某项的布局
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TextView tv_group_name;
            if (convertView == null) {
                // The tag holds the TextView itself, since it is the only view the group row
                // binds.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.quanzi_group, null);
                tv_group_name = (TextView)convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(tv_group_name);
            }else{
                tv_group_name = (TextView)convertView.getTag();
            }
            tv_group_name.setText(groupNames.get(groupPosition));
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
    }

    /**
     * Binds myArrList into the same row layout as the category children, but read-only: the join
     * button is hidden and a row tap opens the detail screen.
     */
    class MyLoveAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return myArrList.size();
        }

        @Override
        public Object getItem(int position) {
            return myArrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        //子项布局中的控件
       class ViewHolder{
            ImageView img_child_header;
            TextView  tv_child_name;
            TextView  tv_child_count;
            TextView  tv_child_intr;
            ImageView img_child_join;
        }
        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
             ViewHolder holder;
            if(convertView==null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.quanzi_child,null);
                holder = new ViewHolder();
                holder.img_child_header = (ImageView)convertView.findViewById(R.id.img_childs_header);
                holder.tv_child_name = (TextView)convertView.findViewById(R.id.tv_child_name);
                holder.tv_child_count = (TextView)convertView.findViewById(R.id.tv_child_count);
                holder.tv_child_intr = (TextView)convertView.findViewById(R.id.tv_child_intr);
                holder.img_child_join = (ImageView)convertView.findViewById(R.id.img_child_join);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            final Map<String,String>map  = myArrList.get(position);
            final ImageView img = holder.img_child_join;
            holder.tv_child_name.setText(map.get("i_name"));
            holder.tv_child_count.setText(map.get("today_count"));
            holder.tv_child_intr.setText(map.get("i_content"));
            universalimageloader.displayImage(map.get("i_pic"), holder.img_child_header, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
            // Hidden because these maps carry no i_status to choose between join and leave.
            holder.img_child_join.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String activeID = map.get("i_id");
                    Intent intent = new Intent(getActivity(),CommunityListIntrActivity.class);
                    intent.putExtra("ID_KEY",activeID);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /**
     * Gate for join and leave taps. It starts false, is cleared by each loadData and is set true
     * by initView, by a failed load and by an error reply.
     */
    private boolean isLikeEnabl = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every list change and view update in this screen runs in handleMessage.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLOG_SORT:
                    // msg.obj is the reply string passed from onSuccessful.
                    String json = msg.obj.toString();

                    // A non-null error message means the reply is not usable. The lists and views
                    // are left as they were, and the dialog is closed and taps allowed again.
                    String str  = JSONUtils.getErrorMsg(json);
                    if(str!=null){
                        dismissLodingDialog();
                        isLikeEnabl = true;
                        showToast(str);
                    }else{
                        // All three lists are emptied before parsing. If a JSON or decoding
                        // exception stops the loops, the entries added before it stay, and
                        // initView still runs with them.
                        groupNames.clear();
                        groupChildren.clear();
                        myArrList.clear();
                        try {
                            JSONArray array = new JSONArray(json);
                            // Only the first element of the reply array is read; it holds both
                            // My_Blog_List and sort_name.
                            JSONObject obj = array.getJSONObject(0);
                            JSONArray myJsonArr = obj.getJSONArray("My_Blog_List");
                            for(int i = 0 ; i<myJsonArr.length();i++){
                                JSONObject object = myJsonArr.getJSONObject(i);
                                Map<String,String>map = new HashMap<String,String>();
                                // Personal items carry their id as "id" while category children
                                // use "i_id". Both are stored under i_id so the click handlers
                                // read one key.
                                map.put("i_id",object.getString("id"));
                                map.put("i_name",object.getString("i_name"));
                                map.put("i_pic","http://"+object.getString("i_pic"));
                                map.put("today_count",object.getString("today_count"));
                                // The content arrives URL-encoded: "a+b%21" decodes to "a b!".
                                map.put("i_content", URLDecoder.decode(object.getString("i_content"),"utf-8"));
                                myArrList.add(map);
                            }
                            JSONArray sortArray = obj.getJSONArray("sort_name");
                            for(int i = 0 ; i<sortArray.length();i++){
                                JSONObject object = sortArray.getJSONObject(i);
                                groupNames.add(object.getString("i_name"));
                                JSONArray blogArray = object.getJSONArray("blog_list");
                                List<Map<String,String>> list = new ArrayList<Map<String,String>>();
                                for(int j = 0; j<blogArray.length();j++){
                                    JSONObject blog = blogArray.getJSONObject(j);
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("i_id",blog.getString("i_id"));
                                    map.put("i_name",blog.getString("i_name"));
                                    map.put("i_status",blog.getString("i_status"));
                                    map.put("i_pic","http://"+blog.getString("i_pic"));
                                    map.put("today_count",blog.getString("today_count"));
                                    map.put("i_content",URLDecoder.decode(blog.getString("i_content"),"UTF-8"));
                                    list.add(map);
                                }
                                // One child list is added per group name added above, which keeps
                                // groupNames and groupChildren index-aligned.
                                groupChildren.add(list);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed. initView below runs either way, so
                            // the dialog closes and taps are allowed again.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        initView();
                    }
                    break;
                // Reply to a join or leave request from a category child row.
                case MSG_ADD_DEL:
                    // The dialog is closed first so that every outcome ends it; a successful
                    // change then opens a new one through loadData.
                    dismissLodingDialog();
                    String str_json = msg.obj.toString();
                    try {
                        JSONArray array = new JSONArray(str_json);
                        JSONObject obj = array.getJSONObject(0);
                        String msg_json = obj.getString("msg");
                        // Only the exact value Err_Normal counts as failure; any other msg value
                        // is treated as success and triggers a reload.
                        if("Err_Normal".equals(msg_json)){
                            showToast("操作失败，请稍后重试！");
                        }else{
                            groupNames.clear();
                            groupChildren.clear();
                            myArrList.clear();
                            // Clearing here is repeated by the reload's own clear. Until the reply
                            // arrives the adapters hold empty lists, and they are told so.
                            adapter.notifyDataSetChanged();
                            if(loveAdapter!=null){
                                loveAdapter.notifyDataSetChanged();
                            }
                            // The reload brings back fresh i_status values, so the tapped row
                            // switches between join and leave icons.
                            loadData();
                        }
                    } catch (JSONException e) {
                        // A malformed reply leaves the lists unchanged. The dialog is already
                        // closed and isLikeEnabl keeps its current value.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
