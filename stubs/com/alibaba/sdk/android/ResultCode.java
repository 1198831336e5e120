/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android;

public class ResultCode {
	/** The trade service of the stand-in is not available: nothing is bought. */
	public static final int TRADE_UNAVAILABLE = 10010;
	/** A call was made before AlibabaSDK.asyncInit finished. */
	public static final int NOT_INITIALIZED = 10011;

	public final int code;
	public final String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static ResultCode create(int code, Object... args) {
		String message;
		switch (code) {
		case 14:
			message = "参数错误 " + join(args);
			break;
		case 651:
			message = "无效的商品";
			break;
		case NOT_INITIALIZED:
			message = "SDK未初始化";
			break;
		default:
			message = "交易服务不可用 " + join(args);
		}
		return new ResultCode(code, message.trim());
	}

	private static String join(Object[] args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			sb.append(sb.length() == 0 ? "" : ", ").append(arg);
		}
		return sb.toString();
	}
}
