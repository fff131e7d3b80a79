/*
 * Callbacks a banner uses to report load success, load failure and its own closing.
 */
package com.sydedor.AdPublisher.banner;

public interface AdBannerListener {
    public void onAdLoadOK();
    public void onAdLoadFail();
    public void onAdClose();
}
