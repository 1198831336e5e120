/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.impl;

import com.alibaba.sdk.android.config.ConfigManager;
import com.alibaba.sdk.android.security.SecurityService;
import com.alibaba.sdk.android.trace.AliSDKLogger;

public class TradeContext {
	public static AliSDKLogger logger = new AliSDKLogger();
	public static SecurityService securityService = new SecurityService();
	public static ConfigManager config = new ConfigManager();
	/** Item id, then the encoded extra parameters. */
	public static String itemDetailUrlFormat = "http://trade.example/item.htm?id=%s&%s";
	public static String cartUrl = "http://trade.example/cart.htm";
	public static String addCartSuccessUrlPattern = "^http://trade\\.example/cart\\.htm\\?added=\\d+$";
	public static String promotionUrl = "http://trade.example/promotion.htm";
	public static String eTicketDetailUrlFormat = "http://trade.example/eticket.htm?orderId=%s";
}
