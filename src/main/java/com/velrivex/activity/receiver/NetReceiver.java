/*
 * Logs the device's network state each time a connectivity-change broadcast arrives: whether any
 * network is up, Wi-Fi and mobile status, and the connection type, each read fresh through
 * NetUtils.
 */
package com.velrivex.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velrivex.activity.util.NetUtils;

public class NetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action delivered to this receiver is ignored, so nothing is printed for it.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){// 当网络状态改变
            boolean netWorkState = NetUtils.isNetworkConnected(context);//  一个判断当前网络是否连接的的工具类
            System.out.println("网络状态：" + netWorkState);
            System.out.println("wifi状态：" + NetUtils.isWifiConnected(context));
            System.out.println("移动网络状态：" + NetUtils.isMobileConnected(context));
            System.out.println("网络连接类型：" + NetUtils.getConnectedType(context));
        }
	}
}
