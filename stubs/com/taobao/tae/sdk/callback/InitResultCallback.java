/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.taobao.tae.sdk.callback;

import com.alibaba.sdk.android.callback.FailureCallback;

public interface InitResultCallback extends FailureCallback {
	void onSuccess();
}
