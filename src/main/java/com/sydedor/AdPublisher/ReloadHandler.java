/*
 * Message handler for the wall, using the codes that DownloadTask sends. Code 2 shows a short
 * toast unless the text is empty, code 4 passes the package name and percent to the download
 * progress display, and other codes are ignored.
 */
package com.sydedor.AdPublisher;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 应用墙的消息处理：下载进度和提示文字
 */
class ReloadHandler extends Handler {

	final AdsOffersWebView activity;

	ReloadHandler(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 2:
				String text = (String) msg.obj;
				if (!TextUtils.isEmpty(text)) {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				activity.notifyDownloadProgress((String) msg.obj, msg.arg1);
				break;
			default:
				break;
		}
	}
}
