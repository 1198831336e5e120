/*
 * Builds the cart and add-to-cart page URLs and launches TradeWebViewActivity for them with
 * startActivityForResult under RequestCode.OPEN_H5_TRADE. openCart shows the configured cart URL,
 * and openAddItemPage builds a detail-page URL in sku mode. openAddItemPage stores the callback in
 * the shared CallbackContext slot before doing anything else. When taoke params and an item id are
 * given, it either wraps the URL or records a trace, depending on configuration.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.system.RequestCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeTraceHelper;
import com.alibaba.sdk.android.trade.impl.TradeContext;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.ui.TradeWebViewActivity;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.util.HttpHelper;
import com.alibaba.sdk.android.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * web cart opener
 *
 */
public class CartWebNavigator {
    public final static String TAG = CartWebNavigator.class.getSimpleName();
    /**
     * Both methods are static and the constructor is private, so this instance holds no state they
     * use.
     */
    public final static CartWebNavigator INSTANCE = new CartWebNavigator();

    private CartWebNavigator() {
    }

    public static void openCart(Activity activity, HashMap<String, String> contextParams) {
        // 通过intent启动购物车页面
        Intent i = new Intent(activity, TradeWebViewActivity.class);
        i.putExtra("url", TradeContext.cartUrl);
        // The title comes from a string resource, not from the caller.
        i.putExtra("title", ResourceUtils.getString("com_taobao_tae_sdk_cart_title"));
        if (contextParams != null) {
            i.putExtra("ui_contextParams", contextParams);
        }

        activity.startActivityForResult(i, RequestCode.OPEN_H5_TRADE);
    }


    /**
     * 打开添加商品到购物车的页面 Open add product to the shopping cart page.
     *
     * @param activity         当前的activity Current activity.
     * @param callback         回调结果 Callback results.
     * @param title            添加商品的页面的标题 The title of added product page.
     * @param openItemId       商品的openItemId The opening of the item Id.
     */
    public static void openAddItemPage(Activity activity, TradeProcessCallback callback, String title, String openItemId,
                                       Map<String, String> exParams, TaokeParams taokeParams, String source, HashMap<String, String> contextParams) {
        // Stored before validation, so the shared slot holds this callback even when the call then
        // fails.
        CallbackContext.tradeProcessCallback = callback;
        String url = null;
        if (openItemId != null) {

            String exParamsString = "";
            if (exParams != null) {
                // Extra parameters are encoded into one string that fills the second slot of the
                // detail URL format; with no map that slot stays empty.
                exParamsString = HttpHelper.encodeRequest(exParams);
            }
            Uri detailPageUri = Uri.parse(String.format(TradeContext.itemDetailUrlFormat, openItemId, exParamsString));
            url = detailPageUri.buildUpon().appendQueryParameter("action_tae", "cart")
                    .appendQueryParameter("from_tae", "true")
                    .fragment("sku").build().toString();
        }

        // url is null only when openItemId is null, and that case fails with code 651.
        if (url == null) {
            CommonUtils.onFailure(callback, ResultCode.create(651, new Object[0]));
        } else {
            if (taokeParams != null && openItemId != null) {
                // With TAOKE_TRACE_TYPE set to 1, the opened URL is replaced by the wrapped taoke
                // URL. With the default 2 or any other value, the URL stays unchanged and the
                // visit is only traced.
                if (TradeContext.config.getIntValue("TAOKE_TRACE_TYPE", 2) == 1) {
                    // Long.valueOf needs a numeric id; ids arriving through CartServiceImpl are
                    // already numeric.
                    url = TaokeTraceHelper.wrapTaokeUrl(Long.valueOf(openItemId), url, taokeParams.pid, taokeParams.unionId).data;
                } else {
                    TaokeTraceHelper.INSTANCE.traceTaoke(openItemId, url, taokeParams, source);
                }
            }

            Intent intent = new Intent(activity, TradeWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("ui_contextParams", contextParams);
            activity.startActivityForResult(intent, RequestCode.OPEN_H5_TRADE);
        }
    }

}
