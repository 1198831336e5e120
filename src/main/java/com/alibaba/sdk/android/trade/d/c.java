package com.alibaba.sdk.android.trade.d;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.ui.bus.UIBus;
import com.alibaba.sdk.android.ui.bus.UIBusRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Deferred shop request run after SDK init; it packs the captured arguments into a UI bus request.
 */
final class c
  implements Runnable
{
  final b g;
  final TradeProcessCallback a;
  final TaokeParams b_3;
  final long c;
  final int d;
  final Map e;
  final Activity f;
  
  c(b shopService, TradeProcessCallback callback, TaokeParams taokeParams, long openId, int openType, Map extParams, Activity activity)
  {
    this.g = shopService;
    this.a = callback;
    this.b_3 = taokeParams;
    this.c = openId;
    this.d = openType;
    this.e = extParams;
    this.f = activity;
  }
  
  @Override
  public final void run()
  {
    Map extraParams = new HashMap();
    extraParams.put("trade_tradeProcessCallback", this.a);
    extraParams.put("trade_taokeParam", this.b_3);
    // Context params are built at run time, so TradeConfigs defaults are read after init, not when
    // the task was created.
    extraParams.put("ui_contextParams", b.access$3200("showShopByShopId", this.c, this.d, this.e));
    UIBusRequest request = new UIBusRequest();
    request.activity = this.f;
    request.url = "alisdkui://showShopByShopId";
    // A null extParams gives a null view type, leaving the choice to TRADE_DETAIL_MODE and the
    // default type.
    request.preferredHandlers = b.access$3300(this.e == null ? null : (String)this.e.get("itemDetailViewType"));
    request.extraParams = extraParams;
    request.scenario = 3;
    UIBus.getDefault().execute(request);
  }
}
