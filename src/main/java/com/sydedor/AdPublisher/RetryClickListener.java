/*
 * Resets the activity's retry counter to zero before reloading the wall page, so this
 * user-requested attempt starts with a fresh count.
 */
package com.sydedor.AdPublisher;

import android.content.DialogInterface;

/**
 * 失败对话框的“重试”：重新加载应用墙
 */
class RetryClickListener implements DialogInterface.OnClickListener {

	final AdsOffersWebView activity;

	RetryClickListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.retryCount = 0;
		activity.loadOfferPage();
	}
}
