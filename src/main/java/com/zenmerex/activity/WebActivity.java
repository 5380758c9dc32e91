/*
 * Shows a web page in a screen with a title bar: the title text and the address come from the
 * launching Intent, and the back icon closes the screen. Page-view and session timing are reported
 * to the analytics agent in onResume and onPause.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示网页：标题取 extra "web_title"，地址取 extra "web_url"
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends Activity {

	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.webview)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the annotated fields and the back-button click handler, so it must run before any
		// field below is used.
		ViewUtils.inject(this);

		topLeftText.setText(getIntent().getStringExtra("web_title"));
		topLeftImg.setImageResource(R.drawable.ic_back);

		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("web_url");
		// With no "web_url" extra nothing is loaded, and the WebView stays blank under the title.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@OnClick(R.id.title_view_back)
	private void back(View view) {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onPageStart here is paired with onPageEnd under the same page name in onPause, so
		// the time spent on this screen is counted.
		MobclickAgent.onPageStart("WebActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebActivity");
		MobclickAgent.onPause(this);
	}
}
