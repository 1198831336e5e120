/*
 * Runs a monitor screen with four tab pages hosted as child fragments, a banner carousel filled
 * from a network response, and a calendar backed by a local database. onCreateView starts the HTTP
 * request, then initView wires the tabs, the calendar and the login listener. The response arrives
 * through the callback, is posted to mHandler, parsed into adList, and then initLunBoTu builds the
 * gallery and its indicator dots. Calendar taps and login success call SetDate, which loads one
 * day's record from DBManager and hands it to the content page, while query marks every stored
 * date on the calendar. initView must run before onResume or the login listener, because it
 * assigns calendar, dbManager and contentFragment.
 */
package com.velrivex.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.ImageAdapter;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.constant.CodeConstant;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Advertisement;
import com.velrivex.activity.info.DateSqlit;
import com.velrivex.activity.inter.ILoginSucceedListener;
import com.velrivex.activity.inter.ISwitchCalendarListener;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MainDrawerHelper;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.view.MyGallery;
import com.velrivex.activity.view.SignCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorFragment extends BaseFragment {

    private View rootView;
    // 碟片
    private BaseFragment vcddvdFragment;
    // 内容
    private BaseFragment contentFragment;
    // 专家
    private BaseFragment expertFragment;
    /**
     * Child page shown by the second tab; the four page fields are looked up in initView from the
     * layout.
     */
    private BaseFragment potencyFragment;
    /**
     * Child fragment manager assigned in initView and reused by the tab listener for every
     * show/hide transaction.
     */
    private FragmentManager fragmentManager;

    /**
     * Checked changes on this group drive page switching through myChecked.
     */
    private RadioGroup rg_monitor;
    private RadioButton tab_button1;
    private RadioButton tab_button2;
    private RadioButton tab_button3;
    private RadioButton tab_button4;
    private ImageView main_home_page_person;

    private SignCalendar calendar;
    private ImageView lastButton, nextButton;
    private TextView popupwindow_calendar_month;

    /**
     * Last day picked inside the displayed month, in "yyyy-MM-dd" form; it stays null until the
     * first such tap, and the login listener falls back to today while it is null.
     */
    private String date = null;
    /**
     * Reused buffer of stored dates; query clears it before refilling, so marks never accumulate
     * duplicates from earlier calls.
     */
    private List<String> list = new ArrayList<String>();
    DBManager dbManager;
    /**
     * Set true by query when today's date is among the stored records; nothing shown sets it back
     * to false.
     */
    boolean isinput = false;
    /**
     * Current day formatted as "yyyy-MM-dd" in initView; SetDate and query compare stored and
     * picked dates against it as plain strings.
     */
    private String today = null;
    private boolean isShow = false;
    private String oldDate = "";
    LinearLayout calendar_visible;

    /**
     * Value of Message.what used by getData's callback and matched by mHandler.
     */
    private static final int MSG_HOMEPAGER = 1;
    /**
     * Created at the end of initView, so the getter returns null until the view has been built.
     */
    private ILoginSucceedListener mLoginSucceedListener;
    public ILoginSucceedListener getSucceedListener() {
        return mLoginSucceedListener;
    }

    /**
     * This handler is created on the main thread, so handleMessage runs there and may touch views.
     * Only MSG_HOMEPAGER is handled; getData sends it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_HOMEPAGER:
                    // msg.obj carries the raw response text passed in by getData's success
                    // callback.
                    String json = msg.obj.toString();
                    String str = JSONUtils.getErrorMsg(json);
                    // A non-null error message ends handling here, so the carousel is never built
                    // for that response.
                    if (str != null) {
                        showToast(str);
                        dismissLodingDialog();
                    } else {
                        try {
                            // Expected shape: an array whose first element holds
                            // I_List.top_piclist, where each entry gives a name, an i_pic array
                            // whose first item is the cover, and an i_pic_list of photos.
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONObject listJsonObject = jsonObject.getJSONObject("I_List");
                            JSONArray topArray = listJsonObject.getJSONArray("top_piclist");
                            for (int i = 0; i < topArray.length(); i++) {
                                JSONObject adJsonObject = topArray.getJSONObject(i);
                                Advertisement advertisement = new Advertisement();
                                String name = adJsonObject.getString("i_name");
                                JSONArray picJsonArray = adJsonObject.getJSONArray("i_pic");
                                JSONObject picObject = picJsonArray.getJSONObject(0);
                                String face = picObject.getString("i_p");
                                Log.e("Json", face);
                                JSONArray photoArray = adJsonObject.getJSONArray("i_pic_list");
                                // Three parallel arrays sized to the photo count; index m in each
                                // one describes the same photo.
                                String[] pList = new String[photoArray.length()];
                                int[] wList = new int[photoArray.length()];
                                int[] hList = new int[photoArray.length()];
                                for (int m = 0; m < photoArray.length(); m++) {
                                    JSONObject pJsonObject = photoArray.getJSONObject(m);
                                    // replaceAll removes every occurrence of "1_" in the path, for
                                    // example "a1_b1_c" becomes "abc".
                                    String p = pJsonObject.getString("i_p").replaceAll("1_", "");
                                    int w = pJsonObject.getInt("picWidth");
                                    int h = pJsonObject.getInt("picHeight");
                                    pList[m] = p;
                                    wList[m] = w;
                                    hList[m] = h;
                                }
                                advertisement.setName(name);
                                advertisement.setFace(face);
                                advertisement.setPList(pList);
                                advertisement.setW(wList);
                                advertisement.setH(hList);
                                // adList is appended to and never cleared here, so each handled
                                // response adds its entries after any already present.
                                adList.add(advertisement);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 初始化轮播图以及广告条
                        initLunBoTu();
                        dismissLodingDialog();
                    }
                    break;
            }
        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monitor, container, false);
        // The carousel code reached from the handler reads rootView, which is assigned on the line
        // above.
        getData();
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks are cleared and redrawn so records stored while the fragment was in the background
        // appear on return; calendar is set in initView, which runs in onCreateView before
        // onResume.
        calendar.removeAllMarks();
        query();
    }

    private void initView() {
        // 获得碎片管理器
        fragmentManager = this.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The casts require the layout to declare these four child fragments with these ids and
        // types; the initial transaction shows the disc page, which is the page the third tab
        // selects.
        vcddvdFragment = (VCDNewFragment) fragmentManager.findFragmentById(R.id.monitor_vcddvdfragment);
        contentFragment = (MonitorContentFragment) fragmentManager.findFragmentById(R.id.monitor_contentfragment);
        expertFragment = (MonitorExpertFragment) fragmentManager.findFragmentById(R.id.monitor_expertfragment);
        potencyFragment = (MonitorPotencyFragment) fragmentManager.findFragmentById(R.id.monitor_potencyfragment);
        fragmentTransaction.show(vcddvdFragment);
        fragmentTransaction.hide(contentFragment);
        fragmentTransaction.hide(expertFragment);
        fragmentTransaction.hide(potencyFragment);
        fragmentTransaction.commit();

        rg_monitor = (RadioGroup) rootView.findViewById(R.id.rg_monitor);
        rg_monitor.setOnCheckedChangeListener(myChecked);

        tab_button1 = (RadioButton) rootView.findViewById(R.id.monitor_tab_button1);
        tab_button2 = (RadioButton) rootView.findViewById(R.id.monitor_tab_button2);
        tab_button3 = (RadioButton) rootView.findViewById(R.id.monitor_tab_button3);
        tab_button4 = (RadioButton) rootView.findViewById(R.id.monitor_tab_button4);
        calendar_visible = (LinearLayout) rootView.findViewById(R.id.calendar_visible);
        main_home_page_person = (ImageView) rootView.findViewById(R.id.main_home_page_person);
        main_home_page_person.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainDrawerHelper.getMainDrawerListener() != null) {
                    MainDrawerHelper.getMainDrawerListener().showDrawer(true);
                }
            }
        });

        dbManager = new DBManager(getActivity());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        today = formatter.format(curDate);
        // SetDate only needs dbManager and contentFragment, so it can run before the calendar view
        // is looked up.
        SetDate(today);
        popupwindow_calendar_month = (TextView) rootView.findViewById(R.id.popupwindow_calendar_month);
        calendar = (SignCalendar) rootView.findViewById(R.id.popupwindow_calendar);
        // The last and next arrow buttons switch months through this listener taken from the
        // calendar.
        switchCalendarListener = calendar.getSwitchCalendarListener();

        popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

        // Runs only when an earlier in-month tap on this instance already set date; the year is
        // the text before the first dash and the month the text between the first and last dash,
        // with parseInt dropping any leading zero.
        if (date != null) {
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            popupwindow_calendar_month.setText(years + "年" + month + "月");
            calendar.showCalendar(years, month);
            calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);

        }
        calendar.setOnCalendarClickListener(new SignCalendar.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // The grid shows days from neighbouring months, so tapping one flips the page
                // instead of selecting it. With January displayed and a December day tapped, 1 -
                // 12 = -11 calls lastMonth; with December displayed and a January day tapped, 1 -
                // 12 = -11 in the second test calls nextMonth.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

                if (calendar.getCalendarMonth() - month == 1 // 跨年跳转
                        || calendar.getCalendarMonth() - month == -11) {
                    calendar.lastMonth();

                } else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
                        || month - calendar.getCalendarMonth() == -11) {
                    calendar.nextMonth();

                } else {
                    // Only a tap inside the displayed month changes the selected date and reloads
                    // the content page.
                    date = dateFormat;
                    oldDate = dateFormat;
                    SetDate(date);
                    isShow = true;
                }
            }
        });

        // 监听所选中的日期
        calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                popupwindow_calendar_month.setText(year + "年" + month + "月");

            }
        });

        lastButton = (ImageView) rootView.findViewById(R.id.popupwindow_calendar_last);
        lastButton.setOnClickListener(clickListener);
        nextButton = (ImageView) rootView.findViewById(R.id.popupwindow_calendar_next);
        nextButton.setOnClickListener(clickListener);
        // 监听登陆是否成功
        mLoginSucceedListener = new ILoginSucceedListener() {
            // After login the marks are rebuilt and the content page reloads for the picked day,
            // or for today when nothing has been picked.
            public void succeed() {
                calendar.removeAllMarks();
                query();
                if (date == null) {
                    SetDate(today);
                } else {
                    SetDate(date);
                }
            }
        };

    }

    private void getData() {
        // The dialog is dismissed on request failure, on a server error message, or after the
        // carousel is built.
        showLodingDialog("加载中...");
        String city = "";
        // City_Name is sent blank, and one page of size one is requested.
        String params = "City_Name=" + city + "&Page_No=1&Page_Size=1";
        Log.e("Json", "HOME" + params);
        HttpHelper.post("http://api.example/service.asmx/Show_Index_Info_New", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                // The result goes through mHandler instead of touching views here, so parsing and
                // all view work happen in handleMessage on the main thread.
                Message msg = new Message();
                msg.what = MSG_HOMEPAGER;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("Json", "onFailure");
                dismissLodingDialog();
            }
        });
    }

    /**
     * 轮播展示
     */
    private MyGallery gallery = null;
    /**
     * Shared by the response parser, the gallery adapter and the indicator builder; all three read
     * the same list instance.
     */
    private List<Advertisement> adList = new ArrayList<>();
    private LinearLayout ll_focus_indicator_container = null;
    /**
     * Wrapped gallery position of the previous selection, which is also the id of its indicator
     * dot.
     */
    private int preSelImgIndex = 0; // 选中图片的下标
    private RelativeLayout mADLayout;

    private void initLunBoTu() {

        mADLayout = (RelativeLayout) rootView.findViewById(R.id.interface_photolist_layout);
        mADLayout.setFocusable(true);

        // 设置轮播图高度
        int width = SharedPrefrencesTool.getInt(getActivity(), "SCREEN_WIDTH_KEY");
        // The banner is half as tall as the stored screen width, a 2:1 ratio; for a width of 1080
        // the height is 540.
        int height = width / 2;
        MySetViewSizeTool.setViewHeighe(mADLayout, height, width);
        mADLayout.setVisibility(View.VISIBLE);
        ll_focus_indicator_container = (LinearLayout) rootView.findViewById(R.id.interface_ll_focus_indicator_container);// 焦点容器
        // Dots are built from adList before the adapter is attached, one dot per advertisement.
        InitFocusIndicatorContainer();
        gallery = (MyGallery) rootView.findViewById(R.id.interface_banner_gallery);
        gallery.setAdapter(new ImageAdapter(getActivity(), adList));
        Log.e("Json", "adlist+" + adList.size());
        gallery.setFocusable(true);

        // 设置Item选择监听器
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int selIndex, long id) {
                // Gallery positions can exceed the list size, so the modulo maps them back; with 3
                // ads, position 7 gives index 1, which matches the id given to the second dot.
                int i = selIndex % adList.size();
                ImageView previousIndicator = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
                ImageView currentIndicator = (ImageView) ll_focus_indicator_container.findViewById(i);
                preSelImgIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void InitFocusIndicatorContainer() {
        // Clearing first keeps the dot count equal to adList.size() if this runs again.
        ll_focus_indicator_container.removeAllViews(); // 清除所有的按钮
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Using the list index as the view id lets the selection listener find each dot with
            // findViewById(index).
            imageView.setId(i);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // LayoutParams takes raw pixels, so each dot is 24 by 24 pixels whatever the screen
            // density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(5, 5, 5, 5);
            imageView.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(imageView);
        }
    }

    RadioGroup.OnCheckedChangeListener myChecked = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each case shows one page and hides the other three; the calendar strip is visible
            // only on the first tab's content page. An id matching no case commits an empty
            // transaction.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            switch (checkedId) {
                case R.id.monitor_tab_button1:
                    fragmentTransaction.show(contentFragment);
                    fragmentTransaction.hide(vcddvdFragment);
                    fragmentTransaction.hide(expertFragment);
                    fragmentTransaction.hide(potencyFragment);
                    calendar_visible.setVisibility(View.VISIBLE);
                    changeColor(tab_button1);
                    break;
                case R.id.monitor_tab_button2:
                    fragmentTransaction.show(potencyFragment);
                    fragmentTransaction.hide(vcddvdFragment);
                    fragmentTransaction.hide(expertFragment);
                    fragmentTransaction.hide(contentFragment);
                    calendar_visible.setVisibility(View.GONE);
                    changeColor(tab_button2);
                    break;
                case R.id.monitor_tab_button3:
                    fragmentTransaction.show(vcddvdFragment);
                    fragmentTransaction.hide(contentFragment);
                    fragmentTransaction.hide(expertFragment);
                    fragmentTransaction.hide(potencyFragment);
                    calendar_visible.setVisibility(View.GONE);
                    changeColor(tab_button3);
                    break;
                case R.id.monitor_tab_button4:
                    fragmentTransaction.show(expertFragment);
                    fragmentTransaction.hide(contentFragment);
                    changeColor(tab_button4);
                    fragmentTransaction.hide(vcddvdFragment);
                    calendar_visible.setVisibility(View.GONE);
                    fragmentTransaction.hide(potencyFragment);
                    break;
            }
            fragmentTransaction.commit();
        }
    };

    /**
     * All four tabs are reset to the same opaque unselected color before the chosen one is set to
     * white, so only one tab stays white at a time; reversing the two steps would leave every tab
     * in the unselected color.
     */
    public void changeColor(RadioButton rb) {
        tab_button1.setTextColor(Color.argb(255, 255, 122, 162));
        tab_button2.setTextColor(Color.argb(255, 255, 122, 162));
        tab_button3.setTextColor(Color.argb(255, 255, 122, 162));
        tab_button4.setTextColor(Color.argb(255, 255, 122, 162));
        rb.setTextColor(Color.WHITE);
    }

    // 按钮监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both arrow buttons share this listener, and the view id picks which month-switch
            // code from CodeConstant is sent to the calendar.
            switch (view.getId()) {
                case R.id.popupwindow_calendar_last:
                    switchCalendarListener.switchCalendar(CodeConstant.CALENDAR_LAST_CODE);
                    break;
                case R.id.popupwindow_calendar_next:
                    switchCalendarListener.switchCalendar(CodeConstant.CALENDAR_NEXT_CODE);
                    break;
            }
        }
    };

    // ISwitchCalendarListener日历事件监听器
    private ISwitchCalendarListener switchCalendarListener;

    /**
     * isToday is true only when the argument equals today's formatted string exactly. The single
     * record from queryOneDate and the date are handed to the content page, which the cast
     * requires to be a MonitorContentFragment as found in initView.
     */
    private void SetDate(String date) {
        boolean isToday = false;
        if (date.equals(today)) {
            isToday = true;
        }
        System.out.println("date==========" + date);
        DateSqlit person = dbManager.queryOneDate(date);
        // 设置首页显示数据
        ((MonitorContentFragment) contentFragment).setData(person);
        ((MonitorContentFragment) contentFragment).setDateListener(date, isToday);
    }

    /**
     * Reads every stored row, rebuilds list from their dates, flags isinput when one equals today,
     * and marks all of them on the calendar with a second argument of 0.
     */
    public void query() {
        List<DateSqlit> persons = dbManager.queryAllDate();
        list.clear();
        for (DateSqlit person : persons) {
            list.add(person.date);
            if (today.equals(person.getDate())) {
                isinput = true;
            }
        }
        calendar.addMarks(list, 0);
    }

}
