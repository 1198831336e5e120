/*
 * Shows a baby's profile header (name, age, follow and fan counts, avatar) above a paged list of
 * that baby's posts, and lets the user follow or unfollow. loadData posts the current page number,
 * and mHandler takes that reply and the follow replies on the UI thread. The first page fills the
 * profile fields and builds the screen through initView and initEvent, while later pages append
 * CommunityTopic items and refresh the adapter. The request callbacks, handler and click listeners
 * share page, isLoading and isGZ, and reaching the bottom of the scroll view asks for the next
 * page.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CommunityListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.velrivex.activity.view.BottomScrollView;
import com.velrivex.activity.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 宝宝个人主页 */
public class BabyHomePagerActivity extends BaseActivity{
	/**
	 * These codes let the one handler tell the page reply from the follow and unfollow replies.
	 */
	private static final int MSG_BABYHOME=1;
	private static final int MSG_ADD_FRIEND=2;
	private static final int MSG_DEL_FRIEND=3;
	
	private CustomListView listXListView;
	private CommunityListAdapter listAdapter;
	private List<CommunityTopic> CommunityTopics = new ArrayList<CommunityTopic>();
	
	private TextView nameTextView;
	private TextView gzTextView;
	private TextView fansTextView;
	private TextView ageTextView;
	private TextView sexTextView;
	private ImageView faceImageView;
	private String name;
	private String sex;
	private String fansNum;
	private String gzNum;
	private String age;
	private String face;
	private String isFriend;
	private String babyID;
	/**
	 * When true the button shows the unfollow drawable and a tap sends Friend_Del; when false it
	 * sends Friend_Add.
	 */
	private boolean isGZ=false;
	
	private Button gzButton;
	
