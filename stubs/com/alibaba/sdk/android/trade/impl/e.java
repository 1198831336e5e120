/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.impl;

import com.alibaba.sdk.android.config.ConfigManager;

public final class e {
	public static final ConfigManager a = TradeContext.config;
}
