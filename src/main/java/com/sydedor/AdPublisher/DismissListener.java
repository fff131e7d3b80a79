/*
 * Closes the offer wall when its failure dialog is cancelled, for example with the back key, so
 * the wall does not stay open behind the dismissed dialog.
 */
package com.sydedor.AdPublisher;

import android.content.DialogInterface;

/**
 * 失败对话框被取消时关闭应用墙
 */
class DismissListener implements DialogInterface.OnCancelListener {

	final AdsOffersWebView activity;

	DismissListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
