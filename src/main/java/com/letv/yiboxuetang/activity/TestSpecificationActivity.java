/*
 * Shows one bundled asset image in a WebView, chosen by which phrase the intent's "title" extra
 * contains, and keeps the vertical scroll position across pause and resume. onPause stores the
 * offset in positionY and onResume scrolls back to it.
 */
package com.letv.yiboxuetang.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.letv.yiboxuetang.R;

import org.droidparts.annotation.inject.InjectView;

public class TestSpecificationActivity extends BaseActivity {
	@InjectView(id=R.id.webView)
	private WebView webView;
	
	/**
	 * Vertical scroll offset saved in onPause and restored in onResume; it starts at 0, the top.
	 */
	private int positionY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_specification_layout);
		
		String title = getIntent().getStringExtra("title");
		
		setTitle(title);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// The title extra must be present, since contains is called on it. The first matching
		// phrase wins, and a title that matches none leaves the WebView blank.
		if (title.contains("测试说明")) {
			// The asset base URL lets the relative img src resolve to a file in the app's assets
			// folder.
			webView.loadDataWithBaseURL("file:///android_asset/", "<body><img src=\"test_specification.png\"/></body>", "text/html", "utf-8", null);
		} else if (title.contains("AR互动说明")) {
			webView.loadDataWithBaseURL("file:///android_asset/", "<body><img src=\"ar_specification.png\"/></body>", "text/html", "utf-8", null);
		} else if (title.contains("使用说明")) {
			webView.loadDataWithBaseURL("file:///android_asset/", "<body><img src=\"op_explain.png\"/></body>", "text/html", "utf-8", null);
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		positionY = webView.getScrollY();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Posting defers the scroll until UI work already queued, such as layout, has run.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.scrollTo(0, positionY);			
			}
		});
	}
}