	private ImageLoader universalimageloader;
	private BottomScrollView mScrollView;
	/**
	 * Number of the next page to ask for; it starts at 1 and advances after each handled
	 * error-free response, so page==1 marks the first reply.
	 */
	private int page=1;
	/**
	 * True from a page request until its response or failure arrives, so that the bottom of the
	 * scroll view asks for each page once.
	 */
	private boolean isLoading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// babyID is sent as uid in the page request and as the target id of the follow and
		// unfollow calls.
		babyID=intent.getStringExtra("ID_KEY");
		// No layout is set here; the content view is only set in initView once the first page
		// arrives.
		loadData();
	}
	private void initView(){
		// Setting the layout here means the screen is empty until the first page response is
		// handled.
		setContentView(R.layout.activity_baby_homepager);
		universalimageloader=ToolImage.initImageLoader(this);
		listXListView=(CustomListView)findViewById(R.id.babyhome_listview);
		listAdapter=new CommunityListAdapter(CommunityTopics, this);
		listXListView.setAdapter(listAdapter);
		nameTextView=(TextView)findViewById(R.id.dynamic_babyname_text);
		nameTextView.setText(name);
		gzTextView=(TextView)findViewById(R.id.dynamic_attention);
		gzTextView.setText(gzNum);
		fansTextView=(TextView)findViewById(R.id.dynamic_fans);
		fansTextView.setText(fansNum);
		ageTextView=(TextView)findViewById(R.id.dynamic_babyage_text);
		ageTextView.setText(age);
		faceImageView=(ImageView)findViewById(R.id.dynamic_babyface_image);
		universalimageloader.displayImage(face, faceImageView,ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		gzButton=(Button)findViewById(R.id.dynamic_gz_btn);
		// Only isFriend "1" counts as already following; any other value shows the attention
		// drawable.
		isGZ="1".equals(isFriend);
		gzButton.setBackgroundDrawable(getResources().getDrawable(isGZ?R.drawable.btn_unfollow:R.drawable.btn_attention));
		mScrollView=(BottomScrollView)findViewById(R.id.babyhome_scrollview);
	}
	
	private void loadData(){
		if(isLoading){
			return;
		}
		isLoading=true;
		String mU=SharedPrefrencesTool.getString(this, "UID_KEY");
		// Pages hold 20 items each; page chooses which page the server returns.
		String params="u="+mU+"&uid="+babyID+"&Page_No="+page+"&Page_Size=20";
		HttpHelper.post("http://api.babyservice.example/service.asmx/GoBabyHomeByUid", params, new DataCallBack() {
			
			@Override
			public void onSuccessful(String content) {
				Message msg=new Message();
				msg.what=MSG_BABYHOME;
				msg.obj=content;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int errorCode) {
				// page is unchanged on failure, so clearing the flag lets the next scroll to the
				// bottom retry the same page.
				isLoading=false;
				showToast("连接失败，请稍后再试！");
			}
		});
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BABYHOME:
			{
				// The flag is cleared for every reply, including error replies, before anything is
				// parsed.
				isLoading=false;
				String json=msg.obj.toString();
				String str=JSONUtils.getErrorMsg(json);
				if(str!=null){
					// On an error reply page does not advance; if it was the first page, initView
					// never runs.
					showToast(str);
				}
				else{
					try {
						JSONArray jsonArray=new JSONArray(json);
						JSONObject jsonObject=jsonArray.getJSONObject(0);
						JSONObject topJsonObject=jsonObject.getJSONObject("Top_List");
						// The profile header is read only from the first page; later pages reuse
						// the stored values.
						if(page==1){
							name=topJsonObject.getString("name");
							JSONArray faceArray=topJsonObject.getJSONArray("face");
							// Only the first face entry is used for the avatar; an empty list leaves none.
							JSONObject faceJsonObject=faceArray.optJSONObject(0);
							face=faceJsonObject!=null?faceJsonObject.getString("i_p"):"";
							sex=topJsonObject.getString("sex");
							fansNum=topJsonObject.getString("fans_num");
							gzNum=topJsonObject.getString("gz_num");
							isFriend=topJsonObject.getString("isFriend");
							String month=topJsonObject.getString("age_month");
							String day=topJsonObject.getString("age_day");
							// E.g. age_month "3" and age_day "12" give "3个月12天".
							age=month+"个月"+day+"天";
						}
						JSONArray blogJsonArray=jsonObject.getJSONArray("Blog_list");
						for(int i=0;i<blogJsonArray.length();i++){
							Log.e("",blogJsonArray.length()+"");
							JSONObject object=blogJsonArray.getJSONObject(i);
							String blog_id=object.getString("blog_id");
							object.getString("i_replay");
							String content=object.getString("i_content");
							// URLDecoder turns %XX escapes and '+' back into text, read as UTF-8.
							String i_content=URLDecoder.decode(content,"UTF-8");
							JSONArray picJsonArray=object.getJSONArray("i_pic");
							// At most the first three picture URLs are used; each slot is VISIBLE
							// only when that picture exists, e.g. two pictures leave slot three
							// GONE with an empty URL.
							String[] i_pics=new String[picJsonArray.length()];
							for(int m=0;m<picJsonArray.length();m++){
								JSONObject jsonPic=picJsonArray.getJSONObject(m);
								i_pics[m]=jsonPic.getString("i_p");
							}
							String i_pic1 = i_pics.length>0?i_pics[0]:"";
							int i_pic1v = i_pics.length>0?View.VISIBLE:View.GONE;
							String i_pic2 = i_pics.length>1?i_pics[1]:"";
							int i_pic2v = i_pics.length>1?View.VISIBLE:View.GONE;
							String i_pic3 = i_pics.length>2?i_pics[2]:"";
							int i_pic3v = i_pics.length>2?View.VISIBLE:View.GONE;
							String i_replay=object.getString("i_replay");
							String i_otime=object.getString("i_otime");
							String distance_time=object.getString("distance_time");
							String i_isHot=object.getString("i_isHot");
							String i_isNew=object.getString("i_isNew");
							String i_zan=object.getString("i_zan");
							String i_Forward_Num=object.getString("i_Forward_Num");
							String hasPic=object.getString("hasPic");
							// This local face is the poster's avatar and hides the field face,
							// which holds the profile avatar.
							String face=object.getString("face");
							String i_uid=object.getString("i_uid");
							String age_month=object.getString("age_month");
							String age_day=object.getString("age_day");
							String i_name=object.getString("i_name");
							// Flags equal to "1" become inline img tags naming the kind_02,
							// kind_03 and kind_01 drawables; any other value becomes an empty
							// string.
							if(i_isNew.equals("1")){
								i_isNew="<img src='kind_02'/>  ";
							}else{
								i_isNew="";
							}
							if(i_isHot.equals("1")){
								i_isHot="<img src='kind_03'/>  ";
							}else{
								i_isHot="";
							}
							if(hasPic.equals("1")){
								hasPic="<img src='kind_01'/>  ";
							}else{
								hasPic="";
							}
							CommunityTopic topic=new CommunityTopic();
							topic.setBlog_id(blog_id);
							topic.setI_content(i_content);
							topic.setI_replay_num(i_replay);
							topic.setI_otime(i_otime);
							topic.setDistance_time(distance_time);
							topic.setI_IsHot(i_isHot);
							topic.setI_IsNew(i_isNew);
							topic.setI_zan(i_zan);
							topic.setI_Forward_Num(i_Forward_Num);
							topic.setHasPic(hasPic);
							topic.setFace(face);
							topic.setI_uid(i_uid);
							topic.setAge_month(age_month);
							topic.setAge_day(age_day);
							topic.setI_name(i_name);
							// Every topic built here is marked user_real "1".
							topic.setUser_real("1");
							topic.setI_pic1(i_pic1);
							topic.setI_pic1v(i_pic1v);
							topic.setI_pic2(i_pic2);
							topic.setI_pic2v(i_pic2v);
							topic.setI_pic3(i_pic3);
							topic.setI_pic3v(i_pic3v);
							CommunityTopics.add(topic);
						}
					} catch (JSONException e) {
						// After a parse failure the topics added before it stay, and page still
						// advances below.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The first page builds the views once; initEvent must follow initView because
					// it uses gzButton and mScrollView set there. Later pages only notify the
					// adapter of appended items.
					if(page==1){
						page++;
						initView();
						initEvent();
					}else{
						page++;
						listAdapter.notifyDataSetChanged();
					}
					
				}
			}
			break;
			case MSG_ADD_FRIEND:
			{
				String json=msg.obj.toString();
				String str=JSONUtils.getErrorMsg(json);
				if(str!=null){
					showToast(str);
					// With an error message the button is still switched to the followed state, as
					// with a "Friend_Add" reply.
					isGZ=true;
					gzButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfollow));
				}else{
					String add_msg="";
					try {
						JSONArray jsonArray=new JSONArray(json);
						JSONObject jsonObject=jsonArray.getJSONObject(0);
						add_msg=jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only a msg of "Friend_Add" counts as success; any other reply leaves isGZ
					// and the button as they were.
					if("Friend_Add".equals(add_msg)){
						showToast("关注成功");
						isGZ=true;
						gzButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfollow));
					}
				}
			}
			break;	
			case MSG_DEL_FRIEND:
			{
				String json=msg.obj.toString();
				String str=JSONUtils.getErrorMsg(json);
				if(str!=null){
					showToast(str);
					// With an error message the button still switches to the not-followed state.
					isGZ=false;
					gzButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
				}
				else{
					try {
						JSONArray jsonArray=new JSONArray(json);
						JSONObject jsonObject=jsonArray.getJSONObject(0);
						String del_msg=jsonObject.getString("msg");
						// Unfollow succeeds only when msg is "1"; other values change nothing.
						if("1".equals(del_msg)){
							showToast("已取消关注");
							isGZ=false;
							gzButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
			default:
				break;
			}
		};
	};
	private void initEvent() {
		findViewById(R.id.babyhome_back_image).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// isGZ starts from the server's isFriend; it changes only when a follow or unfollow response
		// comes back.
		gzButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Friend_Del names the baby with i_uid_you and Friend_Add with o_id. Both failure
				// callbacks are empty, so the button stays as it was when a request fails.
				if(isGZ){
					String mU=SharedPrefrencesTool.getString(BabyHomePagerActivity.this, "UID_KEY");
					String params="u="+mU+"&i_uid_you="+babyID;
					HttpHelper.post("http://api.babyservice.example/service.asmx/Friend_Del", params, new DataCallBack() {		
						@Override
						public void onSuccessful(String content) {
							Message msg=new Message();
							msg.what=MSG_DEL_FRIEND;
							msg.obj=content;
							Log.e("",content);
							mHandler.sendMessage(msg);
						}
						@Override
						public void onFailure(int errorCode) {
						}
					});
				}
				else{
					String mU=SharedPrefrencesTool.getString(BabyHomePagerActivity.this, "UID_KEY");
					String params="u="+mU+"&o_id="+babyID;
					HttpHelper.post("http://api.babyservice.example/service.asmx/Friend_Add", params, new DataCallBack() {		
						@Override
						public void onSuccessful(String content) {
							Message msg=new Message();
							msg.what=MSG_ADD_FRIEND;
							msg.obj=content;
							Log.e("",content);
							mHandler.sendMessage(msg);
						}
						@Override
						public void onFailure(int errorCode) {
						}
					});
				}
			}
		});
		//滚动到最底部的监听
		mScrollView.registerOnScrollViewScrollToBottom(new BottomScrollView.OnScrollBottomListener() {
			@Override
			public void srollToBottom() {
				// Each scroll to the bottom asks for the page held in page, unless a page is still
				// on its way.
				loadData();
			}
		});
	}
	@Override
	public void update(String result, String request) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache held by ToolImage when the screen closes.
		ToolImage.clearCache();
	}
}
