/*
 * Process-wide holder for the interstitial ad. loadBanner builds an ad view ahead of time, and
 * show hands it to a new AdBannerDialog and then drops it, so each preloaded view is used at most
 * once.
 */
package com.sydedor.AdPublisher.spot;

import android.content.Context;
import android.view.View;

import com.sydedor.AdPublisher.banner.AdBannerDialog;

/**
 * 插屏广告：预加载广告页，显示时放入AdBannerDialog
 */
public class AdSpotManager {

	private static AdSpotManager instance;
	private final Context context;
	private final String appId;
	private final String secretKey;
	private View banner;

	/**
	 * The first call fixes the context, appId and secretKey; later calls return that instance and
	 * ignore their arguments.
	 */
	public static synchronized AdSpotManager getInstance(Context context,
			String appId, String secretKey) {
		if (instance == null) {
			// Keeping the application context means the singleton holds no reference to the
			// activity that created it.
			instance = new AdSpotManager(context.getApplicationContext(),
					appId, secretKey);
		}
		return instance;
	}

	private AdSpotManager(Context context, String appId, String secretKey) {
		this.context = context;
		this.appId = appId;
		this.secretKey = secretKey;
	}

	/** 预加载广告页 */
	public void loadBanner() {
		banner = AdBannerDialog.createBannerView(context, appId, secretKey);
	}

	/** 显示插屏，用掉预加载的广告页(没有时对话框自己创建) */
	public void show(Context context, AdSpotListener listener) {
		// The dialog uses the context passed to show, not the stored application context; banner
		// may be null if nothing was preloaded.
		AdBannerDialog dialog = new AdBannerDialog(context, banner, appId,
				secretKey);
		banner = null;
		dialog.setSpotListener(listener);
		dialog.show();
	}
}
