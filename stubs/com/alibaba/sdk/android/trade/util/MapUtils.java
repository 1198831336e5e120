/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade.util;

import java.util.Map;

public class MapUtils {
	public static String mapToString(Map map) {
		return String.valueOf(map);
	}
}
