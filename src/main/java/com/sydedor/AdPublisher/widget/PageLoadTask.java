/*
 * AsyncTask that fetches one URL off the main thread with HttpClient. It shows loading through the
 * listener before the request, hides it afterwards and passes the URL and the response to
 * onTaskResult; the URL is kept in a field for onPostExecute.
 */
package com.sydedor.AdPublisher.widget;

import android.os.AsyncTask;

import com.sydedor.AdPublisher.HttpClient;

class PageLoadTask extends AsyncTask<String, Void, String> {

	final AdWebViewClient owner;

	PageLoadTask(AdWebViewClient owner) {
		this.owner = owner;
	}

	private String url;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (owner.webView.listener != null) {
			owner.webView.listener.showLoading(true, "请稍后...");
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is used; a null URL skips the request and reports null.
		url = params[0];
		if (url != null) {
			return (new HttpClient()).request(url, "", owner.webView.getContext());
		}
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (owner.webView.listener != null) {
			owner.webView.listener.showLoading(false, null);
			owner.webView.listener.onTaskResult(url, result);
		}
	}

}
