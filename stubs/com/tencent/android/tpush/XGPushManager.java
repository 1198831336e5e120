/*
 * Stand-in for the Tencent XG push SDK (not served by any registry). Push is a service that is not
 * rebuilt: registering only logs, and no message ever arrives.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
	public static void registerPush(Context context) {
		Log.i("XGPushManager", "registerPush " + context.getPackageName() + " (stand-in: no push service)");
	}
}
