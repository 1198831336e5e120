/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public interface PromotionService {
	void showPromotions(Activity activity, String type, String param, FailureCallback failure);

	void showETicketDetail(Activity activity, long orderId, TradeProcessCallback callback);
}
