/*
 * Tests what a tap on a wall link does, by calling the WebView client's shouldOverrideUrlLoading
 * directly after a @Before opens the wall. A fresh offer is downloaded from the server and its
 * install screen opened. An app installed through the SDK is launched, an app installed otherwise
 * gets a reinstall dialog, and an assistant app with a matching filter takes the task. Failed
 * downloads and empty replies end in toasts.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebViewClient;

import com.sydedor.AdPublisher.task.AdTaskManager;

import java.io.File;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** A tap on an offer of the wall. */
@RunWith(RobolectricTestRunner.class)
public class TakeOfferTest extends SdkTestSupport {
	private static final String PACKAGE = AdServer.OFFERS[0][2];
	private AdsOffersWebView wall;

	@Before
	public void openWall() {
		startSdk(null).ShowAdsOffers();
		wall = Robolectric.buildActivity(AdsOffersWebView.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}

	private void tap(String link) {
		WebViewClient client = shadowOf(wall.webView).getWebViewClient();
		client.shouldOverrideUrlLoading(wall.webView, link);
	}

	/**
	 * Drains started activities until one matches; intents that do not match are consumed and
	 * lost, and the one-element array carries the match out of the lambda.
	 */
	private Intent awaitStarted(Predicate<Intent> wanted) throws InterruptedException {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && wanted.test(next)) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private Intent awaitInstall() throws InterruptedException {
		Intent install = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		// The install step is a VIEW intent with the package-archive MIME type whose data path is
		// the downloaded file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void offerIsDownloadedAndInstallStarted() throws Exception {
		tap(offerLink(1));

		Intent install = awaitInstall();
		File file = new File(install.getData().getPath());
		assertEquals(PACKAGE + ".apk", file.getName());
		assertTrue(file.length() > 0);
		assertTrue(AdTaskManager.getInstance(app).hasTask(PACKAGE));
	}

	@Test
	public void appInstalledThroughSdkIsLaunched() throws Exception {
		installApp(PACKAGE);
		// Marking the package as installed through the SDK turns the tap into a launch instead of
		// a download.
		AdTaskManager.getInstance(app).markInstalled(PACKAGE, true);

		tap(offerLink(1));

		awaitStarted(i -> i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName()));
	}

	@Test
	public void appInstalledBeforeGetsReinstallDialogThatDownloads() throws Exception {
		// Installed but not marked, so the tap must ask to download again, and the positive button
		// leads on to the install.
		installApp(PACKAGE);

		tap(offerLink(1));

		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("重新下载"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitInstall();
	}

	@Test
	public void assistantAppTakesTheTask() throws Exception {
		ComponentName assistant = new ComponentName("com.sdtn.assistant", "com.sdtn.assistant.NewTask");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(assistant);
		IntentFilter filter = new IntentFilter("com.sdtn.assistant.newtask");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(assistant, filter);
		String link = offerLink(1);

		tap(link);

		// Read right after the tap without waiting, so the hand-off must start the activity at
		// once, carrying the link and the developer's id and key.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sdtn.assistant.newtask", started.getAction());
		assertEquals(link, started.getStringExtra("intent_key_task_url"));
		assertTrue(started.getStringExtra("intent_key_dev_app_id").startsWith("app"));
		assertEquals("key", started.getStringExtra("intent_key_dev_secret_key"));
	}

	@Test
	public void failedDownloadReachesTheWallAsToast() throws Exception {
		// Downloads directly from the same loopback port 1 that these tests treat as down, and
		// expects the failure toast on the wall.
		wall.startDownload("http://127.0.0.1:1/offer.apk", PACKAGE, "Offer One");

		waitUntil(() -> "下载失败，请重试。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyReplyGivesToast() throws Exception {
		// Offer 99 is not among the server's offers, so the reply body is empty, which must give
		// the request-failure toast.
		tap(host + "android/RequestTask?info=" + AdServer.encode("app_id=a&offer=99&"));

		waitUntil(() -> "领取任务失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
