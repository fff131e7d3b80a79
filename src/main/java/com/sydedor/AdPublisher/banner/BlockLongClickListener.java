/*
 * Returns true for every long press, consuming it so the banner's WebView does not handle it.
 */
package com.sydedor.AdPublisher.banner;

import android.view.View;
import android.view.View.OnLongClickListener;

class BlockLongClickListener implements OnLongClickListener {

    final AdBannerView bannerView;

    BlockLongClickListener(AdBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
