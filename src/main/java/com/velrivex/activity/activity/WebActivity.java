/*
 * Shows the page at the URL passed under "URL_KEY" in a WebView driven by HttpWeb. HttpWeb gets a
 * listener that shows and hides the progress bar. Both the on-screen back image and the hardware
 * back key step back through HttpWeb's history first, and close the activity only when there is
 * none. On destroy the layout's views are removed before HttpWeb releases its resources.
 */
package com.velrivex.activity.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.inter.IWebLoadingListener;
import com.velrivex.activity.net.HttpWeb;

public class WebActivity extends BaseActivity {
	private WebView mWebView;
	private ProgressBar mLoadingBar;
	private HttpWeb httpWeb;
	private String url;
	private IWebLoadingListener mLoadingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);
		url = getIntent().getStringExtra("URL_KEY");
		initView();
	}

	private void initView() {

		findViewById(R.id.web_back_image).setOnClickListener(mClickListener);
		mWebView = (WebView) findViewById(R.id.web_webview);

		// HttpWeb reports the start and end of loading through this listener, which toggles the
		// progress bar.
		mLoadingListener = new IWebLoadingListener() {

			@Override
			public void mStopLoading() {
				mLoadingBar.setVisibility(View.GONE);
			}

			@Override
			public void mStartLoading() {
				mLoadingBar.setVisibility(View.VISIBLE);
			}
		};
		// HttpWeb receives the view, URL and listener, starts loading, and then supplies the
		// WebViewClient installed on that same view.
		httpWeb = new HttpWeb(mWebView, url, mLoadingListener);
		httpWeb.load();
		mWebView.setWebViewClient(httpWeb.getWebViewClient());
		mLoadingBar = (ProgressBar) findViewById(R.id.web_loading_progress);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.web_back_image:
				// Goes back one page when history exists; otherwise closes the screen.
				if (httpWeb.canGoBack()) {
					httpWeb.goBack();
				} else {
					finish();
				}
				break;
			}
		}
	};

	@Override
	public void update(String json, String url) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && httpWeb.canGoBack()) {  //表示按返回键 时的操作
			httpWeb.goBack();   //后退
			return true;    //已处理
		}
		// Other keys, and back with no history, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The views are detached from webview_layout first, and then resourceRelease is called on
		// HttpWeb.
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.webview_layout);
		mLayout.removeAllViews();
		httpWeb.resourceRelease();
	}
}
