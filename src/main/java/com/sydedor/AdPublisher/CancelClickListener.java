/*
 * Closes the offer wall activity when the failure dialog's button is clicked, whatever button
 * index arrives.
 */
package com.sydedor.AdPublisher;

import android.content.DialogInterface;

/**
 * 失败对话框的“取消”：关闭应用墙
 */
class CancelClickListener implements DialogInterface.OnClickListener {

	final AdsOffersWebView activity;

	CancelClickListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
