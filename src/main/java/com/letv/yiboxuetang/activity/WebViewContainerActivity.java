/*
 * Hosts a web page in a WebView, loading the "h5url" extra or, when that is empty, the forum_url
 * string resource. JavaScript, DOM storage and the app cache are enabled. With a non-empty "speak"
 * extra the screen title is fixed; otherwise each finished page's title becomes the screen title.
 * Links open in the same WebView, and the back key walks its history before leaving the activity.
 */
package com.letv.yiboxuetang.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.Tools;

public class WebViewContainerActivity extends BaseActivity {
	private static final String TAG = WebViewContainerActivity.class .getSimpleName();

	private WebView webview;
	/**
	 * Cleared in onCreate when the "speak" extra is non-empty, which stops onPageFinished from
	 * replacing the fixed title.
	 */
	private boolean mUseWebTitle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_xiao_bao_forum_layout);
		if (Tools.isNotEmpty(getIntent().getStringExtra("speak"))) {
			mUseWebTitle = false;
			setTitle("一波学堂育儿搜索");
		}

		webview = (WebView) findViewById(R.id.webView1);

		// The indicator shown here is dismissed in onPageFinished.
		this.showloading("");

		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAppCacheEnabled(true);

		// The cache mode is chosen once, at creation, and is not changed if the network comes or
		// goes later.
		if (Tools.isNetworkAvailable2(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 有网络时使用默认缓存策略
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 无网络时优先使用缓存
		}
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		new AlertDialog.Builder(this).create();
		webview.setWebViewClient(new WebViewClient() {

			// Load errors are only logged; nothing is shown to the user.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "出现了错误: " + description);
			}

			public void onPageFinished(WebView view, String url) {
				// Pairs with notifyLoadingStart in onPageStarted.
				notifyLoadingStop();
				dismissLoading();
				if (mUseWebTitle) {
					WebViewContainerActivity.this.setTitle(webview.getTitle());
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				notifyLoadingStart();
				super.onPageStarted(view, url, favicon);
			}

			// Loading the URL here and returning true keeps every link inside this WebView rather
			// than passing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// Stays null when there is no intent, so the forum URL is loaded.
		String h5url = null;
		if (getIntent() != null) {
			h5url = getIntent().getStringExtra("h5url");
		}

		if (Tools.isNotEmpty(h5url)) {
			webview.loadUrl(h5url);
		} else {
			webview.loadUrl(getString(R.string.forum_url));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back returns to the previous page; only then does the
		// activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
