/*
 * Shows the main activity's WebView and hides its loading view once a page finishes loading.
 */
package com.example.administrator.cndrugs360askcjb;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageClient extends WebViewClient {
	final MainActivity activity;

	PageClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.webView.setVisibility(View.VISIBLE);
		activity.hideLoading();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps link navigation inside this WebView.
		view.loadUrl(url);
		return true;
	}
}
