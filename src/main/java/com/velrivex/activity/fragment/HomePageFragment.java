/*
 * Shows a home feed made of a banner gallery of ads and a paged list of posts, loaded from a
 * remote service for the current city. getData posts the city and page number, and the response
 * string goes as a message to mHandler. mHandler rebuilds adList from page-1 responses and appends
 * posts to dataList. The first successful page-1 response builds the banner and list views and
 * registers a scroll-to-bottom listener that raises page and requests more. A refresh broadcast
 * clears the posts, resets page to 1 and reloads; onCreateView registers the receiver and
 * onDestroyView unregisters it.
 */
package com.velrivex.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.velrivex.activity.R;
import com.velrivex.activity.adapter.HomeDataListAdapter;
import com.velrivex.activity.adapter.ImageAdapter;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.base.BaseFragment;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Advertisement;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.info.HomeData;
import com.velrivex.activity.inter.IUpdateListener;
import com.velrivex.activity.util.CityChanged;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MainDrawerHelper;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.view.BottomScrollView;
import com.velrivex.activity.view.CustomListView;
import com.velrivex.activity.view.MyGallery;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {

    /**
     * Shows dataList. It is found in initView, so it stays null until a page-1 response has been
     * parsed without an error message.
     */
    private CustomListView dataListView;

    private HomeDataListAdapter dataAdapter;

    /**
     * Posts from every loaded page, in order, handed to HomeDataListAdapter in initView. The
     * handler appends to it, and the refresh broadcast clears it.
     */
    private List<HomeData> dataList = new ArrayList<HomeData>();
    private BottomScrollView mScrollView;
    /**
     * The what code of the message that carries a home-page response string to mHandler.
     */
    private static final int MSG_HOMEPAGER = 1;
    /**
     * Sent as Page_No. Scrolling to the bottom raises it before the request, and a failed request
     * lowers it so the same number is asked for again: if page 3 fails, page goes back to 2 and
     * the next scroll asks for 3 again. The refresh broadcast sets it back to 1, and the handler
     * reads it to decide whether to rebuild the banner.
     */
    private int page = 1;
    private View rootView;
    private ImageView main_home_page_person;
    private MyGallery gallery = null;
    /**
     * Banner entries, rebuilt only from page-1 responses and handed to ImageAdapter in
     * initLunBoTu. Its size sets how many indicator dots InitFocusIndicatorContainer creates.
     */
    private List<Advertisement> adList = new ArrayList<Advertisement>();
    private LinearLayout ll_focus_indicator_container = null;
    /**
     * Ad index of the last gallery selection, used as the view id of the previous indicator. The
     * refresh broadcast resets it to 0.
     */
    private int preSelImgIndex = 0;

    private RelativeLayout mADLayout;
    private BaseApplication app;
    private TextView tv_title_city;

    /**
     * Sets the title city in the same order getData uses for cityName: the stored GPS city, else
     * the logged-in user's baby city. The last fallback is a fixed label here, where getData sends
     * an empty name.
     */
    @Override
    public void onResume() {
        super.onResume();
        super.onResume();
        //地理位置优先，然后是本地位置的
        if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"))) {
            tv_title_city.setText(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"));
        } else {
            if (app.isLogging()) {
                tv_title_city.setText(app.getLoginUser().getBabyCity());
            } else {
                tv_title_city.setText("全国");
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
        receiver = new MyBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.everyday.teach.refresh");
        // The receiver is registered here and unregistered in onDestroyView, so the two calls must
        // stay paired.
        getActivity().registerReceiver(receiver, intentFilter);
        tv_title_city = (TextView) rootView.findViewById(R.id.tv_title_city);
        // app must be set before getData below, which calls app.isLogging when no GPS city is
        // stored.
        app = getApplication();
        main_home_page_person = (ImageView) rootView.findViewById(R.id.main_home_page_person);
        main_home_page_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer listener is looked up on each click and may be null, in which case
                // the click does nothing.
                if (MainDrawerHelper.getMainDrawerListener() != null) {
                    MainDrawerHelper.getMainDrawerListener().showDrawer(true);
                }
            }
        });
        cityChanged = new CityChanged();
        // Only the request starts here; mHandler sets up the banner and list views once a page-1
        // response arrives.
        getData();

        return rootView;
    }

    /**
     * Sizes the banner layout to half the stored screen width, so a width of 1080 gives a height
     * of 540. It then builds one indicator per ad and binds adList to the gallery. It runs from
     * the handler, after adList has been filled from page 1.
     */
    private void initLunBoTu() {
        mADLayout = (RelativeLayout) rootView.findViewById(R.id.interface_photolist_layout);
        mADLayout.setFocusable(true);
        int with = SharedPrefrencesTool.getInt(getActivity(), "SCREEN_WIDTH_KEY");
        int hight = with / 2;
        MySetViewSizeTool.setViewHeighe(mADLayout, hight, with);
        mADLayout.setVisibility(View.VISIBLE);
        ll_focus_indicator_container = (LinearLayout) rootView.findViewById(R.id.interface_ll_focus_indicator_container);
        InitFocusIndicatorContainer();
        gallery = (MyGallery) rootView.findViewById(R.id.interface_banner_gallery);
        gallery.setAdapter(new ImageAdapter(getActivity(), adList));
        Log.e("Json", "adlist+" + adList.size());
        gallery.setFocusable(true);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The gallery position is mapped onto an ad index by modulo. With 3 ads, position
                // 7 gives index 1. With no ads the gallery has no items, so nothing is selected.
                int newSelectIndex = position % adList.size();
                // Indicators are found by view id, which InitFocusIndicatorContainer sets to each
                // ad's index.
                ImageView previousIndicator = (ImageView) ll_focus_indicator_container
                        .findViewById(preSelImgIndex);
                ImageView currentIndicator = (ImageView) ll_focus_indicator_container
                        .findViewById(newSelectIndex);
                // Stored so the next selection can look up the indicator of the ad selected before
                // it.
                preSelImgIndex = newSelectIndex;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Removes all indicator dots, then adds one 24 by 24 pixel ImageView per ad, with ids 0 to
     * adList.size() - 1. An empty adList leaves the container empty. It runs again on each page-1
     * reload so the dot count follows the new ad count.
     */
    private void InitFocusIndicatorContainer() {
        ll_focus_indicator_container.removeAllViews();
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setId(i);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    24, 24);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(5, 5, 5, 5);
            imageView.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(imageView);
        }
    }

    private void getData() {
        // The request then dismisses this dialog in one of two places: in onFailure, or at the end
        // of the handler's MSG_HOMEPAGER case.
        showLodingDialog("加载中...");
        String cityName = "";
        //地理位置优先，然后是本地位置的
        if (!TextUtils.isEmpty(SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY"))) {
            cityName = SharedPrefrencesTool.getString(getActivity(), "GPS_CITY_KEY");
        } else {
            if (app.isLogging()) {
                cityName = app.getLoginUser().getBabyCity();
            } else {
                cityName = "";
            }
        }
        // One item is requested per page, and page is the page number starting at 1. After two
        // scroll-to-bottom events the request carries Page_No=3. cityName is empty when there is
        // no GPS city and no one is logged in.
        String params = "City_Name=" + cityName + "&Page_No=" + page + "&Page_Size=1";
        Log.e("Json","HOME"+params);
        // The response is not parsed here. It is forwarded to mHandler as a MSG_HOMEPAGER message,
        // so parsing and view changes run on mHandler's Looper.
        HttpHelper.post("http://api.example/service.asmx/Show_Index_Info_New", params, new DataCallBack() {
            @Override
            public void onSuccessful(String content) {
                Message msg = new Message();
                msg.what = MSG_HOMEPAGER;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("Json","onFailure");
                // On failure no message reaches the handler, so dataList and the views stay as
                // they were.
                dismissLodingDialog();
                page--;// 失败的一页下次重新加载
                showToast("连接失败，请稍后再试！");
            }
        });
    }

    /**
     * Binds dataList to the list view and scrolls the outer scroll view slightly. initEvent then
     * registers the scroll-to-bottom listener, so no later page can be requested before this has
     * run.
     */
    private void initView() {

        dataListView = (CustomListView) rootView.findViewById(R.id.frgment_homepager_listview);
        dataAdapter = new HomeDataListAdapter(getActivity(), dataList);
        dataListView.setAdapter(dataAdapter);
        dataListView.setFocusable(false);
        mScrollView = (BottomScrollView) rootView
                .findViewById(R.id.frgment_homepager_srcollview);
        mScrollView.smoothScrollTo(0, 20);
        initEvent();
    }

    /**
     * Forwards a response to mHandler the same way getData's onSuccessful does, but only when the
     * request URL equals the home-page service URL; any other URL is ignored.
     */
    private IUpdateListener mUpdateListener = new IUpdateListener() {

        @Override
        public void update(String respCode, String requestUrl) {
            if (requestUrl.equals("http://api.example/service.asmx/Show_Index_Info_New")) {
                Message msg = new Message();
                msg.what = MSG_HOMEPAGER;
                msg.obj = respCode;
                Log.e("",respCode);
                mHandler.sendMessage(msg);
            }
        }
    };
    CityChanged cityChanged;

    /**
     * Opens the detail page of the given item through AlibabaSDK's TradeService, with exParams
     * asking for the taobaoNative view type. It shows a short toast with the code and message on
     * failure, or a short toast on payment success.
     */
    public void showItemDetailPage(String itemId) {
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);

        Map<String, String> exParams = new HashMap<String, String>();
        exParams.put("itemDetailViewType", "taobaoNative");
        ItemDetailPage page = new ItemDetailPage(itemId, exParams);
        TaokeParams taoParams = new TaokeParams();
        taoParams.pid = itemId;

        tradeService.show(page, null, getActivity(), null, new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getActivity(), "失败 " + code + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HOMEPAGER:
                    String json = msg.obj.toString();
                    // When an error message is found it is only shown as a toast. Nothing is
                    // parsed, the lists and page stay as they are, and the dialog is still
                    // dismissed below.
                    String errorMsg = JSONUtils.getErrorMsg(json);
                    if (errorMsg != null)
                        showToast(errorMsg);
                    else {
                        try {
                            JSONArray jsonArray = new JSONArray(json);
                            // Only the first element of the top-level array is read; its I_List
                            // holds both the banner pictures and the posts.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            org.json.JSONObject listJsonObject = jsonObject.getJSONObject("I_List");

                            // Banner entries are read only with page 1; later pages leave adList
                            // unchanged.
                            if (page == 1) {
                                adList.clear();
                                org.json.JSONArray topArray = listJsonObject.getJSONArray("top_piclist");
                                for (int i = 0; i < topArray.length(); i++) {
                                    org.json.JSONObject adJsonObject = topArray.getJSONObject(i);
                                    Advertisement advertisement = new Advertisement();
                                    String name = adJsonObject.getString("i_name");
                                    org.json.JSONArray picJsonArray = adJsonObject.getJSONArray("i_pic");
                                    // getJSONObject(0) throws JSONException when an ad's i_pic is
                                    // empty, which jumps to the catch below and stops parsing the
                                    // rest of the response.
                                    org.json.JSONObject picObject = picJsonArray.getJSONObject(0);

                                    String face = picObject.getString("i_p");
                                    Log.e("Json", face);
                                    org.json.JSONArray photoArray = adJsonObject.getJSONArray("i_pic_list");
                                    String[] pList = new String[photoArray.length()];
                                    int[] wList = new int[photoArray.length()];
                                    int[] hList = new int[photoArray.length()];
                                    // pList, wList and hList are parallel arrays: index m holds
                                    // the path, width and height of the same picture. Every "1_"
                                    // is removed from each path.
                                    for (int m = 0; m < photoArray.length(); m++) {
                                        org.json.JSONObject pJsonObject = photoArray.getJSONObject(m);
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
                                    adList.add(advertisement);
                                }
                            }


                            org.json.JSONArray blogArray = listJsonObject.getJSONArray("blog_list");
                            // Posts are appended to the posts of earlier pages, so dataList grows
                            // with each page.
                            for (int i = 0; i < blogArray.length(); i++) {
                                HomeData homeData = new HomeData();
                                org.json.JSONObject blogJsonObject = blogArray.getJSONObject(i);
                                String id = blogJsonObject.getString("id");
                                // Only i_content is URL-decoded, as UTF-8; the other fields are
                                // used as received.
                                String content = URLDecoder.decode(blogJsonObject.getString("i_content"), "UTF-8");
                                String replaynum = blogJsonObject.getString("i_replay_num");
                                String otime = blogJsonObject.getString("distance_time");
                                String name = blogJsonObject.getString("i_name");

                                org.json.JSONArray picArray = blogJsonObject.getJSONArray("i_pic");
                                // The same "1_" removal as in the banner pictures. This value, not
                                // the i_face picture, is what homeData gets as its face; a post
                                // without pictures gets an empty one.
                                String pic = picArray.length() > 0 ? picArray.getJSONObject(0).getString("i_p").replaceAll("1_", "") : "";
                                org.json.JSONArray faceArray = blogJsonObject.getJSONArray("i_face");
                                org.json.JSONObject faceObject = faceArray.getJSONObject(0);
                                String face = faceObject.getString("i_p");
                                String city = blogJsonObject.getString("city");
                                String blog_sort = blogJsonObject.getString("blog_sort");
                                String quan_name = blogJsonObject.getString("quan_name");

                                org.json.JSONArray logoArray = blogJsonObject.getJSONArray("quan_logo");
                                Log.e("JSon", i + "       ---------------" + logoArray.length());
                                String quan_logo = "";
                                // quan_logo stays an empty string when the post has no logo
                                // entries.
                                if (logoArray.length() != 0) {
                                    org.json.JSONObject logoJsonObject = logoArray.getJSONObject(0);
                                    quan_logo = logoJsonObject.getString("i_p");
                                }
                                String flag = blogJsonObject.getString("common_flag");
                                // The i_pic array is read again here for the full paths, without
                                // the "1_" removal applied to pic above.
                                org.json.JSONArray array = blogJsonObject.getJSONArray("i_pic");
                                String[] i_pics = new String[array.length()];
                                for (int m = 0; m < array.length(); m++) {
                                    org.json.JSONObject object = array.getJSONObject(m);
                                    String img = object.getString("i_p");
                                    i_pics[m] = img;
                                }

                                // Up to three pictures are kept, each with a visibility flag. With
                                // two pictures, i_pic1 and i_pic2 hold them and are VISIBLE, while
                                // i_pic3 is empty and GONE; pictures after the third are dropped.
                                String i_pic1 = i_pics.length > 0 ? i_pics[0] : "";
                                int i_pic1v = i_pics.length > 0 ? View.VISIBLE : View.GONE;
                                String i_pic2 = i_pics.length > 1 ? i_pics[1] : "";
                                int i_pic2v = i_pics.length > 1 ? View.VISIBLE : View.GONE;
                                String i_pic3 = i_pics.length > 2 ? i_pics[2] : "";
                                int i_pic3v = i_pics.length > 2 ? View.VISIBLE : View.GONE;
                                CommunityTopic communityTopic = new CommunityTopic();
                                communityTopic.setBlog_id(id);
                                communityTopic.setI_content(content);
                                communityTopic.setI_name(name);
                                communityTopic.setUser_real("0");
                                communityTopic.setFace(face);
                                communityTopic.setI_pic1(i_pic1);
                                communityTopic.setI_pic2(i_pic2);
                                communityTopic.setI_pic3(i_pic3);
                                communityTopic.setI_pic1v(i_pic1v);
                                communityTopic.setI_pic2v(i_pic2v);
                                communityTopic.setI_pic3v(i_pic3v);

                                homeData.setId(id);
                                homeData.setContent(content);
                                homeData.setReplaynum(replaynum);
                                homeData.setOtime(otime);
                                homeData.setName(name);
                                homeData.setCity(city);
                                homeData.setBlog_sort(blog_sort);
                                homeData.setQuan_name(quan_name);
                                homeData.setQuan_logo(quan_logo);
                                homeData.setFlag(flag);
                                homeData.setFace(pic);
                                homeData.setTopic(communityTopic);

                                dataList.add(homeData);
                            }

                        } catch (JSONException e) {
                            // A parse error is only logged. Items added before it stay in
                            // dataList, and the view update below still runs.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // viewsBuilt makes initLunBoTu and initView run once, on the first
                        // successful page 1. Later pages only call notifyDataSetChanged, because
                        // viewsBuilt stays true; page 1 reloaded by the refresh broadcast also
                        // rebuilds the indicators and the banner.
                        if (page == 1 && !viewsBuilt) {
                            viewsBuilt = true;
                            initLunBoTu();

                            initView();
                        } else {
                            if (page == 1) {
                                InitFocusIndicatorContainer();
                                ((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
                            }
                            dataAdapter.notifyDataSetChanged();
                        }

                    }
                    // Reached from both the error branch and the parse branch, so either kind of
                    // response closes the dialog.
                    dismissLodingDialog();
                    break;
            }
        }
    };
    boolean viewsBuilt;

    /**
     * Each scroll to the bottom asks for the next page. page is raised before getData reads it, so
     * from page 1 the request carries Page_No=2.
     */
    private void initEvent() {

        mScrollView
                .registerOnScrollViewScrollToBottom(new BottomScrollView.OnScrollBottomListener() {

                    @Override
                    public void srollToBottom() {
                        page++;
                        getData();
                    }
                });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Holds the instance registered in onCreateView, so onDestroyView can unregister the same
     * object.
     */
    BroadcastReceiver receiver;

    /**
     * Handles the refresh action by clearing the posts, resetting the selected ad index and page,
     * and loading page 1 again. Once viewsBuilt is true, the handler takes the reload path, which
     * rebuilds the indicators and notifies both adapters.
     */
    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            dataList.clear();
            preSelImgIndex = 0;
            page = 1;
            getData();
        }

    }
}
