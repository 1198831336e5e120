/*
 * Shows a paged list of commodities fetched from a remote service, twenty items per page. gatData
 * posts the current page number. Its callback wraps the reply, or FAILED_REPLY on failure, in a
 * MSG_MORE message, so parsing and view updates run in mHandler. The handler appends the parsed
 * items to the shared commodities list, builds the list view when page is 1, and otherwise
 * refreshes the adapter. When scrolling stops on the last row, page goes up by one and the next
 * page is requested. update routes replies for the same URL into the handler as well.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.velrivex.activity.R;
import com.velrivex.activity.adapter.CommodityListAdapter;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.info.Commodity;
import com.velrivex.activity.net.HttpRequestBase;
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

/**商城主页*/
public class ShoppingActivity extends BaseActivity {

	/**
	 * Shared by the handler, which appends to it, and the adapter, which reads it. Items are never
	 * removed, so the pages pile up in order.
	 */
	private List<Commodity> commodities = new ArrayList<Commodity>();
	private CommodityListAdapter mAdapter;
	private ListView shoppingListView;
	/**
	 * Page number counted from 1 and sent as Page_No. The handler also checks it to choose between
	 * building the view (page 1) and just refreshing it.
	 */
	private int page = 1;
	private static final int MSG_MORE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		// No views are set up here; initView runs only after the first page's reply arrives in
		// mHandler.
		gatData();
	}
	
	/**
	 * Runs only from the handler when page is 1, so the adapter exists before any later page calls
	 * notifyDataSetChanged.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		shoppingListView = (ListView) findViewById(R.id.shopping_list);
		mAdapter = new CommodityListAdapter(commodities,this);
		shoppingListView.setAdapter(mAdapter);
		//返回
		findViewById(R.id.shopping_back_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shoppingListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling has stopped with the last row visible. With 20 rows
				// loaded, the last visible position 19 equals count-1, so page becomes 2.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1) ) {
					page++;
					gatData();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
	}
	
private void gatData() {
	
	// For page 2 this builds "sort=4&Page_No=2&Page_Size=20".
	String params = "sort=4&"+"Page_No="+page+"&"+"Page_Size="+20;
	HttpHelper.post("http://api.example/service.asmx/Show_LamajieMore_New", params, new DataCallBack() {
		
		@Override
		public void onSuccessful(String content) {
			
			// The no-argument Handler is bound to the looper of the thread that built the
			// activity, so posting here moves parsing and adapter changes onto that thread.
			Message msg = new Message();
			msg.what = MSG_MORE;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onFailure(int errorCode) {
			// 按服务器的错误回复处理
			onSuccessful(HttpRequestBase.FAILED_REPLY);
		}
	});
}
 private Handler mHandler = new Handler(){
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case MSG_MORE:
			String json = msg.obj.toString();
			// A non-null result marks an error reply, and the handler stops without parsing.
			String errorMsg = JSONUtils.getErrorMsg(json);
			if(errorMsg !=null) {
				showToast(errorMsg);
				// 第一页出错时仍然展示页面；页码退回，下次滑到底部再请求这一页
				if(page == 1) {
					initView();
				}
				// If the failed page was 1, page drops to 0. The next scroll to the bottom sets it
				// back to 1, and that reply takes the page == 1 branch and builds the views again.
				page--;
				return;
			}
			// A JSONException stops the loop, but the items already added stay in the list and the
			// view update after the try still runs.
			try {
				JSONArray array = new JSONArray(json);
				// Expects a top-level array whose first object holds the item array under I_List.
				JSONArray listArray = array.getJSONObject(0).getJSONArray("I_List");
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject lamagouObject = listArray.getJSONObject(i);
					Commodity commodity = new Commodity();
					commodity.setId(lamagouObject.getString("id"));
					commodity.setI_name(lamagouObject.getString("i_name"));
					commodity.setI_otime(lamagouObject.getString("i_otime"));
					// i_content arrives URL-encoded and is decoded as UTF-8 before it is stored.
					String i_content = URLDecoder.decode(lamagouObject.getString("i_content"),"UTF-8");
					commodity.setI_content(i_content);
					commodity.setI_price(lamagouObject.getString("i_price"));
					
					JSONArray iface = lamagouObject.getJSONArray("i_face");
					// Only the first entry of i_face is used as the commodity picture.
					JSONObject faceImage = iface.getJSONObject(0);
					String pic = faceImage.getString("i_p");
					commodity.setI_pic(pic);
					
					lamagouObject.getJSONArray("i_pic");
					commodities.add(commodity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The first page creates the adapter over the list. Later pages have already appended
			// to that same list, so a notify is enough.
			if(page == 1) {
				initView();
				
			}else {
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	};
};

@Override
public void update(String result, String request) {
	
	// Only replies for the commodity list URL reach the handler; all others are ignored.
	if(request.equals("http://api.example/service.asmx/Show_LamajieMore_New")){
		Message msg = new Message();
		msg.what = MSG_MORE;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
}
}
