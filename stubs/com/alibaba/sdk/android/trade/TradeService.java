/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.Page;
import com.alibaba.sdk.android.webview.UiSettings;

public interface TradeService {
	void show(Page page, TaokeParams taokeParams, Activity activity, UiSettings settings, TradeProcessCallback callback);
}
