/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.page;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class Page {
	protected final String target;
	protected final Map<String, Object> params = new HashMap<String, Object>();

	public Page(String target) {
		this.target = target;
	}

	public void setParam(String key, Object value) {
		params.put(key, value);
	}

	public abstract void show(TaokeParams taokeParams, Activity activity, UiSettings settings, TradeProcessCallback callback);
}
