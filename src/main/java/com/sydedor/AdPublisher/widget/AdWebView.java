/*
 * WebView that is set up in its constructor with AdWebViewClient, AdChromeClient, JavaScript, app
 * cache and a JSInterface exposed to pages as wall_interface. Those helpers read the
 * package-visible listener field directly, and each checks it for null, so events that arrive
 * before setListener are dropped. Messages from JavaScript reach AdWebHandler through the handler
 * field.
 */
package com.sydedor.AdPublisher.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sydedor.AdPublisher.utils.JSInterface;

@SuppressLint("SetJavaScriptEnabled")
public class AdWebView extends WebView {

	AdWebListener listener;
	/**
	 * Created on the thread that builds the view and handed to JSInterface.
	 */
	private Handler handler =  new AdWebHandler(this);
	
	private AdWebViewClient  webViewClient;
	private AdChromeClient chromeClient;
	
	public AdWebView(Context context) {
		super(context);
		setWebClient();
	}

	public void setListener(AdWebListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	private void setWebClient() {

		webViewClient = new AdWebViewClient(this);
		this.setWebViewClient(webViewClient);

		chromeClient = new AdChromeClient(this);
		this.setWebChromeClient(chromeClient);
		
		WebSettings wSet = this.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setAppCacheEnabled(true);

		JSInterface jsInterface = new JSInterface(this.getContext());
		jsInterface.setHandler(handler);
		this.addJavascriptInterface(jsInterface, "wall_interface");
	}

	/**
	 * Example: agent "X" with suffix "1.0" becomes "X adclient 1.0"; each call appends again.
	 */
	public void appendUserAgent(String suffix){
		WebSettings wSet = this.getSettings();
		String userAgent = wSet.getUserAgentString();		
		wSet.setUserAgentString(userAgent+ " adclient " + suffix);
	}
	
}
