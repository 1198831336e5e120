/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.ui.bus;

import android.app.Activity;

import java.util.Map;

public class UIBusRequest {
	public int scenario;
	public String url;
	public Activity activity;
	public String[] preferredHandlers;
	public Map<String, Object> extraParams;
}
