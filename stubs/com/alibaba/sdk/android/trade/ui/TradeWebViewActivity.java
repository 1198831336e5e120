/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.util.CommonUtils;

/** The trade web page is not rebuilt: it reports "not paid" to the waiting callback and closes. */
public class TradeWebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.onFailure(CallbackContext.tradeProcessCallback,
				ResultCode.create(ResultCode.TRADE_UNAVAILABLE, getIntent().getStringExtra("url")));
		setResult(RESULT_CANCELED);
		finish();
	}
}
