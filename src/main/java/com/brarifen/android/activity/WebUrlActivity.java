/*
 * Shows a mobile site in a WebView. It loads the url query parameter of the launching intent's
 * data URI when that value is an http or https address on the site's own host, and a fixed start
 * page otherwise. A custom WebViewClient sends tel: links to the dialer and makes the view visible
 * once a page finishes loading while a network is up. Closing the activity first steps back
 * through the WebView history, and each resume reports to the analytics agent and, when online,
 * asks UpdateManager to check for a newer version.
 */
package com.brarifen.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brarifen.android.R;
import com.brarifen.android.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 加载网页
 *
 */
public class WebUrlActivity extends Activity {
	private WebView webView;
	private UpdateManager update;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initView();
		MobclickAgent.onEvent(this,"W002");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// For a data URI such as one ending in ?url=https%3A%2F%2F… the decoded value of that
		// parameter is returned.
		String url = getIntent().getData().getQueryParameter("url");
		// A missing or empty value, an ftp: scheme, or any other host falls back to the start
		// page.
		if (url == null || url.isEmpty() || !isSiteUrl(url))
			url = "http://m.travelapp.example/web/index";
		webView.loadUrl(url);
	}

	private boolean isSiteUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// The host must match exactly, ignoring case, so a subdomain or lookalike host is
		// rejected.
		return scheme != null && host != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "m.travelapp.example".equalsIgnoreCase(host);
	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * 跳转到拨号页面
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				try {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// Returning true in both branches stops the WebView from loading tel: itself,
					// even when no dialer app is installed.
					return true;
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * 网页加载完成后显示视图
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (checkNetWork()) {
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void finish() {
		// Steps back through page history, so the activity closes only from the first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.finish();
		}
	}

	/**
	 * Shows the network error toast whenever it returns false, so onResume and onPageFinished can
	 * each toast on the same offline resume.
	 */
	private boolean checkNetWork() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Created once per activity instance and reused on later resumes.
		if (update == null) {
			update = new UpdateManager(this);
		}
		if (checkNetWork()) {
			update.checkUpdate();
		}

	}
}
