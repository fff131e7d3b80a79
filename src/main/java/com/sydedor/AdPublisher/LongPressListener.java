/*
 * Returning true consumes every long press, so the web page's default long-press behaviour such as
 * text selection does not start.
 */
package com.sydedor.AdPublisher;

import android.view.View;
import android.view.View.OnLongClickListener;

/**
 * 屏蔽网页的长按
 */
class LongPressListener implements OnLongClickListener {

	final AdsOffersWebView activity;

	LongPressListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
