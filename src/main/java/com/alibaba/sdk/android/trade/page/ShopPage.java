/*
 * A Page built from a shop id and extra params. show routes it to the registered ShopService's
 * showShopByShopId with open type 1. It is registered under the item-detail target URL.
 */
package com.alibaba.sdk.android.trade.page;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ShopService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.Map;

public class ShopPage
  extends Page
{
  public static final String TARGET = "alisdkui://showItemDetailByItemId";
  
  /**
   * An empty or null openId is not stored, which later makes show do nothing.
   */
  public ShopPage(String openId, Map<String, String> exParams)
  {
    super(TARGET);
    if (!TextUtils.isEmpty(openId)) {
      setParam("trade_openId", openId);
    }
    setParam("exParams", exParams);
  }
  
  @Override
  public void show(TaokeParams taokeParams, Activity activity, UiSettings settings, TradeProcessCallback callback)
  {
    ShopService shopService = AlibabaSDK.getService(ShopService.class);
    // The stored id must be numeric; a non-numeric string makes Long.parseLong throw
    // NumberFormatException.
    long openId = this.params.get("trade_openId") == null ? 0L : Long.parseLong((String)this.params.get("trade_openId"));
    int openType = 1;
    Map exParams = this.params.get("exParams") == null ? null : (Map)this.params.get("exParams");
    // Without an id, no service call is made and the callback is never invoked.
    if (this.params.get("trade_openId") != null) {
      shopService.showShopByShopId(activity, callback, settings, openId, openType, exParams, taokeParams);
    }
  }
}
