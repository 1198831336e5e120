package com.velrivex.activity.util;

import android.content.ComponentName;
import android.content.Intent;

/**
 * 唤起其他应用的工具
 *
 */
public class MyStartAPPtTool {

	/**
	 * 打开微信的Intent；未安装微信时 startActivity 会抛出异常，由调用者处理
	 */
	public static Intent getWeiXinIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
		return intent;
	}
}
