/*
 * Resolves the caller's item id into a numeric item id and opens the add-to-cart web page for it
 * through CartWebNavigator, with a fixed set of context parameters. Its run step executes only
 * when CommonUtils.startInitWaitTask dispatches it, which CartServiceImpl arranges. The fields
 * hold the caller's arguments unchanged until then.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeContext;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.HashMap;
import java.util.Map;

final class AddItemTask extends AbsRunnable {

	@Override
	public void runWithoutException() {
        String itemId = null;
        if (!TextUtils.isEmpty(openItemId)) {
            // A digits-only id such as "123456" is used as given; any other non-empty id is
            // decoded by the security service, and stays null when that service is absent.
            if (openItemId.matches("^\\d+$"))
            	itemId = openItemId;
            else if (TradeContext.securityService != null) {
            	Long id = TradeContext.securityService.analyzeItemId(openItemId);
            	itemId = String.valueOf(id);
            }
        }

        // These context parameters tag the page with the showCart trade api, the taobaoH5 web view
        // type and the default ISV code.
        HashMap<String, String> contextParams = new HashMap<String, String>();
        contextParams.put("trade_api", "showCart");
        contextParams.put("h5WebViewType", "taobaoH5");
        contextParams.put("isv_code", TradeConfigs.defaultISVCode);
        CartWebNavigator.openAddItemPage(activity, callback, title, itemId, exParams, taokeParams, source, contextParams);
	}

	final CartServiceImpl cartService;
	final String openItemId;
	final Activity activity;
	final TradeProcessCallback callback;
	final String title;
	final Map exParams;
	final TaokeParams taokeParams;
	/**
	 * Holds the log tag from CartServiceImpl, which CartWebNavigator passes on as the taoke trace
	 * source.
	 */
	final String source;

	AddItemTask(CartServiceImpl cartService, String openItemId, Activity activity,
			TradeProcessCallback callback, String title, Map exParams,
			TaokeParams taokeParams, String source) {
		this.cartService = cartService;
		this.openItemId = openItemId;
		this.activity = activity;
		this.callback = callback;
		this.title = title;
		this.exParams = exParams;
		this.taokeParams = taokeParams;
		this.source = source;
	}
}
