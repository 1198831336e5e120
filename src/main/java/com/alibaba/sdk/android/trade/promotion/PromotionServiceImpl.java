/*
 * Opens promotion and e-ticket web pages through WebPageOpener. showPromotions checks its type and
 * param, adds one query parameter to the configured promotion URL, then defers the opening. Shop
 * promotions add sn; auction promotions add itid, the decoded item id. Invalid input goes to the
 * failure callback with code 14, or 651 when an auction id cannot be decoded. showETicketDetail
 * does no checks and starts an ETicketDetailTask.
 */
package com.alibaba.sdk.android.trade.promotion;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeContext;
import com.alibaba.sdk.android.trade.impl.WebPageOpener;
import com.alibaba.sdk.android.util.CommonUtils;

public final class PromotionServiceImpl implements PromotionService {
	@Override
	public final void showPromotions(Activity activity, String type, String param, FailureCallback failure) {
		TradeContext.logger.logi("BaichuanTLOG", "PromotionServiceImpl.showPromotions(): type:" + type + " param:" + param + " activity:" + activity.toString());

		// base url
		Uri.Builder uri = Uri.parse(TradeContext.promotionUrl).buildUpon();

		// Both values must be non-empty before the type is checked.
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(param)) {
			CommonUtils.onFailure(failure, ResultCode.create(14, "type, param"));
		} else {
			if ("shop".equals(type)) {
				uri.appendQueryParameter("sn", param);
			} else if ("auction".equals(type)) {
				// Auction params are always decoded, even when they are all digits.
				Long itemId = TradeContext.securityService.analyzeItemId(param);
				if (itemId == null) {
					CommonUtils.onFailure(failure, ResultCode.create(651, new Object[0]));
					return;
				}
				uri.appendQueryParameter("itid", itemId.toString());
			} else {
				CommonUtils.onFailure(failure, ResultCode.create(14, "type must be shop or auction"));
				return;
			}
			// No trade callback is passed, so the page opens with a null callback. The task builds
			// the URL from the captured builder when it runs.
			CommonUtils.startInitWaitTask(activity, null, new AbsRunnable() {
				@Override
				public void runWithoutException() {
					WebPageOpener.openUrl(activity, null, uri.build().toString());
				}
			}, "api_showPromotions");
		}
	}

	@Override
	public final void showETicketDetail(Activity activity, final long orderId, TradeProcessCallback callback) {
		TradeContext.logger.logi("BaichuanTLOG", "PromotionServiceImpl.showETicketDetail(): orderId:" + orderId + " activity:" + activity.toString());

		// The order id is not checked; any long, zero included, is formatted into the URL.
		CommonUtils.startInitWaitTask(activity, callback, new ETicketDetailTask(this, activity, callback, orderId), "api_showETicketDetail");
	}
}
