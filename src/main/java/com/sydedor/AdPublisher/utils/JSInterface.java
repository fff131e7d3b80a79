/*
 * Exposes refresh, showToast and close to page JavaScript as "wall_interface" and turns each call
 * into a handler message. A message is dropped if no handler is set. JavaScript calls arrive off
 * the main thread, and the handler carries them over to its own thread.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * 网页JS接口“wall_interface”：把页面的请求转给Handler<br>
 * what=1 刷新，what=2 提示文字，what=3 关闭
 */
public class JSInterface {

	private Handler handler;

	public JSInterface(Context context) {
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@JavascriptInterface
	public void refresh() {
		send(1, null);
	}

	@JavascriptInterface
	public void showToast(String text) {
		send(2, text);
	}

	@JavascriptInterface
	public void close() {
		send(3, null);
	}

	private void send(int what, String text) {
		if (handler != null) {
			handler.obtainMessage(what, text).sendToTarget();
		}
	}
}
