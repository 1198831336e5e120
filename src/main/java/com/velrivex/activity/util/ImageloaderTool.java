package com.velrivex.activity.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片工具的另一个名字，与 ToolImage 相同
 *
 */
public class ImageloaderTool {

	public static ImageLoader initImageLoader(Context context) {
		return ToolImage.initImageLoader(context);
	}

	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyUriRes, int failRes) {
		return ToolImage.getFadeOptions(loadingRes, emptyUriRes, failRes);
	}

	public static void clearCache() {
		ToolImage.clearCache();
	}
}
