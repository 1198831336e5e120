package com.velrivex.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.velrivex.activity.constant.CodeConstant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具（Universal Image Loader）
 *
 */
public class ToolImage {

	/**
	 * 第一次调用时配置并初始化ImageLoader，之后直接返回它
	 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 已初始化过的ImageLoader（须先调用过 initImageLoader）
	 */
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * 淡入显示的图片选项
	 *
	 * @param loadingRes 加载中显示的图片
	 * @param emptyUriRes 地址为空时显示的图片
	 * @param failRes 加载失败时显示的图片
	 */
	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyUriRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyUriRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * 清空内存缓存
	 */
	public static void clearCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
		}
	}

	/**
	 * 把图片保存到SD卡根目录下的 share.jpg
	 */
	public static void seveBitmap(Bitmap bitmap, Context context) {
		File file = new File(Environment.getExternalStorageDirectory(), CodeConstant.SHARE_PATH);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
