/*
 * Callbacks implemented by the host of an AdWebView and called by AdWebViewClient, AdChromeClient,
 * AdWebHandler and PageLoadTask.
 */
package com.sydedor.AdPublisher.widget;

public interface AdWebListener {

	void onPageStart(); 
	
	void onProgress(int newProgress);
	
	void onRefresh();

	void onReturn();
	
	void onTaskResult(String url, String result);
	
	void onError(int errorCode, String description, String failingUrl);
	
	void showLoading(boolean flag, String message);
}
