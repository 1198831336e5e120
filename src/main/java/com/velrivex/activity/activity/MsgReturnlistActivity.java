/*
 * Shows one question thread, meaning the top post with its pictures plus the list of replies,
 * fetched from a web service by the blog id passed in the launching intent. getData posts the
 * request and forwards the response text to mHandler. mHandler parses it into the top-post fields,
 * imagepathList and replies, then calls initView, which finds the views and binds them to those
 * fields and lists through MyAdapter and ReplyListAdapter. Tapping the reply text opens
 * ReplyPartnerActivity. When that returns RESULT_OK, both lists are emptied and the whole fetch,
 * parse and bind cycle runs again.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.ReplyListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Reply;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.MySetViewSizeTool;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.CircleImageView;
import com.velrivex.activity.view.CollapsibleTextView;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgReturnlistActivity extends BaseActivity{

	private CircleImageView babyfaceImageView;
	private TextView babynameTextView;
	private CollapsibleTextView babycontentTextView;
	private CustomListView babyphotoListView;
	private CustomListView returnListView;
	private TextView returnTextView;

    /**
     * The top-post fields are written by the parsing loop over top_content, so they hold values
     * from its last element.
     */
    private String topuserID;
	private String topbabyname;
	private String topbabymonth;
	private String topbabyday;
	private String topbabyface;
	private String topcontent;
	private String topotime;
	private String blogID;
	private MyAdapter adapter;
	/**
	 * Holds the top post's picture paths and backs MyAdapter; parsing only appends to it, so it
	 * must be cleared before a reload.
	 */
	private List<String> imagepathList = new ArrayList<String>();
	/**
	 * Passed by reference to ReplyListAdapter in initView, so that adapter reads whatever parsing
	 * has appended here.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	private ReplyListAdapter replyListAdapter;
	private static final int MSG_SHOW_MSG_RETURN = 1;

	/**
	 * Assigned only in initView; MyAdapter.getView uses it, so the picture list can only be drawn
	 * after initView has run.
	 */
	private ImageLoader universalimageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_returnlist);
		blogID = getIntent().getStringExtra("ID_KEY");
		// Views are bound only in initView, after the response or a failure arrives, so every view
		// field stays null until then.
		getData();
	}
	
	
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that builds the
	 * activity, and parsing and view binding run there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_MSG_RETURN:
				String json = msg.obj.toString();
				
				// A non-null value means the server reported an error; it is shown as a toast, and
				// the views are bound with nothing in them.
				String str = JSONUtils.getErrorMsg(json);
				if(str != null){
					showToast(str);
					initView();
				}else {
					try {
						JSONArray jsonArray = new JSONArray(json);
						// Only the first element of the outer array is read; its I_List object
						// carries both top_content and reply_list.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						JSONObject object = jsonObject.getJSONObject("I_List");
						JSONArray toplistArray = object.getJSONArray("top_content");
						for(int i = 0 ; i < toplistArray.length() ; i++){
							JSONObject topJsonObject = toplistArray.getJSONObject(i);
							topuserID = topJsonObject.getString("i_user_id");
							topbabyname = topJsonObject.getString("baby_name");
							topbabymonth = topJsonObject.getString("age_month");
							topbabyday = topJsonObject.getString("age_day");
							JSONArray faceArray = topJsonObject.getJSONArray("face");
							// getJSONObject(0) throws JSONException on an empty face array, which
							// ends parsing at the catch below.
							JSONObject faceObject = faceArray.getJSONObject(0);
							topbabyface = faceObject.getString("i_p");
							// URLDecoder turns '+' into a space and decodes %XX sequences as UTF-8
							// bytes.
							topcontent = URLDecoder.decode(topJsonObject.getString("i_content"), "UTF-8");
							topotime = topJsonObject.getString("distance_time");
							
							JSONArray picArray = topJsonObject.getJSONArray("i_pic");
							for(int m = 0 ; m < picArray.length() ; m++){
								JSONObject picObject = picArray.getJSONObject(m);
								// replaceAll treats "1_" as a regex and removes every occurrence,
								// e.g. "x/1_a.jpg" becomes "x/a.jpg".
								imagepathList.add(picObject.getString("i_p").replaceAll("1_", ""));
							}
							
						}
						JSONArray returnArray = object.getJSONArray("reply_list");
						for(int j = 0 ; j < returnArray.length() ; j++){
							JSONObject replyObject = returnArray.getJSONObject(j);
							String reply_id = replyObject.getString("reply_id");
							String content = replyObject.getString("i_content");
							String i_content = URLDecoder.decode(content,"UTF-8");
							String i_distance_time = replyObject.getString("distance_time");
							String i_otime = replyObject.getString("i_otime");
							String baby_name = replyObject.getString("reply_user_name");
							String reply_user_type = replyObject.getString("reply_user_type");
							String reply_userid = replyObject.getString("reply_user_id");
							
							JSONArray faceArray = replyObject.getJSONArray("face");
							JSONObject faceObject = faceArray.getJSONObject(0);
							String i_user_face = faceObject.getString("i_p");
							
							JSONArray picArray = replyObject.getJSONArray("i_pic");
							String[] i_pics = new String[picArray.length()];
							for (int k = 0; k < picArray.length(); k++) {
								JSONObject jsonPic = picArray.getJSONObject(k);
								i_pics[k] = jsonPic.getString("i_p");
							}
							
							// Reply has nine picture slots; slot n gets picture n-1 and VISIBLE
							// when there are more than n-1 pictures, otherwise "" and GONE. With
							// two pictures, slots 1 and 2 are shown and slots 3 to 9 are GONE, and
							// pictures past the ninth are dropped.
							String i_pic1 = i_pics.length > 0 ? i_pics[0] : "";
							int i_pic1v = i_pics.length > 0 ? View.VISIBLE : View.GONE;
							
							String i_pic2 = i_pics.length > 1 ? i_pics[1] : "";
							int i_pic2v = i_pics.length > 1 ? View.VISIBLE : View.GONE;
							
							String i_pic3 = i_pics.length > 2 ? i_pics[2] : "";
							int i_pic3v = i_pics.length > 2 ? View.VISIBLE : View.GONE;
							
							String i_pic4 = i_pics.length > 3 ? i_pics[3] : "";
							int i_pic4v = i_pics.length > 3 ? View.VISIBLE : View.GONE;
							
							String i_pic5 = i_pics.length > 4 ? i_pics[4] : "";
							int i_pic5v = i_pics.length > 4 ? View.VISIBLE : View.GONE;
							
							String i_pic6 = i_pics.length > 5 ? i_pics[5] : "";
							int i_pic6v = i_pics.length > 5 ? View.VISIBLE : View.GONE;
							
							String i_pic7 = i_pics.length > 6 ? i_pics[6] : "";
							int i_pic7v = i_pics.length > 6 ? View.VISIBLE : View.GONE;
							
							String i_pic8 = i_pics.length > 7 ? i_pics[7] : "";
							int i_pic8v = i_pics.length > 7 ? View.VISIBLE : View.GONE;
							
							String i_pic9 = i_pics.length > 8 ? i_pics[8] : "";
							int i_pic9v = i_pics.length > 8 ? View.VISIBLE : View.GONE;
							
							
							
							Reply reply = new Reply();
							reply.setReply_userid(reply_userid);
							reply.setId(reply_id);
							reply.setI_content(i_content);
							reply.setI_distance_time(i_distance_time);
							reply.setI_otime(i_otime);
							reply.setBaby_name(baby_name);
							reply.setI_user_face(i_user_face);
							reply.setReply_user_type(reply_user_type);
							// user_real is always "1", and i_xpert gets the same value as
							// reply_user_type.
							reply.setUser_real("1");
							reply.setI_xpert(reply_user_type);
							reply.setI_pic1(i_pic1);
							reply.setI_pic2(i_pic2);
							reply.setI_pic3(i_pic3);
							reply.setI_pic4(i_pic4);
							reply.setI_pic5(i_pic5);
							reply.setI_pic6(i_pic6);
							reply.setI_pic7(i_pic7);
							reply.setI_pic8(i_pic8);
							reply.setI_pic9(i_pic9);
							reply.setI_pic1v(i_pic1v);
							reply.setI_pic2v(i_pic2v);
							reply.setI_pic3v(i_pic3v);
							reply.setI_pic4v(i_pic4v);
							reply.setI_pic5v(i_pic5v);
							reply.setI_pic6v(i_pic6v);
							reply.setI_pic7v(i_pic7v);
							reply.setI_pic8v(i_pic8v);
							reply.setI_pic9v(i_pic9v);
							
							replies.add(reply);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					initView();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Builds a form body from the blog id and the stored user id, always asking for page 1 with 20
	 * items, e.g. "blog_id=42&u=7&Page_No=1&Page_Size=20".
	 */
	private void getData(){
		String mU = SharedPrefrencesTool.getString(this, "UID_KEY");
		String data = "blog_id="+blogID+"&u="+mU+"&Page_No=1&Page_Size=20";
		HttpHelper.post("http://service.example/service.asmx/ShowAskDetails", data, new DataCallBack() {
			
			@Override
			public void onSuccessful(String content) {
				// The response goes through mHandler so that parsing and view work run on the
				// handler's thread and not in the callback.
				Message msg = new Message();
				msg.what = MSG_SHOW_MSG_RETURN;
				msg.obj = content;
				Log.e("", content);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int errorCode) {
				// 按服务器的错误回复处理
				onSuccessful(HttpRequestBase.FAILED_REPLY);
			}
		});
	}
	
	/**
	 * Runs after every response, including a reload, so views are found again and new adapters are
	 * built over the same two lists.
	 */
	private void initView(){
		universalimageloader = ToolImage.initImageLoader(this);
		babynameTextView = (TextView) findViewById(R.id.msgreturn_top_babynametext);
		babynameTextView.setText(topbabyname);
		
		babycontentTextView = (CollapsibleTextView) findViewById(R.id.msgreturn_top_babycontent_text);
		babycontentTextView.setText(topcontent);
		
		babyfaceImageView = (CircleImageView) findViewById(R.id.msgreturn_top_babyface_image);
		universalimageloader.displayImage(topbabyface, babyfaceImageView, ToolImage.getFadeOptions(
				R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		
		// Focus is turned off on both embedded lists; the picture list and the reply list get the
		// same setting.
		babyphotoListView = (CustomListView) findViewById(R.id.msgreturn_top_photo_listview);
		babyphotoListView.setFocusable(false);
		adapter = new MyAdapter();
		babyphotoListView.setAdapter(adapter);
		
		returnListView = (CustomListView) findViewById(R.id.msgreturn_top_return_listview);
		returnListView.setFocusable(false);
		replyListAdapter = new ReplyListAdapter(replies, this);
		returnListView.setAdapter(replyListAdapter);
		
		returnTextView = (TextView) findViewById(R.id.msgreturn_top_return_text);
		// The reply text is the only view given a click listener.
		returnTextView.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msgreturn_top_return_text:
				Intent intent = new Intent(MsgReturnlistActivity.this,ReplyPartnerActivity.class);
                intent.putExtra("ID_KEY", blogID);
                // Request code 1 is not checked in onActivityResult, which reacts only to the
                // result code.
                startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * One row per entry in imagepathList, each row a single picture.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return imagepathList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagepathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			
			// A recycled row keeps its holder in the tag, so inflating and sizing happen only for
			// new rows.
			if(convertView == null){
                convertView = LayoutInflater.from(MsgReturnlistActivity.this).inflate(
						R.layout.listview_commodity_item, parent, false);
				vh = new ViewHolder();
				vh.picImageView = (ImageView) convertView.findViewById(R.id.commodity_item_face_image);
				
				// The stored screen width minus 40 is passed as both dimensions, giving a square
				// picture, e.g. 720 becomes 680 by 680.
				int w = SharedPrefrencesTool.getInt(
                        MsgReturnlistActivity.this, "SCREEN_WIDTH_KEY") - 40;
				MySetViewSizeTool.setViewHeighe(vh.picImageView, w, w);
				
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// The path is set again on every call because a recycled row may still show an earlier
			// position's picture.
			String path = imagepathList.get(position);
			universalimageloader.displayImage(path, vh.picImageView, ToolImage.getFadeOptions(
					R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.jiazai));
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's picture view so getView skips findViewById on recycled rows.
	 */
	class ViewHolder{
		ImageView picImageView;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply was sent: the thread is loaded again so that it shows.
		if (resultCode == RESULT_OK) {
			// Both lists are cleared first because the handler appends to them, and without this
			// the old items would repeat.
			imagepathList.clear();
			replies.clear();
			getData();
		}
	}

	/**
	 * Left empty; this screen gets its data through HttpHelper callbacks instead.
	 */
	@Override
	public void update(String result, String request) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared image cache in ToolImage is cleared when this screen is destroyed.
		ToolImage.clearCache();
	}
}
