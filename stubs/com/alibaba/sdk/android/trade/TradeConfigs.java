/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public class TradeConfigs {
	public static TradeProcessCallback defaultTradeProcessCallback;
	public static String defaultISVCode;
	public static String defaultTaokePid;
	public static String defaultItemDetailWebViewType = "taobaoH5";
}
