/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.ui.bus;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.util.CommonUtils;

/** The UI bus has no url filters and no page handlers here (the trade pages are not rebuilt). */
public class UIBus {
	private static final UIBus DEFAULT = new UIBus();

	public static UIBus getDefault() {
		return DEFAULT;
	}

	/** With no filters registered the url passes unchanged. */
	public String doFilters(UIBusRequest request) {
		return request.url;
	}

	/** No handler takes the request: the trade callback it carries hears a failure. */
	public boolean execute(UIBusRequest request) {
		Object callback = request.extraParams == null ? null : request.extraParams.get("trade_tradeProcessCallback");
		CommonUtils.onFailure((FailureCallback) callback, ResultCode.create(ResultCode.TRADE_UNAVAILABLE, request.url));
		return false;
	}
}
