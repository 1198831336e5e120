/*
 * Stand-in for ShareSDK and its OnekeyShare module (not served by any registry). Sharing to social
 * networks is a service that is not rebuilt: show() logs what it was asked to share and keeps that
 * share in OnekeyShare.lastShown, where it can be observed.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
