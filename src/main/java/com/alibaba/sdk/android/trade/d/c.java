package com.alibaba.sdk.android.trade.d;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.ui.bus.UIBus;
import com.alibaba.sdk.android.ui.bus.UIBusRequest;

import java.util.HashMap;
import java.util.Map;

final class c
  implements Runnable
{
  final b shopService;
  final TradeProcessCallback callback;
  final TaokeParams taokeParams;
  final long openId;
  final int openType;
  final Map extParams;
  final Activity activity;
  
  c(b shopService, TradeProcessCallback callback, TaokeParams taokeParams, long openId, int openType, Map extParams, Activity activity)
  {
    this.shopService = shopService;
    this.callback = callback;
    this.taokeParams = taokeParams;
    this.openId = openId;
    this.openType = openType;
    this.extParams = extParams;
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // Keys here are the ones the bus handlers read: callback, taoke params and the merged context
    // map.
    Map extraParams = new HashMap();
    extraParams.put("trade_tradeProcessCallback", this.callback);
    extraParams.put("trade_taokeParam", this.taokeParams);
    extraParams.put("ui_contextParams", b.buildContextParams("showShopByShopId", this.openId, this.openType, this.extParams));
    UIBusRequest request = new UIBusRequest();
    request.activity = this.activity;
    request.url = "alisdkui://showShopByShopId";
    // A null extParams gives a null view type, so only the configured detail mode or the
    // configured default web view type can choose a handler.
    request.preferredHandlers = b.preferredHandlers(this.extParams == null ? null : (String)this.extParams.get("itemDetailViewType"));
    request.extraParams = extraParams;
    request.scenario = 3;
    UIBus.getDefault().execute(request);
  }
}
