/*
 * Fetches the wall URL in the background only to test whether it is reachable; the body is
 * discarded. A null answer reports error -1 through onError, unless the activity is already
 * finishing.
 */
package com.sydedor.AdPublisher;

import android.os.AsyncTask;

/**
 * 请求应用墙页面，页面无应答时转给onError
 */
class PageLoadTask extends AsyncTask<String, Void, String> {

	final AdsOffersWebView activity;
	private String url;

	PageLoadTask(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		url = params[0];
		return new HttpClient().request(url, "", activity);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null && !activity.isFinishing()) {
			activity.onError(-1, "no answer", url);
		}
	}
}
