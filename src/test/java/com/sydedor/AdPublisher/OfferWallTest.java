/*
 * Tests the offer wall activity AdsOffersWebView against the server that SdkTestSupport points the
 * SDK at. It covers the first URL loaded and the params encoded in it, keeping a location fix,
 * reloading after a finished task, and the backup host or retry dialog when hosts fail. Each test
 * builds the activity from the intent the SDK produced and reads loads through Robolectric's
 * WebView shadow.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sydedor.AdPublisher.utils.ConfigPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdServer;

/** The offer wall screen opens, loads and recovers. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends SdkTestSupport {

	/**
	 * Starts a fresh SDK account and shows the wall for the offer id, then builds the activity
	 * from the next started intent, so ShowAdsOffers must run first.
	 */
	private AdsOffersWebView openWall(String offerId) {
		startSdk(null).ShowAdsOffers(offerId);
		return Robolectric.buildActivity(AdsOffersWebView.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}

	private String loadedUrl(AdsOffersWebView wall) {
		return shadowOf(wall.webView).getLastLoadedUrl();
	}

	@Test
	public void opensOnMainHostWithEncodedParams() {
		AdsOffersWebView wall = openWall("7");

		String url = loadedUrl(wall);
		assertTrue(url, url.startsWith(host + "android/AdsOffers?info="));
		// The info value is URL-safe Base64 of k=v& pairs starting five characters after "info=";
		// the offer id passed to ShowAdsOffers comes back as clientParams.
		Map<String, String> params = AdServer.decodeInfo(url.substring(url.indexOf("info=") + 5));
		assertEquals("7", params.get("clientParams"));
		assertTrue(params.get("app_id").startsWith("app"));
		assertEquals(32, params.get("verifier").length());
		assertTrue(params.containsKey("timestamp") && params.containsKey("em"));
	}

	@Test
	public void locationFixArrivingAfterOpenIsKeptUntilClose() {
		LocationManager manager = app.getSystemService(LocationManager.class);
		// Builds the wall from GetAdsIntent instead of a started activity.
		ActivityController<AdsOffersWebView> controller = Robolectric.buildActivity(AdsOffersWebView.class,
				startSdk(null).GetAdsIntent("")).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);

		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(31.2, controller.get().location.getLatitude(), 0);
		// After destroy, a new fix at latitude 0 must not replace the kept 31.2, so updates stop
		// reaching the activity once it closes.
		controller.pause().stop().destroy();
		shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.2, controller.get().location.getLatitude(), 0);
	}

	@Test
	public void resumeAfterFinishedTaskReloadsAndReturnLinkCloses() {
		startSdk(null).ShowAdsOffers();
		ActivityController<AdsOffersWebView> controller = Robolectric.buildActivity(AdsOffersWebView.class,
				shadowOf(app).getNextStartedActivity()).setup();
		AdsOffersWebView wall = controller.get();
		String wallUrl = loadedUrl(wall);
		wall.webView.loadUrl("about:blank");
		// Loading a blank page first makes a reload visible; the flag set here must make the next
		// resume reload the wall URL and then clear itself.
		ConfigPreferences.getInstance(app).putBoolean("dtn_sdk_key_need_refresh", true);

		controller.pause().resume();

		assertEquals(wallUrl, loadedUrl(wall));
		assertFalse(ConfigPreferences.getInstance(app).getBoolean("dtn_sdk_key_need_refresh", false));
		// The dtn:return link, which ends the server's wall page, must finish the activity.
		shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, "dtn:return");
		assertTrue(wall.isFinishing());
	}

	@Test
	public void mainHostDownEndsOnBackupHost() throws Exception {
		// The main host is loopback port 1, which these tests treat as down, and the backup is the
		// working server.
		System.setProperty("dtn.main_host", "http://127.0.0.1:1/");
		System.setProperty("dtn.backup_host", host);
		AdsOffersWebView wall = openWall("");

		waitUntil(() -> loadedUrl(wall).startsWith(host));
		// The pause and the extra idle let any later failure handling run, so the test also shows
		// that no dialog appears after the backup has loaded.
		Thread.sleep(300);
		waitUntil(() -> true);

		assertTrue(loadedUrl(wall).startsWith(host));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bothHostsDownShowsRetryDialogWhoseCancelCloses() throws Exception {
		// setUpSdk cleared the backup host, so with the main host down the wall must show the
		// retry dialog, and its negative button must close the wall.
		System.setProperty("dtn.main_host", "http://127.0.0.1:1/");
		AdsOffersWebView wall = openWall("");

		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("失败", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(wall::isFinishing);
	}
}
