/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.impl;

import android.app.Activity;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.util.CommonUtils;

import java.io.Serializable;

public final class d {
	public static final d a_4 = new d();

	/** Pay results: the stand-in takes no payment, so every order answers as not paid. */
	public void a(Activity activity, TradeProcessCallback callback, String payOrderIds, Serializable container) {
		CommonUtils.onFailure(callback, ResultCode.create(ResultCode.TRADE_UNAVAILABLE, payOrderIds));
	}
}
