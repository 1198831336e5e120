/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.page;

import android.app.Activity;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.Map;

public class ItemDetailPage extends Page {
	public static final String TARGET = "alisdkui://showItemDetailByItemId";

	public ItemDetailPage(String itemId, Map<String, String> exParams) {
		super(TARGET);
		setParam("trade_itemId", itemId);
		setParam("exParams", exParams);
	}

	/** No item page is rebuilt and nothing is bought: the callback hears a failure. */
	@Override
	public void show(TaokeParams taokeParams, Activity activity, UiSettings settings, TradeProcessCallback callback) {
		CommonUtils.onFailure(callback, ResultCode.create(ResultCode.TRADE_UNAVAILABLE, params.get("trade_itemId")));
	}
}
