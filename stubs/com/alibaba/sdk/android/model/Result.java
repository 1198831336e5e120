/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.model;

public class Result<T> {
	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
