/*
 * Turns Back presses on the WebView into page-history steps while history exists, else leaves the
 * event unhandled.
 */
package com.example.administrator.cndrugs360askcjb;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
	final MainActivity activity;

	BackKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down counts, so one press goes back one page.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)
				&& activity.webView.canGoBack()) {
			activity.webView.goBack();
			return true;
		}
		return false;
	}
}
