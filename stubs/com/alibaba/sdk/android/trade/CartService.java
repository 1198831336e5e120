/* Stand-in for the Alibaba/Taobao trade SDK (no registry serves it): nothing is bought, trade calls answer onFailure. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.cart.data.ALBBThemeType;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

/**
 * Cart calls: show the cart, add items, build add-to-cart urls and recognise a url that marks
 * success.
 */
public interface CartService {
	void showCart(Activity activity, TradeProcessCallback callback);

	void addItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openItemId, Map<String, String> exParams);

	void addTaoKeItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openItemId, Map<String, String> exParams,
			TaokeParams taokeParams);

	String addItem2CartUrlWithItemId(String openItemId, ALBBThemeType theme);

	String addTaokeItem2CartUrlWithItemId(String openItemId, ALBBThemeType theme, TaokeParams taokeParams);

	boolean checkIsAddItemToCartSuccess(String url);
}
