/*
 * Opens the cart web page once CommonUtils.startInitWaitTask runs it. The run step stores the
 * callback in the shared CallbackContext slot, logs the page parameters and passes them to
 * CartWebNavigator.openCart.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeContext;
import com.alibaba.sdk.android.trade.util.MapUtils;

import java.util.HashMap;

final class ShowCartTask extends AbsRunnable {

	@Override
	public void runWithoutException() {
		CallbackContext.tradeProcessCallback = callback;
		// The same three context entries as AddItemTask, so the cart and add-item pages report the
		// same trade api.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("trade_api", "showCart");
		params.put("h5WebViewType", "taobaoH5");
		params.put("isv_code", TradeConfigs.defaultISVCode);
		TradeContext.logger.logi("BaichuanTLOG", "CartServiceImpl.showCart(): params:" + MapUtils.mapToString(params) + " activity:" + activity.toString());
		CartWebNavigator.openCart(activity, params);
	}

	final CartServiceImpl cartService;
	final TradeProcessCallback callback;
	final Activity activity;

	ShowCartTask(CartServiceImpl cartService, TradeProcessCallback callback, Activity activity) {
		this.cartService = cartService;
		this.callback = callback;
		this.activity = activity;
	}
}
