/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.system.RequestCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.ui.TradeWebViewActivity;

public class WebPageOpener {
	public static final WebPageOpener INSTANCE = new WebPageOpener();

	public static void openUrl(Activity activity, TradeProcessCallback callback, String url) {
		CallbackContext.tradeProcessCallback = callback;
		Intent intent = new Intent(activity, TradeWebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, RequestCode.OPEN_H5_TRADE);
	}
}
