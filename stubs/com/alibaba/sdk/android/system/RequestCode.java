/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.system;

public class RequestCode {
	public static final int OPEN_H5_TRADE = 10001;
}
