/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.security;

public class SecurityService {
	/** Only plain numeric ids resolve; an encrypted open item id cannot be read without the real guard. */
	public Long analyzeItemId(String openItemId) {
		return openItemId != null && openItemId.matches("^\\d+$") ? Long.valueOf(openItemId) : null;
	}
}
