/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.task;

import com.alibaba.sdk.android.trace.AliSDKLogger;

public abstract class AbsRunnable implements Runnable {
	@Override
	public final void run() {
		try {
			runWithoutException();
		} catch (Throwable t) {
			AliSDKLogger.e("task", "task failed: " + t.getMessage(), t);
		}
	}

	public abstract void runWithoutException();
}
