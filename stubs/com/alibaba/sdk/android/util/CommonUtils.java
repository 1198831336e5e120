/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;

public class CommonUtils {
	/** Runs the task on the main thread once the SDK is initialised; before that the callback hears a failure. */
	public static void startInitWaitTask(Activity activity, final FailureCallback callback, final Runnable task, String tag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AlibabaSDK.isInitialized()) {
					task.run();
				} else {
					onFailure(callback, ResultCode.create(ResultCode.NOT_INITIALIZED));
				}
			}
		});
	}

	public static void onFailure(FailureCallback callback, ResultCode resultCode) {
		if (callback != null) {
			callback.onFailure(resultCode.code, resultCode.message);
		}
	}
}
