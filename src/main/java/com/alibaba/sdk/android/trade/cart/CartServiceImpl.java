/*
 * Public cart API that validates and resolves item ids, then either starts a deferred task that
 * opens a web page or builds an add-to-cart URL. showCart, addItem2Cart and addTaoKeItem2Cart swap
 * a null callback for the configured default and, when the input is valid, hand a task to
 * CommonUtils.startInitWaitTask. AddItemTask and ShowCartTask then call CartWebNavigator. Invalid
 * input is reported to the callback with result code 14 and starts no task. The URL methods do not
 * open anything: they return a string built from TradeContext formats and passed through the UIBus
 * filters.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.cart.data.ALBBThemeType;
import com.alibaba.sdk.android.trade.impl.TaokeTraceHelper;
import com.alibaba.sdk.android.trade.impl.TradeContext;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.util.MapUtils;
import com.alibaba.sdk.android.ui.bus.UIBus;
import com.alibaba.sdk.android.ui.bus.UIBusRequest;
import com.alibaba.sdk.android.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 购物车实现类 Shopping cart realization class
 */
public final class CartServiceImpl implements CartService {
	/**
	 * 显示购物车页面 Show shopping cart page
	 */
	@Override
	public void showCart(Activity activity, TradeProcessCallback callback) {
		// A null callback is replaced, so the task always receives a callback.
		if (callback == null) {
			callback = TradeConfigs.defaultTradeProcessCallback;
		}
		CommonUtils.startInitWaitTask(activity, callback, new ShowCartTask(this, callback, activity), "api_showCart");

	}

