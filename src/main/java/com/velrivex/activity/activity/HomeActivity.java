/*
 * Runs the main screen. Five fragments declared in the layout are shown one at a time, following
 * the checked radio button, and a left drawer lists blog categories fetched from a web service.
 * onCreate binds the views, requests the drawer data and finds the fragments. It then compares the
 * installed version name with one fetched from the server, which may show an update dialog, and
 * only afterwards wires tab switching. The drawer reply is posted to handler as MSG_BLOG_SORT, so
 * the list is built and the adapter notified on the main thread; the version reply uses
 * runOnUiThread instead.
 */
package com.velrivex.activity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.activity.CommunityActivity;
import com.velrivex.activity.ExpertsAskedActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.fragment.ChanPinPage2;
import com.velrivex.activity.fragment.HomePageFragment;
import com.velrivex.activity.fragment.MeFragment;
import com.velrivex.activity.fragment.MomBabyFragment;
import com.velrivex.activity.fragment.MonitorFragment;
import com.velrivex.activity.info.User;
import com.velrivex.activity.inter.ILoginSucceedListener;
import com.velrivex.activity.inter.IMainDrawerListener;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MainDrawerHelper;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements IMainDrawerListener {

    private DBManager dbManager;
    private ImageLoader universalimageloader;

    private BaseApplication app;
    private FragmentManager fragmentManager;
    private BaseFragment monitorFragment;
    private BaseFragment chanPinFragment;
    private BaseFragment homePageFragment;
    private BaseFragment momBabyFragment;
    private BaseFragment meFragment;
    private RadioGroup mRadioGroup;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private DrawerAdapter drawerAdapter;
    /**
     * Each map holds "name" and "i_pic". After a successful reply, the last entry is the fixed one
     * appended by handler, and both the click listener and the adapter rely on that position.
     */
    private ArrayList<Map<String, String>> drawerDataList;
    private RelativeLayout rela_title;

    /**
     * Set by the first Back press and cleared by a delayed runnable 2500 ms later.
     */
    private boolean is2CallBack = false;
    /**
     * Installed version name, filled by getVersion; it keeps its initial value if the package
     * lookup fails.
     */
    String version = "";
    String version_netString = "";

    /**
     * Taken from the MonitorFragment in initView; mSucceedListener forwards to it, so succeed()
     * must not be called before initView has run.
     */
    private ILoginSucceedListener monitorSucceedListener;

    /**
     * Returns a wrapper that forwards to the listener taken from the first tab's fragment, so
     * callers keep one stable object even though monitorSucceedListener is filled in during initView.
     */
    public ILoginSucceedListener getLoginSucceedListener() {
        return mSucceedListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be assigned before initView, because getDrawerData inside it reads
        // app.isLogging().
        app = (BaseApplication) getApplication();
        dbManager = new DBManager(this);
        initView();
        getVersion();

        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        // Runs right after setContentView, since it looks up drawer views and also sends the
        // category request.
        initDrawerLayout();

        rela_title = (RelativeLayout) findViewById(R.id.rela_title);

        mRadioGroup = (RadioGroup) findViewById(R.id.home_radiogroup);
        fragmentManager = getSupportFragmentManager();
        // The fragment under home_homepagerfragment is a MonitorFragment, and the next line
        // depends on that cast holding.
        monitorFragment = (MonitorFragment) fragmentManager.findFragmentById(R.id.home_homepagerfragment);
        chanPinFragment = (ChanPinPage2) fragmentManager.findFragmentById(R.id.home_monitorfragment);
        monitorSucceedListener = ((MonitorFragment) monitorFragment).getSucceedListener();

        homePageFragment = (HomePageFragment) fragmentManager.findFragmentById(R.id.home_communityfragment);
        momBabyFragment = (MomBabyFragment) fragmentManager.findFragmentById(R.id.home_hotmomnewfragment);
        meFragment = (MeFragment) fragmentManager.findFragmentById(R.id.home_mefragment);


        // One transaction sets the starting state: only the first tab's fragment is visible and
        // the other four are hidden.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(monitorFragment);
        fragmentTransaction.hide(momBabyFragment);
        fragmentTransaction.hide(homePageFragment);
        fragmentTransaction.hide(meFragment);
        fragmentTransaction.hide(chanPinFragment);
        fragmentTransaction.commit();
        // The checked-change listener is attached later in initEvent, so checking the first button
        // here does not run the switch again.
        mRadioGroup.check(R.id.home_radiobut1);

    }


    private void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registers this activity so that MainDrawerHelper callers reach showDrawer.
        MainDrawerHelper.setOnMainDrawerListener(this);
        drawerListView = (ListView) findViewById(R.id.home_drawer_list);
        drawerDataList = new ArrayList<Map<String, String>>();
        // The loader must exist before the adapter draws any row, because getView uses it for
        // every row.
        universalimageloader = ToolImage.initImageLoader(this);
        drawerAdapter = new DrawerAdapter();
        drawerListView.setAdapter(drawerAdapter);


        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row opens ExpertsAskedActivity and every other row opens
                // CommunityActivity. For example, with three categories the list size is 4, so
                // position 3 opens the experts screen.
                if (position == drawerDataList.size() - 1) {
                    Intent intent = new Intent(HomeActivity.this, ExpertsAskedActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, CommunityActivity.class);
                    startActivity(intent);
                }
            }
        });
        getDrawerData();
    }

    private void getDrawerData() {
        String params = "";

        // A logged-in user sends their baby ID; otherwise the userid key is sent with no value.
        if (app.isLogging()) {
            params = "userid=" + app.getLoginUser().getBabyID();
        } else {
            params = "userid=";
        }
        HttpHelper.post("http://service.kidsapp.example/service.asmx/Show_Blog_Sort_NEW", params, new DataCallBack() {

            @Override
            public void onSuccessful(String content) {

                // The raw reply is handed to handler rather than parsed here, so list changes and
                // notifyDataSetChanged happen on the thread handler was created on.
                Message msg = handler.obtainMessage();
                msg.what = MSG_BLOG_SORT;
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                // Failures are only logged, and the drawer then stays empty.
                Log.e("Json", "onFailure");

            }
        });

    }

    public void getVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // On NameNotFoundException the catch only prints the trace, and version keeps its
            // earlier value.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }


        HttpHelper.post("http://service.kidsapp.example/service.asmx/Show_Version", "", new DataCallBack() {

            @Override
            public void onSuccessful(String content) {
                try {
                    Log.e("Json", content);

                    // The reply must be a JSON array whose first object has
                    // i_Version_Name_Android; a JSONException is caught, and then no dialog is
                    // shown.
                    JSONArray arr = new JSONArray(content);
                    JSONObject json = arr.getJSONObject(0);

                    version_netString = json.getString("i_Version_Name_Android");
                    Log.e("Json", "当前版本：" + version + "\n最新版本：" + version_netString);
                    // The dialog has to be created on the UI thread, so the comparison and display
                    // are posted there.
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // A reply that arrives after the screen has gone shows nothing.
                            if (isFinishing()) {
                                return;
                            }
                            // Both names are compared part by part, e.g. "1.2" < "1.3" and
                            // "1.2" < "1.2.1" show the dialog; without an installed name nothing is
                            // compared.
                            if (version != null && isNewer(version_netString, version)) {
                                showVersionNew();
                            }
                        }

                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("Json", "getVersion---------------->>onFailure");
            }
        });

    }

    /** True when version name a is higher than b, part by part: "1.10" > "1.9", "1.2.1" > "1.2". */
    private static boolean isNewer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as "0". For isNewer("1.2", "1.2.1"), i=2 gives 0 - 1 = -1, so
            // the result is false. Each part must parse as a decimal integer for Integer.parseInt.
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d > 0;
            }
        }
        // Reached when every part is equal, e.g. "1.2" against "1.2.0", so equal versions never
        // show the dialog.
        return false;
    }

    private void showVersionNew() {
        View view = getLayoutInflater().inflate(R.layout.my_version_new, null);
        Button btlNo = (Button) view.findViewById(R.id.btn_quxiao);
        Button btlYes = (Button) view.findViewById(R.id.btn_queren);

        // Kept in the dialog field so that the cancel button and onDestroy can dismiss it later.
        dialog = new MyDialog(this, 0, 0, view, R.style.dialog);
        dialog.show();
        btlNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; the check also covers a dialog that is already
                // closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        btlYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // Confirm opens the download page through ACTION_VIEW in whatever app handles the
                // link, and leaves the dialog open.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.kidsapp.example/AppCode/Dwon/index20150907.html");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    private Dialog dialog;

    private void initEvent() {
        // Each case builds one transaction that hides the other four fragments and shows the
        // selected one, then commits it once. An id outside the five cases commits an empty
        // transaction.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                switch (checkedId) {
                    case R.id.home_radiobut1:
                        fragmentTransaction.hide(chanPinFragment);
                        fragmentTransaction.hide(homePageFragment);
                        fragmentTransaction.hide(momBabyFragment);
                        fragmentTransaction.hide(meFragment);
                        fragmentTransaction.show(monitorFragment);
                        break;
                    case R.id.home_radiobut2:
                        fragmentTransaction.hide(monitorFragment);
                        fragmentTransaction.hide(homePageFragment);
                        fragmentTransaction.hide(momBabyFragment);
                        fragmentTransaction.hide(meFragment);
                        fragmentTransaction.show(chanPinFragment);
                        break;
                    case R.id.home_radiobut3:
                        fragmentTransaction.hide(chanPinFragment);
                        fragmentTransaction.hide(monitorFragment);
                        fragmentTransaction.hide(momBabyFragment);
                        fragmentTransaction.hide(meFragment);
                        fragmentTransaction.show(homePageFragment);
                        break;
                    case R.id.home_radiobut4:
                        fragmentTransaction.hide(chanPinFragment);
                        fragmentTransaction.hide(homePageFragment);
                        fragmentTransaction.hide(monitorFragment);
                        fragmentTransaction.hide(meFragment);
                        fragmentTransaction.show(momBabyFragment);
                        break;
                    case R.id.home_radiobut5:
                        fragmentTransaction.hide(chanPinFragment);
                        fragmentTransaction.hide(homePageFragment);
                        fragmentTransaction.hide(momBabyFragment);
                        fragmentTransaction.hide(monitorFragment);
                        fragmentTransaction.show(meFragment);
                        break;
                }

                fragmentTransaction.commit();
            }
        });

    }

    @Override
    public void update(String result, String request) {
        // Only an empty request string, while the activity is not finishing, resets the
        // application's user to a fresh User; result is not read.
        if (!isFinishing()) {
            if (request.equals("")) {
                User user = new User();
                app.setUser(user);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToolImage.clearCache();
    }

    /**
     * Back must be pressed twice within 2500 ms to finish; the first press only arms the flag and
     * shows a hint. Other keys get their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!is2CallBack) {
                    is2CallBack = true;
                    showToast("再按一次退出程序");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            is2CallBack = false;
                        }
                    }, 2500);
                } else {
                    this.finish();

                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // started the activity.
        setIntent(intent);
    }

    @Override
    public void showDrawer(boolean isShow) {
        // Always opens the drawer on the left edge.
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Builds a dialog from the given style and content view and centres its window.
     */
    public class MyDialog extends Dialog {
        private final static int default_width = 160;
        private final static int default_height = 120;

        public MyDialog(Context context, View layout, int style) {
            this(context, default_width, default_height, layout, style);

        }

        public MyDialog(Context context, int width, int height, View layout, int style) {
            super(context, style);
            setContentView(layout);
            Window window = getWindow();

            WindowManager.LayoutParams wl = window.getAttributes();

            wl.gravity = Gravity.CENTER;

            window.setAttributes(wl);
        }
    }

    /**
     * Fills drawer rows from drawerDataList, using a ViewHolder stored in each row's tag so reused
     * rows skip findViewById.
     */
    class DrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drawerDataList.size();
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.drawer_item, null);
                viewHolder = new ViewHolder();

                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.img_childs_header);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_child_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = drawerDataList.get(position);

            viewHolder.nameText.setText(map.get("name"));
            // The last row shows the first entry's picture instead of its own. When the list holds
            // only that entry, index 0 is the row itself.
            if (position == drawerDataList.size() - 1) {
                universalimageloader.displayImage(drawerDataList.get(0).get("i_pic"), viewHolder.headImg, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
            } else {
                universalimageloader.displayImage(map.get("i_pic"), viewHolder.headImg, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
            }

            return convertView;
        }

        class ViewHolder {
            private ImageView headImg;
            private TextView nameText;
        }
    }


    /**
     * Created in a field initializer on the main thread, so its messages are handled on the main
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLOG_SORT:
                    String json = msg.obj.toString();
                    // A non-null error message is shown as a toast, and the list is left
                    // unchanged.
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {
                        showToast(str);
                    } else {
                        try {
                            JSONArray replyArr = new JSONArray(json);
                            JSONObject object = replyArr.getJSONObject(0);
                            // Expects an array whose first object has a "sort_name" array; each
                            // element gives one drawer row.
                            JSONArray jsonArr = object.getJSONArray("sort_name");
                            Map<String, String> map = null;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                object = jsonArr.getJSONObject(i);

                                map = new HashMap<String, String>();
                                map.put("name", object.getString("i_name"));
                                JSONArray jsonArray = object.getJSONArray("blog_list");
                                if (jsonArray.length() > 0) {
                                    map.put("i_pic", "http://" + jsonArray.getJSONObject(0).getString("i_pic"));
                                } else {
                                    map.put("i_pic", R.drawable.bg_image + "");
                                }


                                // Rows are appended and never cleared, so every handled reply adds
                                // its rows after any already present.
                                drawerDataList.add(map);
                            }

                            // The fixed entry is added after all categories so that it is always
                            // the last row, which opens ExpertsAskedActivity.
                            map = new HashMap<String, String>();
                            map.put("name", "专家问吧");
                            map.put("i_pic", R.drawable.bg_image + "");
                            drawerDataList.add(map);
                            drawerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;

            }
        }
    };
    private static final int MSG_BLOG_SORT = 1;

    /**
     * A stable forwarder returned by getLoginSucceedListener; it reads monitorSucceedListener each
     * time succeed() is called.
     */
    private ILoginSucceedListener mSucceedListener = new ILoginSucceedListener() {
        @Override
        public void succeed() {
            monitorSucceedListener.succeed();

        }
    };
}
