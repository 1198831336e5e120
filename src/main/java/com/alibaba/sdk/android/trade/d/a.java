/*
 * Forwards a trade-process request, with its callback, paid order ids and serializable container,
 * unchanged to d.a_4.a. Nothing is added or checked on the way.
 */
package com.alibaba.sdk.android.trade.d;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.d;

import java.io.Serializable;

public final class a {
    public static final a a = new a();
    
    /**
     * Static, so callers use a.a(...) directly and need no instance.
     */
    public static void a(Activity activity, TradeProcessCallback tradeProcessCallback, String tradeProcessSuccessPayOrderIds, Serializable container) {
        d.a_4.a(activity, tradeProcessCallback, tradeProcessSuccessPayOrderIds, container);
    }
}
