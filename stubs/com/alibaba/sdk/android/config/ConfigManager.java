/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.config;

/** SDK settings pushed by the real service; none are set here, so each read gives the caller's default. */
public class ConfigManager {
	public String getStringValue(String key, String defaultValue) {
		return defaultValue;
	}

	public int getIntValue(String key, int defaultValue) {
		return defaultValue;
	}
}
