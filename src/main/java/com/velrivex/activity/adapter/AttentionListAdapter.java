/*
 * Lists fans with avatar, name, city and age, plus a button that follows or unfollows the fan
 * through HTTP POST requests. The button posts a delete or an add request, using the user id read
 * from shared preferences. The success callback packs the response text, the fan's current index
 * and a message code into a Message for mHandler. mHandler parses the JSON, shows a toast, flips
 * that Fans object's concern flag and refreshes the list. Tapping a row opens one of two screens,
 * chosen by the fan's agent flag.
 */
package com.velrivex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.activity.R;
import com.velrivex.activity.activity.BabyHomePagerActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Fans;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;
import com.velrivex.activity.util.JSONUtils;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Fans> fanslist;
	private ImageLoader universalimageloader;
	private final static int MSG_ADD_FRIEND = 2;//添加好友
	private final static int MSG_DEL_FRIEND = 3;//删除好友
	
	
	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs the adapter.
	 * That is where responses are parsed and where the list is refreshed.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case MSG_ADD_FRIEND:
				String addJson = msg.obj.toString();
				// When the response carries an error message, the toast shows it and the handler
				// returns without changing any row.
				String error = JSONUtils.getErrorMsg(addJson);
				if(error != null){
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					return;
				}
				String add_msg = "";
				try {
					// The reply is read as a JSON array whose first object holds "msg". If parsing
					// fails, add_msg stays empty, so no row changes.
					JSONArray array = new JSONArray(addJson);
					JSONObject jsonObject = array.getJSONObject(0);
					add_msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For an add, only the literal "Friend_Add" counts as success. arg1 then selects
				// the row whose concern flag becomes "1".
				if("Friend_Add".equals(add_msg)){
					Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
					fanslist.get(msg.arg1).setConcern("1");
					notifyDataSetChanged();
				}
				break;
			case MSG_DEL_FRIEND:
				String delJson = msg.obj.toString();
				String error_additional = JSONUtils.getErrorMsg(delJson);
				if(error_additional != null){
					Toast.makeText(mContext, error_additional, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONArray array = new JSONArray(delJson);
					JSONObject jsonObject = array.getJSONObject(0);
					String del_msg = jsonObject.getString("msg");
					 // For a delete, success is a "msg" value of "1", which sets the row's concern
					 // flag back to "0".
					 if("1".equals(del_msg)){
						 Toast.makeText(mContext, "已取消关注", Toast.LENGTH_SHORT).show();	
						 fanslist.get(msg.arg1).setConcern("0");
						 notifyDataSetChanged();
					 }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
 				
				break;
			default:
				break;
			}
		};
	};
	
	public AttentionListAdapter(List<Fans> fanslist,Context context) {
		this.fanslist = fanslist;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return fanslist.size();
	}

	@Override
	public Object getItem(int position) {
		return fanslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_fanslist_item, parent, false);
			vh = new ViewHolder();
			// The loader field is set only when a fresh row is inflated, and recycled rows reuse
			// it.
			universalimageloader = ToolImage.initImageLoader(mContext);
			vh.nameTextView = (TextView) convertView.findViewById(R.id.fanslist_item_name_text);
			vh.cityTextView = (TextView) convertView.findViewById(R.id.fanslist_item_city_text);
			vh.ageTextView = (TextView) convertView.findViewById(R.id.fanslist_item_age_text);
			vh.faceImageView = (ImageView) convertView.findViewById(R.id.fanslist_item_pic_image);
			vh.concernButton = (Button) convertView.findViewById(R.id.fanslist_item_isgz_btn);
			
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Fans fans = fanslist.get(position);
		
		universalimageloader.displayImage(fans.getHead(), vh.faceImageView, ToolImage.getFadeOptions(R.drawable.jiazai2, R.drawable.jiazai2, R.drawable.ic_launcher));
		vh.nameTextView.setText(fans.getName());
		vh.cityTextView.setText(fans.getCity());
		vh.ageTextView.setText(fans.getAge());
		
		// A concern value of "1" means the fan is already followed, so the button shows the
		// unfollow drawable. The value must be non-null for equals to run.
		if(fans.getConcern().equals("1")){
			vh.concernButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_unfollow));
		}else{
			vh.concernButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_attention));
		}
	
		// A new listener is bound on every getView, so a recycled row always acts on the Fans
		// object currently shown in it.
		vh.concernButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(fans.getConcern().equals("1")){//删除关注
					String u = SharedPrefrencesTool.getString(mContext, "UID_KEY");
					// The two endpoints take different parameter names for the fan's id: delete
					// uses i_uid_you and add uses o_id.
					String friendDelParams = "u="+u+"&i_uid_you="+fans.getId();
					
					HttpHelper.post("http://api.service.example/service.asmx/Friend_Del", friendDelParams, new DataCallBack(){

						@Override
						public void onSuccessful(String content) {
							
							Message msg = new Message();
							msg.what = MSG_DEL_FRIEND;
							// The index is looked up when the response arrives rather than taken
							// from position. The handler therefore updates whichever row holds
							// this same Fans object at that moment.
							msg.arg1 = fanslist.indexOf(fans);
							msg.obj = content;
							Log.e("", content);
							mHandler.sendMessage(msg);
							
						}

						@Override
						public void onFailure(int errorCode) {
							
						}
						
					});
					
				}else{//添加关注
					String u = SharedPrefrencesTool.getString(mContext, "UID_KEY");
					String friendAddParams = "u="+u+"&o_id="+fans.getId();
					HttpHelper.post("http://api.service.example/service.asmx/Friend_Add", friendAddParams,new DataCallBack() {
						
						@Override
						public void onSuccessful(String content) {
							
							Message msg = new Message();
							msg.what = MSG_ADD_FRIEND;
							msg.arg1 = fanslist.indexOf(fans);
							msg.obj = content;
							
							Log.e("", content);
							
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void onFailure(int errorCode) {
							
						}
					});
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An isAgent value of "0" opens the baby home page, and any other value opens the
				// micro-site. Both pass the fan id under ID_KEY.
				if(fans.getIsAgent().equals("0")){//跳转到宝宝主页
					Intent intent=new Intent(mContext,BabyHomePagerActivity.class);
					intent.putExtra("ID_KEY", fans.getId());
					mContext.startActivity(intent);
				}else{//跳转到微站
					Intent intent=new Intent(mContext,WeiZhanActivity.class);
					intent.putExtra("ID_KEY", fans.getId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	
	/**
	 * Caches the row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder{
		TextView nameTextView ;//名称
		TextView cityTextView ;//城市
		TextView ageTextView ; //年龄
		ImageView faceImageView;//头像
		Button concernButton ;//是否关注
	}
}
