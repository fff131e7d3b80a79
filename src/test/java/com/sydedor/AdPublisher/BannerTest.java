/*
 * Robolectric tests of the banner view and the interstitial dialog. They cover the parameters
 * packed into the banner URL, staying hidden until the page finishes, reacting to connectivity
 * broadcasts, opening the installer for an offer app that was installed earlier, and the spot
 * dialog's paging and callbacks.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydedor.AdPublisher.banner.AdBannerView;
import com.sydedor.AdPublisher.banner.AdSize;
import com.sydedor.AdPublisher.spot.AdSpotListener;
import com.sydedor.AdPublisher.utils.JSInterface;
import com.sydedor.AdPublisher.widget.FlipperView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdServer;

/** Banner and spot ads. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestSupport {

	@Test
	public void bannerLoadsItsEncodedUrlWhenAttachedAndShowsOnPageFinished() {
		AdBannerView banner = startSdk(null).newInstanceBanner(app, AdSize.SIZE_H_50);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		host.setContentView(banner);

		String url = shadowOf(banner).getLastLoadedUrl();
		// The URL's info value is decoded back into its parameter map.
		Map<String, String> params = AdServer.decodeInfo(url);
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// Width is sent in dp, e.g. 480 px at density 1.5 gives "320".
		assertEquals(String.valueOf((int) (metrics.widthPixels / metrics.density)), params.get("ad_width"));
		assertEquals("50", params.get("ad_height"));
		assertEquals("3", params.get("ad_type"));
		assertTrue(params.get("app_id").startsWith("app"));
		// The banner stays hidden until the page reports that it has finished.
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(banner).getWebViewClient().onPageFinished(banner, url);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void bannerHidesOfflineAndReloadsWhenConnectivityComesBack() {
		AdBannerView banner = startSdk(null).newInstanceBanner(app, AdSize.SIZE_H_50);
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		host.get().setContentView(banner);
		host.windowFocusChanged(true);
		String adUrl = shadowOf(banner).getLastLoadedUrl();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast and anything the receiver posts.
		shadowOf(Looper.getMainLooper()).idle();
		// While offline the banner loads an empty URL, clearing the ad.
		assertEquals("", shadowOf(banner).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Back online, the same ad URL is loaded again.
		assertEquals(adUrl, shadowOf(banner).getLastLoadedUrl());
	}

	@Test
	public void bannerOfferOfAppInstalledBeforeIsDownloadedNotLaunched() throws Exception {
		AdBannerView banner = startSdk(null).newInstanceBanner(app, AdSize.SIZE_H_50);
		// The offer's app is installed before its link is followed, yet the test expects the APK
		// installer rather than a launch.
		installApp(AdServer.OFFERS[1][2]);

		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, offerLink(2));

		// Polls started activities until one carries the APK type that DownloadTask sets.
		waitUntil(() -> {
			Intent started = shadowOf(app).getNextStartedActivity();
			return started != null && "application/vnd.android.package-archive".equals(started.getType());
		});
	}

	@Test
	public void bannerBeforeStartIsNull() {
		// Without startSdk, no banner is created.
		assertNull(AppConnect.getInstance(app).newInstanceBanner(app, AdSize.SIZE_H_50));
	}

	/**
	 * Depth-first search of the view tree for the first FlipperView; returns null if there is
	 * none.
	 */
	private static FlipperView findFlipper(View view) {
		if (view instanceof FlipperView) {
			return (FlipperView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			FlipperView found = findFlipper(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void spotDialogShowsPagesOnFlingAndReportsClose() {
		StringBuilder events = new StringBuilder();
		AdSpotListener listener = new AdSpotListener() {
			public void onAdLoadOK() { events.append("ok "); }
			public void onAdLoadFail() { events.append("fail "); }
			public void onAdClose() { events.append("close"); }
		};
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConnect sdk = startSdk(null);
		sdk.initSpotAd(host);

		sdk.showSpotAd(host, listener);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		FlipperView flipper = findFlipper(dialog.getWindow().getDecorView());
		// Only one page exists before any fling.
		assertEquals(1, flipper.getChildCount());
		long t = SystemClock.uptimeMillis();
		// A leftward drag of 250 px within 40 ms counts as a fling and adds the next page.
		flipper.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		flipper.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		flipper.onInterceptTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(2, flipper.getChildCount());

		AdBannerView page = (AdBannerView) flipper.getChildAt(0);
		// Finish, error and the page's JavaScript close are fired in that order, giving the events
		// ok, fail and close.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "down", "");
		((JSInterface) shadowOf(page).getJavascriptInterface("wall_interface")).close();
		// close travels as a handler message, so the looper has to run before the dialog is
		// dismissed and onAdClose fires.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("ok fail close", events.toString());
		assertFalse(dialog.isShowing());
	}
}
