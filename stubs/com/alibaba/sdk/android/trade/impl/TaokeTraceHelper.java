/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.impl;

import android.net.Uri;

import com.alibaba.sdk.android.model.Result;
import com.alibaba.sdk.android.trade.model.TaokeParams;

/** The taoke (affiliate) trace service is not rebuilt: traces are only logged. */
public class TaokeTraceHelper {
	public static final TaokeTraceHelper INSTANCE = new TaokeTraceHelper();

	public void traceTaokeUrl(Long itemId, String url, TaokeParams taokeParams, String source) {
		TradeContext.logger.logi("Taoke", "trace " + source + " item " + itemId + " pid " + taokeParams.pid + " url " + url);
	}

	public void traceTaoke(String itemId, String url, TaokeParams taokeParams, String source) {
		TradeContext.logger.logi("Taoke", "trace " + source + " item " + itemId + " pid " + taokeParams.pid + " url " + url);
	}

	/** Adds the pid (and the union id when given) to the url. */
	public static Result<String> wrapTaokeUrl(Long itemId, String url, String pid, String unionId) {
		Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("pid", pid);
		if (unionId != null) {
			builder.appendQueryParameter("unionId", unionId);
		}
		return new Result<String>(builder.build().toString());
	}
}
