/*
 * Makes the wall's web view visible when run, and does nothing if the view is null.
 */
package com.sydedor.AdPublisher;

import android.view.View;

/**
 * 页面加载完成后重新显示网页
 */
class ReloadRunnable implements Runnable {

	final AdsOffersWebView activity;

	ReloadRunnable(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.setVisibility(View.VISIBLE);
		}
	}
}
