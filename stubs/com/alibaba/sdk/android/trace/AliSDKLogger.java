/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trace;

import android.util.Log;

public class AliSDKLogger {
	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public void logi(String tag, String msg) {
		Log.i(tag, msg);
	}
}
