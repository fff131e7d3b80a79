/*
 * Forwards WebView load progress, 0 to 100, to the owning AdWebView's listener when one is set,
 * then runs the default handling.
 */
package com.sydedor.AdPublisher.widget;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdChromeClient extends WebChromeClient {

	final AdWebView webView;
	
	AdChromeClient(AdWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(webView.listener != null){
			webView.listener.onProgress(newProgress);	
		}
		super.onProgressChanged(view, newProgress);
	}

}
