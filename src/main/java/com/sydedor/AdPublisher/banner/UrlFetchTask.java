/*
 * Fetches one task URL through HttpClient on a background thread, then hands the URL and response
 * to the banner's loadAdIfReady on the main thread.
 */
package com.sydedor.AdPublisher.banner;

import android.os.AsyncTask;

import com.sydedor.AdPublisher.HttpClient;

class UrlFetchTask extends AsyncTask<String, Object, String> {

    final BannerWebViewClient owner;
    private String url;

    UrlFetchTask(BannerWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is used; it is kept in a field so onPostExecute can pass it on.
        this.url = params[0];
        if (this.url != null) {
            HttpClient httpClient = new HttpClient();
            // The request uses the context of the owner's banner.
            return httpClient.request(this.url, "", this.owner.bannerView.getContext());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        owner.bannerView.loadAdIfReady(this.url, result);
    }
}
