/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.util;

import android.content.Context;

import com.alibaba.sdk.android.AlibabaSDK;

public class ResourceUtils {
	/** The app's string resource of that name, or null when the app has none (or the SDK is not initialised). */
	public static String getString(String name) {
		Context context = AlibabaSDK.context;
		if (context == null) {
			return null;
		}
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
