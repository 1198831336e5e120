/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.ShopService;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.cart.CartServiceImpl;
import com.alibaba.sdk.android.trade.impl.TradeServiceImpl;
import com.alibaba.sdk.android.trade.promotion.PromotionServiceImpl;
import com.taobao.tae.sdk.callback.InitResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app context, sets the initialised flag on the main thread after asyncInit, and returns
 * the service instances registered once per interface type.
 */
public class AlibabaSDK {
	public static Context context;
	private static boolean initialized;
	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	static {
		services.put(TradeService.class, new TradeServiceImpl());
		services.put(CartService.class, new CartServiceImpl());
		services.put(ShopService.class, new com.alibaba.sdk.android.trade.d.b());
		services.put(PromotionService.class, new PromotionServiceImpl());
	}

	public static void turnOnDebug() {
	}

	/** Init of the stand-in: keeps the context and answers onSuccess on the main thread. */
	public static void asyncInit(Context ctx, final InitResultCallback callback) {
		context = ctx.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initialized = true;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		return (T) services.get(type);
	}
}
