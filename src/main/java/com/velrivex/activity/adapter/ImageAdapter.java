/*
 * Feeds a Gallery of advertisement banners that wraps around with no end. getCount reports a huge
 * count, and getView maps each position back onto the list with a modulo, loading that ad's face
 * image into a full-size ImageView. Tapping a banner opens AdvertisementActivity with the ad when
 * its PList has entries, and otherwise opens a trade item detail page through showItemDetailPage.
 * The context passed in must be an Activity, because showItemDetailPage casts it for the trade
 * service.
 */
package com.velrivex.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.velrivex.activity.R;
import com.velrivex.activity.activity.AdvertisementActivity;
import com.velrivex.activity.info.Advertisement;
import com.velrivex.activity.util.ImageloaderTool;
import com.velrivex.activity.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial empty list with the caller's list reference, and every
     * lookup goes through that reference.
     */
    private List<Advertisement> adList = new ArrayList<Advertisement>();
    private Context _context;
    /**
     * Set only in the branch that builds a new banner view; binds on recycled views reuse the
     * loader assigned then.
     */
    private ImageLoader universalimageloader;

    public ImageAdapter(Context context,List<Advertisement> adList) {
            this._context = context;
            this.adList = adList;
    }

    public int getCount() {
        // An effectively endless count lets the Gallery scroll without reaching an end; the real
        // item is always position % adList.size(), so an empty adList gives no items at all.
        return adList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Returns the raw position boxed as an Integer, not the ad, so a caller that wants the ad must
     * apply position % adList.size() itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The suppression covers Gallery.LayoutParams.FILL_PARENT, a deprecated constant.
     */
    @SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
        	universalimageloader=ToolImage.initImageLoader(_context);
        	vh=new ViewHolder();
            // The banner is a bare ImageView stretched with FIT_XY to fill the Gallery slot,
            // whatever the image's aspect ratio, and it is its own ViewHolder content.
            ImageView imageView = new ImageView(_context);
            imageView.setAdjustViewBounds(true);  
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Gallery.LayoutParams parems=new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT);
            imageView.setLayoutParams(parems);           
            convertView = imageView;
            vh.imageView = (ImageView)convertView;
            convertView.setTag(vh);
        } else {
        	vh = (ViewHolder)convertView.getTag();
        }     
        // Wraps the endless position onto the list: with three ads, position 7 gives 7 % 3 = 1,
        // the second ad. The loading, empty-URI and failure images all use the same drawable.
        universalimageloader.displayImage(adList.get(position % adList.size()).getFace(), vh.imageView,ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
        // A new listener is set on every bind because a recycled view may now show a different
        // position; position is final so the anonymous class can capture it.
        vh.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Advertisement ad=adList.get(position % adList.size());
				// An ad whose PList has entries opens its own screen with the whole ad serialized
				// under "adlist". An ad with an empty array falls back to the item detail page for
				// a fixed item id.
				if(ad.getPList().length > 0)
				{
					Intent intent=new Intent(_context,AdvertisementActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("adlist", ad);
					intent.putExtras(bundle);			
					_context.startActivity(intent);
					
				}else
				{
					showItemDetailPage("538138856391");
				}	
			}
		});
        return convertView;
    }
    
    private static class ViewHolder {
        ImageView imageView;
    }
    
    /**
     * 展示商品详情页
     */
    public void showItemDetailPage(String itemId) {
        // Gets the SDK's TradeService and shows the item page in the native view type set in
        // exParams. The callback reports the outcome with a short toast, and the failure toast
        // appends the code and message.
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        Map<String, String> exParams = new HashMap<String, String>();
        exParams.put("itemDetailViewType", "taobaoNative");     
        ItemDetailPage detailPage = new ItemDetailPage(itemId,exParams);
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = itemId;
        tradeService.show(detailPage, null, (Activity)_context, null, new TradeProcessCallback() {

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	Toast.makeText(_context, "成功", Toast.LENGTH_SHORT).show();
            	
            }
            @Override
            public void onFailure(int code, String msg) {

                Toast.makeText(_context, "失败 " + code+ msg , Toast.LENGTH_SHORT).show();

            }
        });
        
    }

}
