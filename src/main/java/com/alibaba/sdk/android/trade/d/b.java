/*
 * Implements ShopService so that showing a shop is deferred until initialization finishes.
 * showShopByShopId hands CommonUtils.startInitWaitTask a c runnable, registered under the
 * "api_showTaokeItemDetail" name. When that runnable runs, it calls back into the static helpers
 * here. buildContextParams merges the caller's extra params with configured defaults and fixed
 * trade keys. preferredHandlers turns a view type, plus the configured fallback, into an ordered
 * list of handler builder names.
 */
package com.alibaba.sdk.android.trade.d;

import android.app.Activity;

import com.alibaba.sdk.android.trade.ShopService;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.e;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b
  implements ShopService
{
  /**
   * Caller values win for "isv_code" and "pid"; a TradeConfigs default is filled in only when the
   * key is absent and the default is non-null. A null extParams starts from an empty map.
   */
  static Map buildContextParams(String api, long openId, int openType, Map extParams)
  {
    Map contextParams = new HashMap();
    if (extParams != null) {
      contextParams.putAll(extParams);
    }
    if ((!contextParams.containsKey("isv_code")) && (TradeConfigs.defaultISVCode != null)) {
      contextParams.put("isv_code", TradeConfigs.defaultISVCode);
    }
    if ((!contextParams.containsKey("pid")) && (TradeConfigs.defaultTaokePid != null)) {
      contextParams.put("pid", TradeConfigs.defaultTaokePid);
    }
    // The three trade_ keys are written last, so they always overwrite any same-named entries from
    // extParams.
    contextParams.put("trade_api", api);
    contextParams.put("trade_openId", String.valueOf(openId));
    contextParams.put("trade_openType", String.valueOf(openType));
    return contextParams;
  }
  
  // A configured detail mode other than "auto" overrides the requested view type
  static String[] preferredHandlers(String viewType)
  {
    // For example, mode "taobaoNative" with viewType "taobaoH5" picks the native handler; mode
    // "auto" uses viewType as given.
    String mode = e.a.getStringValue("TRADE_DETAIL_MODE", "auto");
    String preferred = shopHandlerBuilder(!"auto".equals(mode) ? mode : viewType);
    // The fallback can match the preferred name, in which case the array holds the same entry
    // twice.
    String fallback = shopHandlerBuilder(TradeConfigs.defaultItemDetailWebViewType);
    List handlers = new ArrayList(2);
    if (preferred != null) {
      handlers.add(preferred);
    }
    if (fallback != null) {
      handlers.add(fallback);
    }
    // Returns null rather than an empty array when neither type maps to a known handler.
    return handlers.size() == 0 ? null : (String[])handlers.toArray(new String[0]);
  }
  
  @Override
  public final void showShopByShopId(Activity activity, TradeProcessCallback callback, UiSettings settings, long openId, int openType, Map<String, String> extParams, TaokeParams taokeParams)
  {
    CommonUtils.startInitWaitTask(activity, callback, new c(this, callback, taokeParams, openId, openType, extParams, activity), "api_showTaokeItemDetail");
  }
  
  /**
   * Only "taobaoH5" and "taobaoNative" are recognized; any other value, including null, yields
   * null.
   */
  static String shopHandlerBuilder(String viewType)
  {
    if ("taobaoH5".equals(viewType)) {
      return "h5TaobaoShopHandlerInfoBuilder";
    }
    if ("taobaoNative".equals(viewType)) {
      return "nativeTaobaoShopHandlerInfoBuilder";
    }
    return null;
  }
}
