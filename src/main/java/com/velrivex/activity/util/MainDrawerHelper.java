/*
 * Holds one static IMainDrawerListener so one component can register it and another fetch it; each
 * set replaces the previous listener, and get returns null until set.
 */
package com.velrivex.activity.util;

import com.velrivex.activity.inter.IMainDrawerListener;

public class MainDrawerHelper {
	
	private static IMainDrawerListener listener;
	
	public static void setOnMainDrawerListener(IMainDrawerListener Listener) {
		listener = Listener;
	}
	
	public static IMainDrawerListener getMainDrawerListener() {
		return listener;
	}
	

}
