/*
 * Loads the first page of the current user's messages from a web service and shows them in a list.
 * getData posts the request using the user id stored in shared preferences. The HTTP callback
 * wraps the raw response in a MSG_SHOW_MSGLIST message for mHandler. The handler either shows the
 * error text found by JSONUtils or parses the JSON into entries of the shared messages list. Only
 * after parsing does initView attach MsgListAdapter, so the ListView has no adapter until a
 * response without an error arrives.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.MsgListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity {

    private final static int MSG_SHOW_MSGLIST = 1;

    private ListView msgListView;

    /**
     * The same list instance is given to MsgListAdapter, so the adapter shows every entry the
     * handler appended before initView ran.
     */
    private List<com.velrivex.activity.info.Message> messages = new ArrayList<com.velrivex.activity.info.Message>();

    private MsgListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        // Called after setContentView, so the layout exists by the time initView looks up the list
        // view.
        getData();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on that thread's
     * looper and may touch views, whichever thread delivered the HTTP response.
     */
    private Handler mHandler = new Handler() {

        @Override
		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW_MSGLIST:
                    String json = msg.obj.toString();
                    // A non-null result is treated as a server error; it is shown as a toast and
                    // the list is not built.
                    String str = JSONUtils.getErrorMsg(json);
                    if (str != null) {
                        showToast(str);
                    } else {
                        try {

                            // Expects a top-level array whose first object holds "I_List". In each
                            // entry, the "i_p" values of "i_pic" give the picture list and the
                            // "i_p" of the first "face" element gives the avatar.
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray listArray = jsonObject.getJSONArray("I_List");
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject msgObject = listArray.getJSONObject(i);
                                com.velrivex.activity.info.Message message = new com.velrivex.activity.info.Message();
                                message.setReply_id(msgObject.getString("reply_id"));
                                // The content field arrives URL-encoded; for example "a+b%21"
                                // becomes "a b!".
                                String utf8content = URLDecoder.decode(msgObject.getString("i_content"), "UTF-8");
                                message.setI_content(utf8content);
                                JSONArray picArray = msgObject.getJSONArray("i_pic");
                                List<String> picList = new ArrayList<String>();
                                for (int m = 0; m < picArray.length(); m++) {
                                    JSONObject picObject = picArray.getJSONObject(m);
                                    picList.add(picObject.getString("i_p"));
                                }
                                message.setI_picList(picList);
                                message.setI_otime(msgObject.getString("i_otime"));
                                message.setBlog_id(msgObject.getString("blog_id"));
                                message.setPartner_name(msgObject.getString("partner_name"));
                                JSONArray faceArray = msgObject.getJSONArray("face");
                                JSONObject faceJsonObject = faceArray.getJSONObject(0);
                                message.setFace(faceJsonObject.getString("i_p"));
                                message.setDistance_time(msgObject.getString("distance_time"));
                                messages.add(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing threw partway, so entries added before the
                        // failing one are still displayed.
                        initView();
                    }

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Looks up the view and builds a new adapter on every call.
     */
    private void initView() {
        msgListView = (ListView) findViewById(R.id.msgactivity_listview);
        mAdapter = new MsgListAdapter(messages, MsgActivity.this);
        msgListView.setAdapter(mAdapter);
    }

    private void getData() {
        String mU = SharedPrefrencesTool.getString(MsgActivity.this, "UID_KEY");
        // Always asks for page 1 with a page size of 20, so at most one page is shown.
        String params = "u=" + mU + "&Page_No=1&Page_Size=20";
        HttpHelper.post("http://service.example/service.asmx/ShowMessageList", params, new DataCallBack() {

            public void onSuccessful(String content) {
                // The response body travels as the message object and is read back with toString
                // in handleMessage.
                android.os.Message msg = new android.os.Message();
                msg.what = MSG_SHOW_MSGLIST;
                msg.obj = content;
                Log.e("", content);
                mHandler.sendMessage(msg);
            }

            public void onFailure(int errorCode) {
            }
        });
    }

    @Override
    public void update(String result, String request) {

    }
}
