package com.velrivex.activity.net;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrivex.activity.inter.IWebLoadingListener;

/**
 * 在WebView中加载网页，加载开始和结束时通知 IWebLoadingListener
 *
 */
public class HttpWeb {
	private WebView mWebView;
	private String mUrl;
	private IWebLoadingListener mLoadingListener;

	public HttpWeb(WebView webView, String url, IWebLoadingListener loadingListener) {
		mWebView = webView;
		mUrl = url;
		mLoadingListener = loadingListener;
	}

	/**
	 * 设置WebView并加载网址（没有网址时不加载）
	 */
	public void load() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		if (mUrl != null && mUrl.length() > 0) {
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * 页面内的链接仍在本WebView中打开
	 */
	public WebViewClient getWebViewClient() {
		return new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadingListener.mStartLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadingListener.mStopLoading();
			}
		};
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	/**
	 * 释放WebView
	 */
	public void resourceRelease() {
		mWebView.stopLoading();
		mWebView.removeAllViews();
		mWebView.destroy();
	}
}
