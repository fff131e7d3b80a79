/*
 * Tracks one banner's page loads and routes its links. A page start sets loadState to 1, and an
 * error sets 3, hides the view and reports failure. A finished page sets 2, shows the view if the
 * URL is adUrl and reports success, unless an error came first. Links under the report URL are
 * fetched in the background when they contain "requesttask", or else loaded in place; every other
 * non-empty link opens in an external activity.
 */
package com.sydedor.AdPublisher.banner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydedor.AdPublisher.request.ServerUrls;

class BannerWebViewClient extends WebViewClient {

    final AdBannerView bannerView;

    BannerWebViewClient(AdBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
        this.bannerView.loadState = 1;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A refresh deferred while the window lacked focus runs once here and is then cleared.
        if (this.bannerView.pendingRefresh) {
            this.bannerView.updateVisibility();
            this.bannerView.pendingRefresh = false;
        }
        // After an error, state 3 stays in place through onPageFinished, so no success is reported
        // and the view is not shown. The next onPageStarted resets it to 1.
        if (this.bannerView.loadState != 3) {
            this.bannerView.loadState = 2;
            // Only the ad URL itself makes the view visible; other pages finish without showing it
            // but still report success.
            if (url.equals(this.bannerView.adUrl)) {
                if (this.bannerView.getVisibility() != View.VISIBLE) {
                    this.bannerView.setVisibilityInternal(View.VISIBLE);
                }
            }
            if (this.bannerView.adListener != null) {
                this.bannerView.adListener.onAdLoadOK();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.bannerView.getVisibility() != View.GONE) {
            this.bannerView.setVisibilityInternal(View.GONE);
        }
        this.bannerView.loadState = 3;
        if (this.bannerView.adListener != null) {
            this.bannerView.adListener.onAdLoadFail();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means the WebView never follows a link on its own; in-place loads are
        // started explicitly with view.loadUrl.
        if (url.startsWith(ServerUrls.getReportUrl()))
        {
            // The match ignores case and can sit anywhere in the URL.
            if (url.toLowerCase().indexOf("requesttask") > -1) {
                this.startUrlTask(url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        if (!TextUtils.isEmpty(url)) {
            // FLAG_ACTIVITY_NEW_TASK lets the banner's context start the activity even if it is
            // not an activity context; if no app can open the link, the exception is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.bannerView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
        return true;
    }

    private void startUrlTask(String url) {
        UrlFetchTask task = new UrlFetchTask(this);
        task.execute(url);
    }
}
