package com.velrivex.activity.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求工具：在后台线程按顺序POST表单，在主线程回调 DataCallBack
 *
 */
public class HttpHelper {

	/** One background thread, so requests reach the server in the order they were made. */
	private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();

	/**
	 * @param url 完整的请求地址
	 * @param body 表单内容"k=v&k=v"，原样发送
	 * @param callBack 请求成功回调 onSuccessful(返回内容)，失败回调 onFailure(状态码，无响应时为-1)
	 */
	public static void post(final String url, final String body, final DataCallBack callBack) {
		REQUESTS.execute(new Runnable() {

			@Override
			public void run() {
				int state = -1;
				String result = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					OutputStream os = conn.getOutputStream();
					os.write((body == null ? "" : body).getBytes("UTF-8"));
					os.flush();
					os.close();
					state = conn.getResponseCode();
					if (state == 200) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] data = new byte[2048];
						int len;
						while ((len = is.read(data)) != -1) {
							baos.write(data, 0, len);
						}
						is.close();
						result = new String(baos.toByteArray(), "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
					state = -1;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final String mResult = result;
				final int mState = state;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (mResult != null) {
							callBack.onSuccessful(mResult);
						} else {
							callBack.onFailure(mState);
						}
					}
				});
			}
		});
	}
}