	/**
	 * 添加商品到购物车 add to cart context
	 * @param activity         当前的activity Currently activity
	 * @param callback         回调结果 Callback results
	 * @param title            添加商品的页面的标题 add to cart context title
	 * @param openItemId       商品的openItemId ItemId
	 * @param exParams         商品的附属参数，参照detailService.show接口，可以将detailService.show的exParams直接传入 ItemId exParams
	 */
	@Override
	public void addItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openItemId, Map<String, String> exParams) {
		// The log line calls activity.toString(), so activity must not be null here.
		TradeContext.logger.logi("BaichuanTLOG", "CartServiceImpl.addItem2Cart(): exParams:" + MapUtils.mapToString(exParams) + " title:" + title + " openItemId:" + openItemId + " activity:"
				+ activity.toString());
		String itemId = null;
		if (!TextUtils.isEmpty(openItemId)) {
			// Numeric ids pass through unchanged, so AddItemTask later takes the same numeric
			// branch. A non-numeric id is decoded, and a null decode result leaves itemId null.
			if (openItemId.matches("^\\d+$"))
				itemId = openItemId;
			else if (TradeContext.securityService != null) {
				Long id = TradeContext.securityService.analyzeItemId(openItemId);
				itemId = id == null ? null : String.valueOf(id);
			}
		}
		if (callback == null) {
			callback = TradeConfigs.defaultTradeProcessCallback;
		}
		// An empty or undecodable id fails with code 14 and no page is opened.
		if (TextUtils.isEmpty(itemId)) {
			CommonUtils.onFailure(callback, ResultCode.create(14, "openItemId"));
		} else {
			// Plain adds pass null taoke params, so the navigator skips taoke tracing.
			startAddItemTask(activity, callback, title, itemId, exParams, null, "api_addItem2Cart", "CartService.addItem2Cart");
		}
	}

	/**
	 * 添加带有淘客参数商品到购物车
	 */
	@Override
	public void addTaoKeItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openItemId, Map<String, String> exParams,
			TaokeParams taokeParams) {
		TradeContext.logger.logi("BaichuanTLOG", "CartServiceImpl.addTaoKeItem2Cart(): exParams:" + MapUtils.mapToString(exParams) + " title:" + title + " openItemId:" + openItemId + " taoke.pid:"
				+ (taokeParams == null ? "null" : taokeParams.pid) + " activity:" + activity.toString());
		String itemId = null;
		if (!TextUtils.isEmpty(openItemId)) {
			if (openItemId.matches("^\\d+$"))
				itemId = openItemId;
			else if (TradeContext.securityService != null) {
				Long id = TradeContext.securityService.analyzeItemId(openItemId);
				itemId = id == null ? null : String.valueOf(id);
			}
		}
		if (callback == null) {
			callback = TradeConfigs.defaultTradeProcessCallback;
		}
		// A taoke add needs both a pid and a resolved id, and fails with code 14 when either is
		// missing.
		if (taokeParams == null || TextUtils.isEmpty(taokeParams.pid) || TextUtils.isEmpty(itemId)) {
			CommonUtils.onFailure(callback, ResultCode.create(14, "openItemId, taokeParams, taokeParams.pid"));
		} else {
			startAddItemTask(activity, callback, title, itemId, exParams, taokeParams, "api_addTaoKeItem2Cart", "CartService.addTaoKeItem2Cart");
		}

	}

	@Override
	public String addItem2CartUrlWithItemId(String openItemId, ALBBThemeType theme) {
		// Returns null for a null or empty id, an undecodable id, or a failed filter run.
		if (openItemId != null && !TextUtils.isEmpty(openItemId)) {
			Long itemId = null;
			itemId = openItemId.matches("^\\d+$") ? Long.valueOf(openItemId) : TradeContext.securityService.analyzeItemId(openItemId);
			if (itemId != null) {
				// The empty second argument fills the format's extra-parameter slot with nothing.
				String url = String.format(TradeContext.itemDetailUrlFormat, itemId, "");

				Uri uri = null;
				if (theme != null) {
					// The URL gains action_tae=cart and from_tae=true, plus ALBBThemeType=<theme
					// name> when a theme is given, and ends with the fragment #sku.
					uri = Uri.parse(url).buildUpon().appendQueryParameter("action_tae", "cart")
							.appendQueryParameter("from_tae", "true")
							.appendQueryParameter("ALBBThemeType", theme.name())
							.fragment("sku").build();
				} else {
					uri = Uri.parse(url).buildUpon().appendQueryParameter("action_tae", "cart")
							.appendQueryParameter("from_tae", "true")
							.fragment("sku").build();
				}

				if (uri != null) {
					StringBuilder urlBuilder = new StringBuilder(uri.toString());
					String taokeUrl = null;
					try {
						UIBusRequest request = new UIBusRequest();
						request.scenario = 1;
						request.url = urlBuilder.toString();

						request.extraParams = new HashMap<>();
						request.extraParams.put("ui_contextParams", null);
						// The caller receives the URL returned by the UIBus filters, not the built
						// uri. Any exception is logged and yields null.
						taokeUrl = UIBus.getDefault().doFilters(request);
					} catch (Exception e) {
						taokeUrl = null;
						AliSDKLogger.e("ui", "fail to execute do filters for url " + uri + ", the error message is "
								+ e.getMessage(), e);
					}

					return taokeUrl;
				}
			}
		}
		return null;
	}

	@Override
	public String addTaokeItem2CartUrlWithItemId(String openItemId, ALBBThemeType theme, TaokeParams taokeParams) {
		// The taoke variant reuses the plain URL and only adds a trace call. Its result is the
		// same string addItem2CartUrlWithItemId returns.
		String url = this.addItem2CartUrlWithItemId(openItemId, theme);
		if (taokeParams != null) {
			// The id is resolved a second time here only so it can be traced.
			Long itemId = openItemId.matches("^\\d+$") ? Long.valueOf(openItemId) : TradeContext.securityService.analyzeItemId(openItemId);
			if (openItemId != null) {
				TaokeTraceHelper.INSTANCE.traceTaokeUrl(itemId, url, taokeParams, "CartService.addTaoKeItem2Cart");
			}
		}

		return url;
	}

	@Override
	public boolean checkIsAddItemToCartSuccess(String url) {
	    // matches() needs the whole URL to fit the configured pattern; a partial match returns
	    // false.
	    return Pattern.compile(TradeContext.addCartSuccessUrlPattern).matcher(url).matches();
	}

	/**
	 * logTag becomes the task's source and debugTag names the init-wait task. The null check
	 * repeats the public methods' default so that any other caller is covered.
	 */
	private void startAddItemTask(Activity activity, TradeProcessCallback callback, final String title, final String openItemId,
			final Map<String, String> exParams, final TaokeParams taokeParams, String debugTag, final String logTag) {
		if (callback == null) {
			callback = TradeConfigs.defaultTradeProcessCallback;
		}
		CommonUtils.startInitWaitTask(activity, callback, new AddItemTask(this, openItemId, activity, callback, title, exParams, taokeParams, logTag), debugTag);

	}
}
