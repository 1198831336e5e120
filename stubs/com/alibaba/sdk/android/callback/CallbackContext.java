/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.callback;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public class CallbackContext {
	/** The callback of the trade page opened last. */
	public static TradeProcessCallback tradeProcessCallback;
}
