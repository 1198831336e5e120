/*
 * Opens the e-ticket detail page for one order once CommonUtils.startInitWaitTask runs it. The URL
 * comes from the configured e-ticket format filled with the order id.
 */
package com.alibaba.sdk.android.trade.promotion;

import android.app.Activity;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeContext;
import com.alibaba.sdk.android.trade.impl.WebPageOpener;

final class ETicketDetailTask extends AbsRunnable {

	@Override
	public void runWithoutException() {
		// The order id is boxed into the single format argument. For example, order 42 fills the
		// format's slot with 42.
		WebPageOpener.openUrl(activity, callback, String.format(TradeContext.eTicketDetailUrlFormat, new Object[] {
			Long.valueOf(orderId)
		}));
	}

	final PromotionServiceImpl promotionService;
	final Activity activity;
	final TradeProcessCallback callback;
	final long orderId;

	ETicketDetailTask(PromotionServiceImpl promotionService, Activity activity, TradeProcessCallback callback, long orderId) {
		this.promotionService = promotionService;
		this.activity = activity;
		this.callback = callback;
		this.orderId = orderId;
	}
}
