/*
 * Handler that AdWebView gives to its JavaScript interface. Message 1 calls listener.onRefresh,
 * message 2 shows its string obj as a short toast when it is non-empty, and other codes are
 * ignored.
 */
package com.sydedor.AdPublisher.widget;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

class AdWebHandler extends Handler {

	final AdWebView webView;
	
	AdWebHandler(AdWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
			case 1:
				if(webView.listener != null){
					webView.listener.onRefresh();
				}
				break;
			case 2:
				String text = (String) msg.obj;
				if (!TextUtils.isEmpty(text) && webView.getContext() != null) {
					Toast.makeText(webView.getContext(), text, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
