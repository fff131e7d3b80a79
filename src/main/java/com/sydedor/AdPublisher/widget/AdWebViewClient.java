/*
 * Routes WebView events to the AdWebView listener and decides how each navigated URL is handled.
 * shouldOverrideUrlLoading always returns true, so the WebView never follows a link by itself.
 * URLs containing dtn:return call onReturn. URLs under the report URL either start a task through
 * NewTaskLauncher (falling back to PageLoadTask) or are loaded into the view explicitly. Any other
 * non-empty URL is sent to an ACTION_VIEW intent.
 */
package com.sydedor.AdPublisher.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydedor.AdPublisher.request.NewTaskLauncher;
import com.sydedor.AdPublisher.request.ServerUrls;

class AdWebViewClient extends WebViewClient {
	
	final AdWebView webView;
	 AdWebViewClient(AdWebView webView) {
	
		this.webView = webView;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
		if(webView.listener != null){
			// Progress is reset to 0 before onPageStart, so a new load starts from an empty bar.
			webView.listener.onProgress(0);
			webView.listener.onPageStart();
		}
	}

	public void onPageFinished(WebView view, String url) {		
		if(webView.listener != null){
			webView.listener.onProgress(100);
		}
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		if(webView.listener != null){
			webView.listener.onError(errorCode, description, failingUrl);
		}
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.contains("dtn:return")) {
			
			if(webView.listener != null){
				webView.listener.onReturn();
			}
			
		} else if (url.startsWith(ServerUrls.getReportUrl())) {
			
			// Case-insensitive match anywhere in the URL; when launchNewTask returns false, the
			// URL is fetched in the background and its result goes to onTaskResult.
			if (url.toLowerCase().indexOf("requesttask") > -1) {
				if(!NewTaskLauncher.getInstance(webView.getContext()).launchNewTask(url)){
					startRequestTask(url);
				}
			} else {
				// Loaded explicitly because returning true cancels the default load.
				view.loadUrl(url);
			}
		} else if (!TextUtils.isEmpty(url)) {
			Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				// When no activity handles the URI, the ActivityNotFoundException is swallowed and
				// nothing happens.
				webView.getContext().startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
		return true;
	}

	private void startRequestTask(String url) {
		PageLoadTask task = new PageLoadTask(this);
		task.execute(url);
	}

}
