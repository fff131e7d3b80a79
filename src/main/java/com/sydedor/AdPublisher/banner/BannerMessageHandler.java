/*
 * Handles messages from one banner's JavaScript bridge: what 3 closes the ad through hideAd, what
 * 2 shows msg.obj as a short toast, and any other code is ignored.
 */
package com.sydedor.AdPublisher.banner;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

class BannerMessageHandler extends Handler {

    final AdBannerView bannerView;

    BannerMessageHandler(AdBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 关闭广告
            case 3:
                this.bannerView.hideAd();
                break;
            // 显示提示信息
            case 2:
                // msg.obj is cast to String, so any other type throws a ClassCastException; a null
                // or empty message shows nothing.
                String message = (String) msg.obj;
                if (!TextUtils.isEmpty(message)) {
                    if (this.bannerView.getContext() != null)
                        Toast.makeText(this.bannerView.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
